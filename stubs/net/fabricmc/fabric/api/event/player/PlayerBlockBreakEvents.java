// Stand-in for PlayerBlockBreakEvents (the Fabric API): before (false stops the break) and after listener lists.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fabric's CANCELED event, fired when a break is stopped, is not here.
 */
public final class PlayerBlockBreakEvents {
	private PlayerBlockBreakEvents() {}

	public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class, l -> (w, p, pos, s, be) -> {
		for (Before h : l) if (!h.beforeBlockBreak(w, p, pos, s, be)) return false;
		return true;
	});
	public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class, l -> (w, p, pos, s, be) -> {
		for (After h : l) h.afterBlockBreak(w, p, pos, s, be);
	});

	@FunctionalInterface
	public interface Before {
		boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
	}

	@FunctionalInterface
	public interface After {
		void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
	}
}
