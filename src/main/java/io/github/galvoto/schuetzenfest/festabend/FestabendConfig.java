/*
 * Holds the festival evening's settings in a volatile static field, which neuLaden fills from
 * festabend.json inside the config directory's schuetzenfest folder. If the file is absent,
 * neuLaden writes it with the defaults; any read or parse error falls back to the defaults.
 * ausJson and alsJson convert between JSON and the Einstellungen record. The record's constructor
 * clamps every number and caps the list of custom titles. register reloads the file at each server
 * start and offers it as a settings tab with numeric bounds that match those clamps.
 */
package io.github.galvoto.schuetzenfest.festabend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.DateiReiter;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenServer;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.Reiter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Einstellungen des Festabends, gelesen aus {@code festabend.json}.
 */
public final class FestabendConfig {

	public record Einstellungen(int partikelProzent, int schunkelnAb, int polonaiseAb, boolean schunkeln,
								boolean polonaise, List<EigenerTitel> eigeneTitel) {

		public static final Einstellungen STANDARD = new Einstellungen(100, 40, 70, true, true, List.of());

		/** Höchstzahl eigener Titel. */
		private static final int TITEL_MAXIMUM = 8;

		/**
		 * Clamps partikelProzent to 0–100 and the two thresholds to 1–100, e.g. schunkelnAb 0
		 * becomes 1 and 150 becomes 100. A null title list becomes empty, and a longer one is cut
		 * to its first eight entries before being copied immutably.
		 */
		public Einstellungen {
			partikelProzent = Math.max(0, Math.min(100, partikelProzent));
			schunkelnAb = Math.max(1, Math.min(100, schunkelnAb));
			polonaiseAb = Math.max(1, Math.min(100, polonaiseAb));
			eigeneTitel = eigeneTitel == null ? List.of()
					: List.copyOf(eigeneTitel.subList(0, Math.min(eigeneTitel.size(), TITEL_MAXIMUM)));
		}

		/** Ohne eigene Titel. */
		public Einstellungen(int partikelProzent, int schunkelnAb, int polonaiseAb, boolean schunkeln,
							 boolean polonaise) {
			this(partikelProzent, schunkelnAb, polonaiseAb, schunkeln, polonaise, List.of());
		}

		/** Prozentsatz von {@code anzahl}, mindestens eins, wenn überhaupt welche kommen. */
		public int partikel(int anzahl) {
			// A share of 0 percent or a non-positive count yields no particles at all.
			if (partikelProzent == 0 || anzahl <= 0) {
				return 0;
			}
			// Rounds the share but never below one: 3 particles at 10 percent gives 0.3, which
			// rounds to 0 and is lifted to 1; 50 at 50 percent gives 25.
			return Math.max(1, Math.round(anzahl * partikelProzent / 100F));
		}
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * volatile makes a record replaced by neuLaden or setze visible to every thread that reads it
	 * through aktuell().
	 */
	private static volatile Einstellungen aktuell = Einstellungen.STANDARD;

	private FestabendConfig() {
	}

	public static Einstellungen aktuell() {
		return aktuell;
	}

	/** Setzt die Einstellungen direkt. {@link #neuLaden()} liest die Datei. */
	public static void setze(Einstellungen einstellungen) {
		aktuell = einstellungen;
	}

	public static Path datei() {
		return FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest").resolve("festabend.json");
	}

	public static Einstellungen ausJson(JsonObject json) {
		Einstellungen s = Einstellungen.STANDARD;
		// A missing key keeps its default value. A key of the wrong type makes getAs… throw, and
		// neuLaden catches that. eigene_titel is read only when it is a JSON array.
		return new Einstellungen(
				json.has("partikel_prozent") ? json.get("partikel_prozent").getAsInt() : s.partikelProzent(),
				json.has("schunkeln_ab") ? json.get("schunkeln_ab").getAsInt() : s.schunkelnAb(),
				json.has("polonaise_ab") ? json.get("polonaise_ab").getAsInt() : s.polonaiseAb(),
				json.has("schunkeln") ? json.get("schunkeln").getAsBoolean() : s.schunkeln(),
				json.has("polonaise") ? json.get("polonaise").getAsBoolean() : s.polonaise(),
				json.has("eigene_titel") && json.get("eigene_titel").isJsonArray()
						? EigenerTitel.ausJson(json.getAsJsonArray("eigene_titel")) : s.eigeneTitel());
	}

	public static JsonObject alsJson(Einstellungen e) {
		JsonObject json = new JsonObject();
		json.addProperty("partikel_prozent", e.partikelProzent());
		json.addProperty("schunkeln_ab", e.schunkelnAb());
		json.addProperty("polonaise_ab", e.polonaiseAb());
		json.addProperty("schunkeln", e.schunkeln());
		json.addProperty("polonaise", e.polonaise());
		json.add("eigene_titel", EigenerTitel.alsJson(e.eigeneTitel()));
		return json;
	}

	/** Liest die Datei neu; fehlt sie, wird sie mit den Standardwerten angelegt. */
	public static void neuLaden() {
		Path datei = datei();
		try {
			// On first run, the directory is created before the defaults are written, and the
			// defaults apply without reading the file back.
			if (!Files.exists(datei)) {
				Files.createDirectories(datei.getParent());
				try (Writer w = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
					GSON.toJson(alsJson(Einstellungen.STANDARD), w);
				}
				aktuell = Einstellungen.STANDARD;
				return;
			}
			try (Reader r = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
				// If the top-level value isn't a JSON object, this throws, and the catch below
				// restores the defaults.
				aktuell = ausJson(JsonParser.parseReader(r).getAsJsonObject());
			}
		} catch (IOException | RuntimeException e) {
			// Wer die Datei verbaselt, bekommt die Standardwerte – der Festabend
			// fällt darüber nicht.
			Schuetzenfest.LOGGER.error("{} lässt sich nicht lesen, es gelten die Standardwerte", datei, e);
			aktuell = Einstellungen.STANDARD;
		}
	}

	static void register() {
		// Reloads the file at every server start.
		ServerLifecycleEvents.SERVER_STARTING.register(server -> neuLaden());
		// The tab's reload callback rereads the file and always reports success; its bounds match
		// the constructor's clamps.
		EinstellungenServer.reiterAnmelden(new DateiReiter("festabend", FestabendConfig::datei, server -> {
			neuLaden();
			return true;
		}, Map.of(
				"partikel_prozent", new Reiter.Grenze(0, 100, 1),
				"schunkeln_ab", new Reiter.Grenze(1, 100, 1),
				"polonaise_ab", new Reiter.Grenze(1, 100, 1))));
	}
}
