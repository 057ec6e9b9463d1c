// Stand-in for ServerCommonPacketListenerImpl (Minecraft), written from the mod's calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** One client's connection: what is sent to it is kept in {@link #sent} for the host to read, a disconnect keeps its reason. */
public abstract class ServerCommonPacketListenerImpl {
	public final List<Object> sent = new ArrayList<>();
	private Component disconnectReason;

	/** Takes the game's packets (and payloads the networking hands over). */
	public void send(Object packet) {
		if (disconnectReason == null) sent.add(packet);
	}

	public void disconnect(Component reason) {
		if (disconnectReason == null) disconnectReason = reason;
	}

	/** Why the connection was closed, or null while it is open. */
	public Component getDisconnectReason() {
		return disconnectReason;
	}
}
