// Stand-in for ServerConfigurationNetworking (the Fabric API): asks a configuring client's announced channels.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationNetworking {
	private ServerConfigurationNetworking() {}

	public static boolean canSend(ServerConfigurationPacketListenerImpl listener, CustomPacketPayload.Type<?> type) {
		return listener.getClientChannels().contains(type.id());
	}
}
