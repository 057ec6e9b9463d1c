/*
 * Drives the settings feature through console sessions: each test feeds commands, clicks, typing
 * and ticks to Konsole.sitzung and checks the printed lines for screens, widgets, packets and
 * chat. The tests cover saving from the screen, the clamped plus button, the Kirmes menu button,
 * reading and writing tabs as JSON from the console, and the read-only view for a player without
 * operator rights.
 */
package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The settings' jobs through the console: the settings screen, its save and its Kirmes menu button, the owners' console command. */
class EinstellungenJobTest {
	/**
	 * Each expected line must appear as a whole output line; on failure the full output is shown.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void speichernImBildschirmAendertDieEinstellung() throws Exception {
		// The factor field starts at 2, plus raises it to 3, and after saving the fest start
		// reports a 3-times slower day.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest einstellungen", "click Festtage", "screen", "click +", "click Speichern",
				"/schuetzenfest start", "tick 40");
		hat(aus, "[Bildschirm] Schützenfest-Einstellungen (EinstellungenBildschirm)", "[Widget] EditBox \"festtag_faktor\" bei 245,52 Wert \"2\"",
				"[Paket an Server] schuetzenfest:einstellung_aendern EinstellungAendernPayload[reiter=festtage, aktion=, werte={festtag_faktor=3}]",
				"[Chat] Einstellungen gespeichert.", "[Chat] Festtag! Die Zeit läuft 3-mal langsamer.");
		// The settings packet must list the Kirmes tab as changeable for the operator player.
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Paket] schuetzenfest:einstellungen ") && z.contains("id=kirmes, darfAendern=true")), String.join("\n", aus));
	}

	@Test
	void plusAufEinerRiesigenZahlBleibtAmHoechstwert() throws Exception {
		// typed past the long range, plus gives the maximum 4 instead of jumping to the minimum
		hat(Konsole.sitzung(false, "/schuetzenfest einstellungen", "click Festtage", "type 99999999999999999999", "click +", "screen"),
				"[Widget] EditBox \"festtag_faktor\" bei 245,52 Wert \"4\"");
	}

	@Test
	void kirmesmenueKnopfLaesstDasMenueOffen() throws Exception {
		// The line right after the echoed screen command must still name the Kirmes menu screen.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest einstellungen", "click Kirmesmusik", "click Kirmesmenü öffnen", "screen");
		// the screen still open after the click
		assertTrue(aus.get(aus.indexOf("> screen") + 1).equals("[Bildschirm] Kirmes (KirmesMenueBildschirm)"), String.join("\n", aus));
	}

	@Test
	void konsoleLiestDieReiterAlsJson() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest konsole lesen");
		// Reading prints all tabs as one JSON chat line; the festtage tab holds festtag_faktor as
		// ZAHL with value 2.
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Chat] {\"reiter\":[") && z.contains("\"id\":\"festtage\"")
				&& z.contains("{\"pfad\":\"festtag_faktor\",\"typ\":\"ZAHL\",\"wert\":\"2\"")), String.join("\n", aus));
	}

	@Test
	void konsoleSetztEinenWert() throws Exception {
		// Setting replies with ok and the old value 2, and the next fest start uses the new factor
		// 4.
		hat(Konsole.sitzung(false, "/schuetzenfest konsole setzen festtage festtag_faktor 4", "/schuetzenfest start", "tick 40"),
				"[Chat] {\"ok\":true,\"alt\":\"2\"}", "[Chat] Festtag! Die Zeit läuft 4-mal langsamer.");
	}

	@Test
	void konsoleWeistEinenUngueltigenWertAb() throws Exception {
		// 9 is above the maximum 4 that the plus button stops at, so the reply carries ok false
		// and an error.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest konsole setzen festtage festtag_faktor 9");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Chat] {\"ok\":false,\"fehler\":")), String.join("\n", aus));
	}

	@Test
	void ohneOperatorrechteNurAnsehen() throws Exception {
		// no longer an operator: the server's tabs are shown read-only, and the game master's commands are refused
		hat(Konsole.sitzung(false, "/deop Spieler", "/schuetzenfest einstellungen", "click Festtage", "screen", "/schuetzenfest start"),
				"[Chat] Made Spieler no longer a server operator", "[Text] 84,48 \"Nur ansehen – ändern dürfen nur Operatoren.\"",
				"[Widget] Button \"Speichern\" bei 59,212 (inaktiv)", "[Chat] Unknown or incomplete command at position 14: start");
	}
}
