// Stand-in for ClientboundBlockUpdatePacket (Minecraft), written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Tells a client the block state at one position. */
public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) {
	public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos) {
		this(pos, level.getBlockState(pos));
	}
}
