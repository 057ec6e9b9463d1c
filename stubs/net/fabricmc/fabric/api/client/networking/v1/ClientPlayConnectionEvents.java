// Stand-in for ClientPlayConnectionEvents (the Fabric API): the client's disconnect listener list.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
	private ClientPlayConnectionEvents() {}

	public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class, l -> (h, mc) -> {
		for (Disconnect c : l) c.onPlayDisconnect(h, mc);
	});

	@FunctionalInterface
	public interface Disconnect {
		// The mod never reads the handler; the stand-in client has no packet listener object and passes what it has.
		void onPlayDisconnect(Object handler, Minecraft client);
	}
}
