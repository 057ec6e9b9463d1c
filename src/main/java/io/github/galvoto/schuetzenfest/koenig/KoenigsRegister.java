package io.github.galvoto.schuetzenfest.koenig;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.MinecraftServer;

/**
 * Speichert Königshistorie, Hofstaat und Festchronik als dauerhafte
 * Anhänge an der Oberwelt.
 */
public final class KoenigsRegister {

	/**
	 * The initializer supplies an empty value, so getAttachedOrCreate never returns null for these
	 * attachments.
	 */
	public static final AttachmentType<Koenigshistorie> HISTORIE = AttachmentRegistry.create(
			Schuetzenfest.id("koenigshistorie"),
			builder -> builder.persistent(Koenigshistorie.CODEC)
					.initializer(() -> Koenigshistorie.LEER));

	/** Der Hofstaat des amtierenden Königs. */
	public static final AttachmentType<Hofstaat> HOFSTAAT = AttachmentRegistry.create(
			Schuetzenfest.id("hofstaat"),
			builder -> builder.persistent(Hofstaat.CODEC)
					.initializer(() -> Hofstaat.LEER));

	/** Die Chronik der Feste. */
	public static final AttachmentType<Festchronik> CHRONIK = AttachmentRegistry.create(
			Schuetzenfest.id("festchronik"),
			builder -> builder.persistent(Festchronik.CODEC)
					.initializer(() -> Festchronik.LEER));

	private KoenigsRegister() {
	}

	/** Liest die Königshistorie. */
	public static Koenigshistorie lesen(MinecraftServer server) {
		// All data hangs on the overworld, so every dimension sees the same history.
		return server.overworld().getAttachedOrCreate(HISTORIE);
	}

	static void schreiben(MinecraftServer server, Koenigshistorie historie) {
		server.overworld().setAttached(HISTORIE, historie);
	}

	/**
	 * Der gespeicherte Hofstaat, zugeschnitten auf die laufende Amtszeit.
	 */
	public static Hofstaat hofstaat(MinecraftServer server) {
		// fuer trims the stored Hofstaat to the current reign; with no king the reign passed in is
		// 0.
		return server.overworld().getAttachedOrCreate(HOFSTAAT).fuer(lesen(server).aktuelleAmtszeit());
	}

	static void hofstaatSchreiben(MinecraftServer server, Hofstaat hofstaat) {
		// The chronicle is updated after the Hofstaat, using the same value.
		server.overworld().setAttached(HOFSTAAT, hofstaat);
		// Jede Hofstaatänderung wird auch in der Chronik nachgeführt.
		chronikAendern(server, c -> c.mitHofstaat(hofstaat));
	}

	/** Die Chronik selbst. */
	public static Festchronik chronik(MinecraftServer server) {
		return server.overworld().getAttachedOrCreate(CHRONIK);
	}

	/** Wendet die Änderung auf die Chronik an und speichert das Ergebnis. */
	static void chronikAendern(MinecraftServer server, UnaryOperator<Festchronik> aenderung) {
		// Reads the current chronicle, applies the change and stores the result; the operator
		// receives the existing value, never null.
		server.overworld().setAttached(CHRONIK, aenderung.apply(chronik(server)));
	}

	/**
	 * The attachments above are created at class load; this call only registers the dependent
	 * features.
	 */
	public static void register() {
		Festchronist.register();
		Koenigsscheibe.register();
	}
}
