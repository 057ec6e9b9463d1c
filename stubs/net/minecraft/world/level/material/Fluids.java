// Stand-in for Fluids (Minecraft), written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;

/**
 * Minecraft also has FLOWING_WATER and FLOWING_LAVA.
 */
public class Fluids {
	public static final Fluid EMPTY = new Fluid(null, () -> Blocks.AIR.defaultBlockState());
	public static final Fluid WATER = new Fluid(FluidTags.WATER, () -> Blocks.WATER.defaultBlockState());
	public static final Fluid LAVA = new Fluid(FluidTags.LAVA, () -> Blocks.LAVA.defaultBlockState());
}
