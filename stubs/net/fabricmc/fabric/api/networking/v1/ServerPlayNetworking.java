// Stand-in for ServerPlayNetworking (the Fabric API): server receivers and sending to a player's client in memory.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.Netz;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private ServerPlayNetworking() {}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return Netz.SERVER.putIfAbsent(type.id(), handler) == null;
	}

	/** True if the player's client announced a receiver for this payload. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return player != null && (player == Netz.spieler || Netz.ANDERE.contains(player)) && Netz.CLIENT.containsKey(type.id());
	}

	/** Goes through the codec; the decoded copy goes to the player's connection and, for the stand-in client, to its receiver. */
	@SuppressWarnings("unchecked")
	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
		CustomPacketPayload angekommen = PayloadTypeRegistry.clientboundPlay().uebertragen(payload, buf);
		if (player.connection != null) player.connection.send(angekommen);
		if (player != Netz.spieler) return;
		var h = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) Netz.CLIENT.get(angekommen.type().id());
		if (h != null) h.receive(angekommen, new ClientPlayNetworking.Context(Minecraft.getInstance()));
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(ServerPlayer player) {
	}
}
