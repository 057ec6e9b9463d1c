/*
 * Places a lone rifle rest through the console and checks that the stand display is sent as a
 * packet with lage UNFERTIG and drawn on the HUD.
 */
package io.github.galvoto.schuetzenfest.anzeige;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The displays' jobs through the console. */
class AnzeigeJobTest {
	@Test
	void standAnzeigeMeldetDenUnfertigenStand() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 1 64 1 schuetzenfest:gewehrauflage", "tick 10", "hud");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Paket] schuetzenfest:stand_anzeige ") && z.contains("lage=UNFERTIG")), alles);
		// 267,95 is the screen position the HUD line must report, next to its text.
		assertTrue(aus.contains("[HUD] schuetzenfest:stand_anzeige 267,95 \"Der Stand ist nicht fertig.\""), alles);
	}
}
