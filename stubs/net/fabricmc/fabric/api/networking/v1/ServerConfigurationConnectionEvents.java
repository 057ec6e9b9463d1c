// Stand-in for ServerConfigurationConnectionEvents (the Fabric API): the configure listener list.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

/**
 * Fabric's BEFORE_CONFIGURE and DISCONNECT events are not here.
 */
public final class ServerConfigurationConnectionEvents {
	private ServerConfigurationConnectionEvents() {}

	public static final Event<Configure> CONFIGURE = EventFactory.createArrayBacked(Configure.class, l -> (h, s) -> {
		for (Configure c : l) c.onSendConfiguration(h, s);
	});

	@FunctionalInterface
	public interface Configure {
		void onSendConfiguration(ServerConfigurationPacketListenerImpl handler, MinecraftServer server);
	}
}
