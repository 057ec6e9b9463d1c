// Stand-in for Fabric's networking internals: the in-memory hand-over between the stand-in server and client.
package net.fabricmc.fabric.impl.networking;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Driven by the host: it sets {@link #spieler} when the stand-in client joins (null again when it leaves). */
public final class Netz {
	private Netz() {}

	/** The server-side player of the stand-in client, or null while no client with the mod is connected. */
	public static volatile ServerPlayer spieler;

	/** Further players whose client has the mod but runs outside the process: payloads reach only their connection. */
	public static final Set<ServerPlayer> ANDERE = ConcurrentHashMap.newKeySet();

	/** Receivers by channel; the client's maps are the channels it announces (empty for a client without the mod). */
	public static final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER = new ConcurrentHashMap<>();
	public static final Map<Identifier, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT = new ConcurrentHashMap<>();
	public static final Map<Identifier, ClientConfigurationNetworking.ConfigurationPayloadHandler<?>> CLIENT_KONFIG = new ConcurrentHashMap<>();

	/** What the stand-in client sent to the server (decoded), in order, for the host to print. */
	public static final List<CustomPacketPayload> AN_SERVER = new CopyOnWriteArrayList<>();
}
