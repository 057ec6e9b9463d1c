// Stand-in for UseBlockCallback (the Fabric API): block use listeners; the first result other than PASS wins.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Listeners run in order until one returns other than PASS; none gives PASS.
 */
@FunctionalInterface
public interface UseBlockCallback {
	Event<UseBlockCallback> EVENT = EventFactory.createArrayBacked(UseBlockCallback.class, l -> (p, w, h, t) -> {
		for (UseBlockCallback c : l) {
			InteractionResult r = c.interact(p, w, h, t);
			if (r != InteractionResult.PASS) return r;
		}
		return InteractionResult.PASS;
	});

	InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hitResult);
}
