// Stand-in for FireworkExplosion (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

import it.unimi.dsi.fastutil.ints.IntList;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
	public enum Shape {
		LARGE_BALL, STAR
	}
}
