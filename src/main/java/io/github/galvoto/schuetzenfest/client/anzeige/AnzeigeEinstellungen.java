package io.github.galvoto.schuetzenfest.client.anzeige;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Die Client-Einstellungen der Stand-Anzeige — liegen in
 * {@code config/schuetzenfest/anzeige.json} pro Gerät und kommen von keinem
 * Server.
 *
 * <p>Regel aller fünf Schalter: unbekannte Namen sind egal, Weglassen nimmt den
 * Standard; fehlt die Datei ganz, gelten alle Standardwerte.
 */
public final class AnzeigeEinstellungen {

	/** Der Reiter dieses Mods im Einstellungs-Bildschirm. */
	public static final String REITER = "anzeige";

	/**
	 * Pretty printing keeps the file readable and editable by hand.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/** Die fünf Schalter der Anzeige; {@link #STANDARD} gilt ohne Datei. */
	public record Werte(boolean standAnzeige, boolean links, boolean festfuehrer,
			boolean glas3d, boolean glas3dAndere) {

		/**
		 * Out of the box only the stand display and the festfuehrer display are on.
		 */
		public static final Werte STANDARD = new Werte(true, false, true, false, false);
	}

	/**
	 * This is replaced as a whole and never changed in place, since Werte is an immutable record.
	 */
	private static Werte aktuell = Werte.STANDARD;

	private AnzeigeEinstellungen() {}

	/** Die gerade geltenden Werte. */
	public static Werte aktuell() {
		return aktuell;
	}

	public static Path datei() {
		return FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest").resolve("anzeige.json");
	}

	/**
	 * These keys must match ausJson and the row paths in EinstellungenBildschirm, or values are
	 * lost between file, screen and memory.
	 */
	public static JsonObject alsJson(Werte w) {
		var json = new JsonObject();
		json.addProperty("stand_anzeige", w.standAnzeige());
		json.addProperty("links", w.links());
		json.addProperty("festfuehrer", w.festfuehrer());
		json.addProperty("glas3d", w.glas3d());
		json.addProperty("glas3d_andere", w.glas3dAndere());
		return json;
	}

	/** Unbekannte Namen sind egal, fehlende nehmen ihren Standard — die Regel für alle fünf. */
	public static Werte ausJson(JsonObject json) {
		Werte s = Werte.STANDARD;
		// A key holding an array or object throws here; laden then falls back to all defaults, not
		// just to the default for that key.
		return new Werte(
				json.has("stand_anzeige") ? json.get("stand_anzeige").getAsBoolean() : s.standAnzeige(),
				json.has("links") ? json.get("links").getAsBoolean() : s.links(),
				json.has("festfuehrer") ? json.get("festfuehrer").getAsBoolean() : s.festfuehrer(),
				json.has("glas3d") ? json.get("glas3d").getAsBoolean() : s.glas3d(),
				json.has("glas3d_andere") ? json.get("glas3d_andere").getAsBoolean() : s.glas3dAndere());
	}

	/** Liest die Datei; fehlt sie oder lässt sie sich nicht lesen, gelten die Standardwerte. */
	public static void laden() {
		Path datei = datei();
		if (Files.notExists(datei)) {
			aktuell = Werte.STANDARD;
			return;
		}
		try (Reader in = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
			// A top level that is not an object throws as well and ends in the catch below.
			aktuell = ausJson(JsonParser.parseReader(in).getAsJsonObject());
		} catch (IOException | RuntimeException e) {
			Schuetzenfest.LOGGER.warn("{} lässt sich nicht lesen, es gelten die Standardwerte: {}", datei, e.getMessage());
			aktuell = Werte.STANDARD;
		}
	}

	public static void speichern(Werte neu) {
		// The new values apply before writing, so a failed write keeps them for this session but
		// loses them on restart.
		aktuell = neu;
		Path datei = datei();
		try {
			// This creates config/schuetzenfest on the first save.
			Files.createDirectories(datei.getParent());
			try (Writer out = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
				GSON.toJson(alsJson(neu), out);
			}
		} catch (IOException e) {
			Schuetzenfest.LOGGER.warn("{} konnte nicht gespeichert werden", datei, e);
		}
	}
}
