// Stand-in for Font (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui;

public class Font {
	public static class DisplayMode {
	}
}
