// Stand-in for FluidState (Minecraft): the fluid in a block (source only; there is no flowing).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
	private final Fluid type;

	FluidState(Fluid type) {
		this.type = type;
	}

	public boolean isEmpty() {
		return type == Fluids.EMPTY;
	}

	public boolean is(Fluid fluid) {
		return type == fluid;
	}

	public boolean is(TagKey<Fluid> tag) {
		return tag.equals(type.tag);
	}

	/** The block this fluid stands as on its own. */
	public BlockState createLegacyBlock() {
		return type.block.get();
	}
}
