// Stand-in for MoverType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public enum MoverType {
	SELF
}
