// Stand-in for PathComputationType (Minecraft), written from the mod's calls.
package net.minecraft.world.level.pathfinder;

public class PathComputationType {
}
