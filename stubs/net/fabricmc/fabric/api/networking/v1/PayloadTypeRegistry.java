// Stand-in for PayloadTypeRegistry (the Fabric API): the payload codecs per phase and direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Has no serverbound configuration registry, and register returns nothing where Fabric's returns
 * the type paired with its codec.
 */
public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>();
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>();
	private static final PayloadTypeRegistry<FriendlyByteBuf> CLIENTBOUND_CONFIGURATION = new PayloadTypeRegistry<>();

	private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new ConcurrentHashMap<>();

	private PayloadTypeRegistry() {}

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
		return CLIENTBOUND_PLAY;
	}

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
		return SERVERBOUND_PLAY;
	}

	public static PayloadTypeRegistry<FriendlyByteBuf> clientboundConfiguration() {
		return CLIENTBOUND_CONFIGURATION;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
		if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
	}

	/** The stand-in's wire: writes the payload with its registered codec into buf and reads it back out. */
	@SuppressWarnings("unchecked")
	public <T extends CustomPacketPayload> T uebertragen(T payload, B buf) {
		StreamCodec<? super B, T> codec = (StreamCodec<? super B, T>) codecs.get(payload.type().id());
		if (codec == null) throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered for this direction");
		codec.encode(buf, payload);
		return codec.decode(buf);
	}
}
