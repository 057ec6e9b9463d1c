// Stand-in for Vec3 (Minecraft), written from the mod's calls.
package net.minecraft.world.phys;

public class Vec3 {
}
