// Stand-in for AttackBlockCallback (the Fabric API): block attack listeners; the first result other than PASS wins.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Listeners run in registration order; with none registered, or all passing, the result is PASS.
 */
@FunctionalInterface
public interface AttackBlockCallback {
	Event<AttackBlockCallback> EVENT = EventFactory.createArrayBacked(AttackBlockCallback.class, l -> (p, w, h, pos, d) -> {
		for (AttackBlockCallback c : l) {
			InteractionResult r = c.interact(p, w, h, pos, d);
			if (r != InteractionResult.PASS) return r;
		}
		return InteractionResult.PASS;
	});

	InteractionResult interact(Player player, Level level, InteractionHand hand, BlockPos pos, Direction direction);
}
