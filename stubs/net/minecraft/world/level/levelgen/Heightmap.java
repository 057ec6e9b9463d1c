// Stand-in for Heightmap (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
	public static class Types {
	}
}
