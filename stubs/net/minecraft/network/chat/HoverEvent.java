// Stand-in for HoverEvent (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

public class HoverEvent {
	public static class ShowTex {
	}
}
