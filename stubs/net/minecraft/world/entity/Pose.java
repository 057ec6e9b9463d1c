// Stand-in for Pose (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public enum Pose {
	STANDING,
	SLEEPING
}
