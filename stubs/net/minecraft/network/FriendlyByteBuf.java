// Stand-in for FriendlyByteBuf (Minecraft), written from the mod's calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
