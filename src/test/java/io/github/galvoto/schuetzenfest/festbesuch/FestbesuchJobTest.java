/*
 * Each test plays a scripted console session through Konsole.sitzung and looks for output lines by
 * regex: the visitor count of the host village, Fashion Willi arriving in a chosen outfit and
 * greeting, Eugen taking a photo that the client stores or being turned away, and both villagers
 * spawning by themselves once a fest has started.
 */
package io.github.galvoto.schuetzenfest.festbesuch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The fest visitors' jobs through the console: /festbesuch, Fashion Willi and the photographer Eugen. */
class FestbesuchJobTest {
	/**
	 * Each line must match the whole regex (String.matches); on failure the message lists all
	 * output lines.
	 */
	private static void hat(List<String> aus, String regex) {
		assertTrue(aus.stream().anyMatch(z -> z.matches(regex)), regex + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void festbesuchZeigtDasGastgeberdorf() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/schuetzenfest start", "/festbesuch"),
				"\\[Chat\\] Fest in .+: 0 Gäste da, 0 erwartet\\.");
	}

	@Test
	void williKommtImOutfitUndGruesst() throws Exception {
		// The outfit name given to the command is echoed in the arrival message.
		List<String> aus = Konsole.sitzung(false, "/festbesuch willi silber", "slot 8", "use @3");
		hat(aus, "\\[Chat\\] Fashion Willi kommt – im Outfit silber\\.");
		hat(aus, "\\[Chat\\] <Fashion Willi> .+");
	}

	@Test
	void eugenKnipstUndDerClientSpeichertDasFoto() throws Exception {
		// Three ticks let the photo be taken before inv; the item, the packet and the saved png on
		// the client are all checked.
		List<String> aus = Konsole.sitzung(false, "/festbesuch eugen", "slot 8", "use @3", "tick 3", "inv");
		hat(aus, "\\[Paket\\] schuetzenfest:eugen_foto .*");
		hat(aus, "\\[Inventar\\] \\d: 1 schuetzenfest:festfoto \"Geknipst: Spieler\"");
		hat(aus, "\\[Chat Client\\] Foto gespeichert: eugen_.+\\.png");
	}

	@Test
	void eugenLaesstSichAbwimmeln() throws Exception {
		// With sneak on, using Eugen gets a chat refusal and the villager_no sound.
		List<String> aus = Konsole.sitzung(false, "/festbesuch eugen", "slot 8", "sneak on", "use @3");
		hat(aus, "\\[Chat\\] <Eugen> .+");
		hat(aus, "\\[Ton\\] minecraft:villager_no .*");
	}

	@Test
	void williUndEugenKommenVonSelbstZumFest() throws Exception {
		// After the fest starts, 100 ticks are enough for both to be listed as named villagers.
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/schuetzenfest start", "tick 100", "entities");
		hat(aus, "\\[Entity\\] @\\d+ minecraft:villager \"Fashion Willi\" .*");
		hat(aus, "\\[Entity\\] @\\d+ minecraft:villager \"Eugen\" .*");
	}
}
