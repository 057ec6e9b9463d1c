// Stand-in for Fluid (Minecraft): a kind of fluid (empty, water, lava).
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
	final TagKey<Fluid> tag;
	final Supplier<BlockState> block;
	private final FluidState state = new FluidState(this);

	Fluid(TagKey<Fluid> tag, Supplier<BlockState> block) {
		this.tag = tag;
		this.block = block;
	}

	public FluidState defaultFluidState() {
		return state;
	}
}
