// Stand-in for ComponentSerialization (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

public class ComponentSerialization {
}
