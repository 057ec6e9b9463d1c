// Stand-in for AABB (Minecraft), written from the mod's calls.
package net.minecraft.world.phys;

public class AABB {
}
