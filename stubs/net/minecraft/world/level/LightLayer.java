// Stand-in for LightLayer (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

/** Light from the sky or from blocks. */
public enum LightLayer {
	SKY, BLOCK
}
