package io.github.galvoto.schuetzenfest;

import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Lässt Client und Server nur zusammenspielen, wenn die Mod-Version zusammenpasst.
 *
 * Der Kanal-Name enthält die Version; ein Client, der diesen Kanal nicht
 * kennt, wird beim Beitritt abgewiesen.
 */
public final class Versionsabgleich {

	/** Die Version dieser Mod. */
	public static final String VERSION = FabricLoader.getInstance()
			.getModContainer(Schuetzenfest.MOD_ID)
			.map(mod -> mod.getMetadata().getVersion().getFriendlyString())
			.orElse("unbekannt");

	/**
	 * Der Kanal trägt die Version im Namen (kleingeschrieben, der
	 * Ressourcen-Pfad lässt keine Großbuchstaben zu).
	 */
	public record Kennung() implements CustomPacketPayload {

		/**
		 * The payload carries no data; one shared instance suffices.
		 */
		public static final Kennung INSTANZ = new Kennung();

		public static final CustomPacketPayload.Type<Kennung> TYPE =
				new CustomPacketPayload.Type<>(Schuetzenfest.id("version/" + kanal(VERSION)));

		public static final StreamCodec<FriendlyByteBuf, Kennung> CODEC =
				StreamCodec.unit(INSTANZ);

		@Override
		public CustomPacketPayload.Type<Kennung> type() {
			return TYPE;
		}
	}

	private Versionsabgleich() {
	}

	/** Ressourcen-Pfade: alles außer {@code a-z 0-9 _ . -} wird zu {@code _}. */
	public static String kanal(String version) {
		// Different versions can share a channel, e.g. "1.0+a" and "1.0_a" both become "1.0_a" and
		// count as matching.
		String klein = version.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
		// An empty version falls back to the same name as a missing mod container.
		return klein.isEmpty() ? "unbekannt" : klein;
	}

	/** Die Meldung am Beitrittsbildschirm. */
	public static Component meldung(String serverVersion) {
		// Only the server version is filled in; the client's version is not known here.
		return Component.literal("Deine Schützenfest-Mod passt nicht zum Server (Server: "
				+ serverVersion + ").\n\n"
				+ "So kommt das Update: Spiel ganz neu starten und wieder verbinden."
				+ " AutoModpack zeigt dann das Update an. Bestätige es, auch den Hinweis"
				+ " zu nicht verifizierten Dateien (das ist unsere eigene Mod), und lass"
				+ " das Spiel neu starten.\n\n"
				+ "Klappt das nicht: die neue Schützenfest-.mrpack in der Modrinth App installieren.");
	}

	/**
	 * Registriert den Versionskanal und weist beim Konfigurieren jeden Client
	 * ab, der ihn nicht empfangen kann.
	 */
	public static void register() {
		// The payload type is registered for the configuration phase, which is when CONFIGURE
		// below checks it.
		PayloadTypeRegistry.clientboundConfiguration().register(Kennung.TYPE, Kennung.CODEC);

		ServerConfigurationConnectionEvents.CONFIGURE.register((listener, server) -> {
			// canSend is true only if the client announced this exact channel, which means it maps
			// its version to the same name.
			if (ServerConfigurationNetworking.canSend(listener, Kennung.TYPE)) {
				return;
			}

			Schuetzenfest.LOGGER.warn("Client ohne passende Schützenfest-Version {} abgewiesen", VERSION);
			// Disconnecting during configuration keeps the client from ever entering the world.
			listener.disconnect(meldung(VERSION));
		});
	}
}
