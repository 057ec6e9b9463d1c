// Stand-in for AttackEntityCallback (the Fabric API): entity attack listeners; the first result other than PASS wins.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Takes any HitResult, where Fabric's callback takes an EntityHitResult that may be null.
 */
@FunctionalInterface
public interface AttackEntityCallback {
	Event<AttackEntityCallback> EVENT = EventFactory.createArrayBacked(AttackEntityCallback.class, l -> (p, w, h, e, t) -> {
		for (AttackEntityCallback c : l) {
			InteractionResult r = c.interact(p, w, h, e, t);
			if (r != InteractionResult.PASS) return r;
		}
		return InteractionResult.PASS;
	});

	InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, HitResult hitResult);
}
