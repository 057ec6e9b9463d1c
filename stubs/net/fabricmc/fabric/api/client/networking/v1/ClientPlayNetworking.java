// Stand-in for ClientPlayNetworking (the Fabric API): client receivers and sending to the stand-in server in memory.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.Netz;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Runs client-to-server sends in memory: the payload is encoded, decoded at once and handed
 * straight to the server's receiver on the calling thread, unlike Fabric, which sends it over the
 * connection.
 */
public final class ClientPlayNetworking {
	private ClientPlayNetworking() {}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return Netz.CLIENT.putIfAbsent(type.id(), handler) == null;
	}

	/** Goes through the codec; the decoded copy goes to the server's receiver with the client's server-side player. */
	@SuppressWarnings("unchecked")
	public static void send(CustomPacketPayload payload) {
		ServerPlayer spieler = Netz.spieler;
		if (spieler == null) throw new IllegalStateException("Cannot send " + payload.type().id() + " while not in game");
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
		CustomPacketPayload angekommen = PayloadTypeRegistry.serverboundPlay().uebertragen(payload, buf);
		Netz.AN_SERVER.add(angekommen);
		var h = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) Netz.SERVER.get(angekommen.type().id());
		if (h != null) h.receive(angekommen, new ServerPlayNetworking.Context(spieler));
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(Minecraft client) {
	}
}
