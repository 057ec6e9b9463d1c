// Stand-in for ARGB (Minecraft), written from the mod's calls: packed 0xAARRGGBB colours.
package net.minecraft.util;

public final class ARGB {
	private ARGB() {
	}

	public static int opaque(int rgb) {
		return rgb | 0xFF000000;
	}
}
