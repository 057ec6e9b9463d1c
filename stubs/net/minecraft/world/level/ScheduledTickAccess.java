// Stand-in for ScheduledTickAccess (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** Plans block ticks: the block's tick method runs after the delay. */
public interface ScheduledTickAccess {
	void scheduleTick(BlockPos pos, Block block, int delay);

	ScheduledTicks getBlockTicks();
}
