// Stand-in for ServerPlayConnectionEvents (the Fabric API): join and disconnect listener lists.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Fabric's INIT event, run before JOIN, is not here.
 */
public final class ServerPlayConnectionEvents {
	private ServerPlayConnectionEvents() {}

	public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class, l -> (h, p, s) -> {
		for (Join c : l) c.onPlayReady(h, p, s);
	});
	public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class, l -> (h, s) -> {
		for (Disconnect c : l) c.onPlayDisconnect(h, s);
	});

	@FunctionalInterface
	public interface Join {
		void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
	}

	@FunctionalInterface
	public interface Disconnect {
		void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
	}
}
