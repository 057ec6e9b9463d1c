// Stand-in for ServerTickEvents (the Fabric API): the end-of-server-tick listener list.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric's START_SERVER_TICK and world tick events are absent.
 */
public final class ServerTickEvents {
	private ServerTickEvents() {}

	public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class, l -> server -> {
		for (EndTick h : l) h.onEndTick(server);
	});

	@FunctionalInterface
	public interface EndTick {
		void onEndTick(MinecraftServer server);
	}
}
