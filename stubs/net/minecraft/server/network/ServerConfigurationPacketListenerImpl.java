// Stand-in for ServerConfigurationPacketListenerImpl (Minecraft), written from the mod's calls.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** A client in the configuration phase; knows the payload channels the client announced it can receive. */
public class ServerConfigurationPacketListenerImpl extends ServerCommonPacketListenerImpl {
	private final Set<Identifier> clientChannels;

	public ServerConfigurationPacketListenerImpl(Set<Identifier> clientChannels) {
		this.clientChannels = Set.copyOf(clientChannels);
	}

	public Set<Identifier> getClientChannels() {
		return clientChannels;
	}
}
