// Stand-in for RegistryFriendlyByteBuf (Minecraft), written from the mod's calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
