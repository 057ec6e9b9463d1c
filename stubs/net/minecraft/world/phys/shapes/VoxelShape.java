// Stand-in for VoxelShape (Minecraft), written from the mod's calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
