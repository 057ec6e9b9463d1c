/*
 * Plays an instrument and the drum major's staff through Konsole sessions, then checks sound,
 * action-bar and host lines. The helper hat checks presence only, so the trumpet pitches are
 * asserted to occur but not in which order.
 */
package io.github.galvoto.schuetzenfest.musik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Die Jobs der Musik, über die Konsole erreicht wie ein Spieler. */
class MusikJobTest {
	/**
	 * A failure attaches the whole session output.
	 */
	private static void hat(List<String> aus, String zeile) {
		assertTrue(aus.contains(zeile), zeile + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void instrumentSpieltEinenTon() throws Exception {
		// der Blick wählt die Tonhöhe; ein Ton gleich danach fällt in die Abklingzeit
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:trompete", "slot 1", "use", "/tp 0 64 0 0 -90", "use", "tick 3", "use",
				"/tp 0 64 0 0 45", "tick 3", "use");
		// 1.00 comes from the start view, 2.00 from looking straight up (-90) and 0.71 from
		// looking 45 degrees down; each timed use follows 3 ticks after the last.
		hat(aus, "[Ton] schuetzenfest:musik.trompete bei 0.5 64.0 0.5, Lautstärke 1.00, Tonhöhe 1.00");
		// PASS on both sides is what a refused use reports, as the lock test counts; here it is
		// the use with no tick before it.
		hat(aus, "[Host] use: Client PASS, Server PASS");
		hat(aus, "[Ton] schuetzenfest:musik.trompete bei 0.5 64.0 0.5, Lautstärke 1.00, Tonhöhe 2.00");
		hat(aus, "[Ton] schuetzenfest:musik.trompete bei 0.5 64.0 0.5, Lautstärke 1.00, Tonhöhe 0.71");
	}

	@Test
	void tambourmajorstabStartetUndStopptDieKapelle() throws Exception {
		// The first use starts the first piece and the bass drum sounds; a use 20 ticks later
		// stops the band.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:tambourmajorstab", "slot 1", "use", "tick 20", "use");
		hat(aus, "[Leiste] Die Kapelle spielt: Festwiesenmarsch");
		hat(aus, "[Ton] schuetzenfest:musik.grosse_trommel bei 0.5 64.0 0.5, Lautstärke 1.12, Tonhöhe 1.00");
		hat(aus, "[Leiste] Die Kapelle hört auf.");
	}

	@Test
	void tambourmajorstabWaehltMitSchleichenDasNaechsteStueck() throws Exception {
		// Sneaking during play turns the use into picking the next piece, Trommelmarsch after
		// Festwiesenmarsch, matching Repertoire.naechstes.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:tambourmajorstab", "slot 1", "use", "tick 10", "sneak on", "use");
		hat(aus, "[Leiste] Als Nächstes: Trommelmarsch");
	}

	@Test
	void tambourmajorstabSperrtZehnTicks() throws Exception {
		// The second use is at the same tick and the third 9 ticks after the first, both inside
		// the 10-tick lock, so exactly 2 report PASS; the fourth, 10 ticks on, goes through.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:tambourmajorstab", "slot 1", "use", "use", "tick 9", "use", "tick 1", "use");
		assertEquals(2, aus.stream().filter("[Host] use: Client PASS, Server PASS"::equals).count(), String.join("\n", aus));
		// The stop message must come after the last 'tick 1' echo, so the use at tick 9 must not
		// have stopped the band.
		assertTrue(aus.indexOf("[Leiste] Die Kapelle hört auf.") > aus.lastIndexOf("> tick 1"), String.join("\n", aus));
	}
}
