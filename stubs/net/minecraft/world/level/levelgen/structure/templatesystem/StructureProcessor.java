// Stand-in for StructureProcessor (Minecraft): changes template blocks as they are placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public abstract class StructureProcessor {
	/** The state to place instead of the template's state. */
	public abstract BlockState process(BlockState state);
}
