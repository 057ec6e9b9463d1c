// Stand-in for Orientation (Minecraft), written from the mod's calls: the direction of a neighbour update (the stand-in passes none).
package net.minecraft.world.level.redstone;

public class Orientation {
}
