// Stand-in for PathComputationType (Minecraft), written from the mod's calls.
package net.minecraft.world.level.pathfinder;

/** What a path is found for: walking, swimming or flying. */
public enum PathComputationType {
	LAND, WATER, AIR
}
