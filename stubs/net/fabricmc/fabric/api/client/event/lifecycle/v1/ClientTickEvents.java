// Stand-in for ClientTickEvents (the Fabric API): start/end of client tick listener lists.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/**
 * Client tick events only; Fabric also has start and end world tick events.
 */
public final class ClientTickEvents {
	private ClientTickEvents() {}

	public static final Event<StartTick> START_CLIENT_TICK = EventFactory.createArrayBacked(StartTick.class, l -> mc -> {
		for (StartTick h : l) h.onStartTick(mc);
	});
	public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class, l -> mc -> {
		for (EndTick h : l) h.onEndTick(mc);
	});

	@FunctionalInterface
	public interface StartTick {
		void onStartTick(Minecraft client);
	}

	@FunctionalInterface
	public interface EndTick {
		void onEndTick(Minecraft client);
	}
}
