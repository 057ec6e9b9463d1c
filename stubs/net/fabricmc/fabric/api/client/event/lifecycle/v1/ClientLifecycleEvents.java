// Stand-in for ClientLifecycleEvents (the Fabric API): the client-started listener list.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/**
 * Only client-started here; Fabric also offers client-stopping.
 */
public final class ClientLifecycleEvents {
	private ClientLifecycleEvents() {}

	public static final Event<ClientStarted> CLIENT_STARTED = EventFactory.createArrayBacked(ClientStarted.class, l -> mc -> {
		for (ClientStarted h : l) h.onClientStarted(mc);
	});

	@FunctionalInterface
	public interface ClientStarted {
		void onClientStarted(Minecraft client);
	}
}
