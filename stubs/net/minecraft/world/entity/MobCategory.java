// Stand-in for MobCategory (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public enum MobCategory {
	MISC
}
