// Stand-in for BlockEntityRenderState (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** What a block entity renderer extracted for one frame. */
public class BlockEntityRenderState {
	public BlockPos blockPos;
	public BlockState blockState;
	public int lightCoords;
}
