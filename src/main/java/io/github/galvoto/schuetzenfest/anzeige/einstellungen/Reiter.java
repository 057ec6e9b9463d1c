package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Ein Reiter der Einstellungsanzeige: liest und schreibt einen
 * Einstellungsbereich als JSON.
 */
public interface Reiter {

	/** Kennung des Reiters. */
	String id();

	/** Der aktuelle Stand fuer diesen Spieler. */
	JsonObject lesen(ServerPlayer spieler);

	/** Uebernimmt neue Werte; liefert gegebenenfalls eine Meldung zurueck. */
	Optional<Component> schreiben(ServerPlayer spieler, JsonObject vorgang);

	/** Ob der Spieler Werte dieses Reiters aendern darf. */
	boolean darfAendern(ServerPlayer spieler);

	/** Ob dieser Reiter fuer den Spieler angezeigt wird. */
	default boolean sichtbar(ServerPlayer spieler) {
		return true;
	}

	/** Zahlgrenzen je Feld. */
	default Map<String, Grenze> grenzen() {
		return Map.of();
	}

	/** Zusaetzliche Hinweiszeilen fuer den Spieler. */
	default List<Component> infoZeilen(ServerPlayer spieler) {
		return List.of();
	}

	/** Kennungen der Knoepfe dieses Reiters. */
	default List<String> aktionen() {
		return List.of();
	}

	/** Fuehrt einen Knopf aus; liefert gegebenenfalls eine Meldung zurueck. */
	default Optional<Component> aktion(ServerPlayer spieler, String id) {
		return Optional.empty();
	}

	/** Ob der Reiter die Server-Varianten von lesen/schreiben unterstuetzt. */
	default boolean konsole() {
		return false;
	}

	/**
	 * Server variant without a player. The default throws with the tab id, so a tab whose
	 * konsole() returns true must override this and the writer below.
	 */
	default JsonObject lesen(MinecraftServer server) {
		throw new UnsupportedOperationException(id());
	}

	default Optional<Component> schreiben(MinecraftServer server, JsonObject vorgang, String wer) {
		throw new UnsupportedOperationException(id());
	}

	/** Datei dieses Reiters, falls vorhanden. */
	default Optional<Path> datei() {
		return Optional.empty();
	}

	/** Zahlgrenze mit Schrittweite. */
	record Grenze(int min, int max, int schritt) {

		/**
		 * Rejects min above max and a step of zero or less. min equal to max is allowed and pins
		 * the value.
		 */
		public Grenze {
			if (min > max || schritt <= 0) {
				throw new IllegalArgumentException(
						"Ung\u00fcltige Grenze " + min + ".." + max + " / " + schritt);
			}
		}

		/**
		 * Clamps only and ignores schritt. With 0..10, begrenzen(15) gives 10 and begrenzen(-3)
		 * gives 0.
		 */
		public int begrenzen(int wert) {
			return Math.max(min, Math.min(max, wert));
		}
	}
}
