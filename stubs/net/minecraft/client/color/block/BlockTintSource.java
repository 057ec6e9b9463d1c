// Stand-in for BlockTintSource (Minecraft's client), written from the mod's calls.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Gives a block's tint colour (ARGB), alone (as an item) or in the world. */
public interface BlockTintSource {
	int color(BlockState state);

	int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos);
}
