// Stand-in for SignTextSlot (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

/** The side of a sign. */
public enum SignTextSlot {
	FRONT, BACK
}
