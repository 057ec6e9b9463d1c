// Stand-in for Vec3i (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class Vec3i {
}
