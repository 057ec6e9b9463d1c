// Stand-in for the game's block tick list (LevelTickAccess, which the mod never names): the planned block ticks of a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class ScheduledTicks {
	/** One planned tick; order keeps ticks due at the same time in the order they were planned. */
	record Planned(BlockPos pos, Block block, long due, long order) {
	}

	private final List<Planned> planned = new ArrayList<>();
	private long counter;

	public boolean hasScheduledTick(BlockPos pos, Block block) {
		for (Planned p : planned) if (p.block == block && p.pos.equals(pos)) return true;
		return false;
	}

	/** Plans a tick unless the same block already has one planned there. */
	void schedule(BlockPos pos, Block block, long due) {
		if (!hasScheduledTick(pos, block)) planned.add(new Planned(pos.immutable(), block, due, counter++));
	}

	/** Drops the ticks planned inside the box. */
	public void clearArea(BoundingBox area) {
		planned.removeIf(p -> area.isInside(p.pos));
	}

	/** Takes out the ticks due by the given time, earliest first. */
	List<Planned> takeDue(long time) {
		List<Planned> due = new ArrayList<>();
		planned.removeIf(p -> p.due <= time && due.add(p));
		due.sort(Comparator.comparingLong(Planned::due).thenComparingLong(Planned::order));
		return due;
	}
}
