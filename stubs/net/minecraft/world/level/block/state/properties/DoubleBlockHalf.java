// Stand-in for DoubleBlockHalf (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
	UPPER, LOWER
}
