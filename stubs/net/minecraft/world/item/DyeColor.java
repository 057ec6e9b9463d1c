// Stand-in for DyeColor (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
	WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

	public int getId() {
		return ordinal();
	}

	public static DyeColor byName(String name, DyeColor fallback) {
		for (DyeColor c : values()) {
			if (c.name().toLowerCase(Locale.ROOT).equals(name)) return c;
		}
		return fallback;
	}
}
