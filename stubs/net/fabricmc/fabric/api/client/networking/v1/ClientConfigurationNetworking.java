// Stand-in for ClientConfigurationNetworking (the Fabric API): the client's configuration-phase receivers (its announced channels).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.Netz;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientConfigurationNetworking {
	private ClientConfigurationNetworking() {}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, ConfigurationPayloadHandler<T> handler) {
		return Netz.CLIENT_KONFIG.putIfAbsent(type.id(), handler) == null;
	}

	@FunctionalInterface
	public interface ConfigurationPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/**
	 * This context is empty, while Fabric's context also gives the client and a response sender.
	 */
	public record Context() {
	}
}
