// Stand-in for ServerEntityEvents (the Fabric API): entity load/unload listener lists.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Holds load and unload only; Fabric's EQUIPMENT_CHANGE event is not here.
 */
public final class ServerEntityEvents {
	private ServerEntityEvents() {}

	public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class, l -> (e, w) -> {
		for (Load h : l) h.onLoad(e, w);
	});
	public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class, l -> (e, w) -> {
		for (Unload h : l) h.onUnload(e, w);
	});

	@FunctionalInterface
	public interface Load {
		void onLoad(Entity entity, ServerLevel level);
	}

	@FunctionalInterface
	public interface Unload {
		void onUnload(Entity entity, ServerLevel level);
	}
}
