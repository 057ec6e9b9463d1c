/*
 * Runs fest commands through Konsole sessions and checks the chat and inventory lines for the
 * medals given. The helper hat only checks that lines are present, so the order of the muster line
 * and the medal is asserted on its own.
 */
package io.github.galvoto.schuetzenfest.orden;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Medals through the console: the fest medal at the muster, the honour pin in the tent after three fests. */
class OrdenJobTest {
	/**
	 * A failure attaches the whole session output.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void festordenBeimAntreten() throws Exception {
		// 'start' then 'weiter' moves the fest to day one's muster, where the medal is given and
		// lands in slot 1.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest start", "/schuetzenfest weiter", "inv");
		hat(aus, "[Chat] Du hast einen Orden bekommen: Festorden", "[Inventar] 1: 1 schuetzenfest:orden_festorden \"Festorden\"");
		// The muster announcement must be printed before the medal message.
		assertTrue(aus.indexOf("[Chat] Festtag 1: Antreten") < aus.indexOf("[Chat] Du hast einen Orden bekommen: Festorden"), String.join("\n", aus));
	}

	@Test
	void ehrennadelImZeltNachDreiFesten() throws Exception {
		// Three fests start straight at the muster, and the first two are ended; the tent roof is
		// set before the third, and 20 ticks let the honours run.
		hat(Konsole.sitzung(false, "/schuetzenfest start antreten", "/schuetzenfest ende", "/schuetzenfest start antreten",
				"/schuetzenfest ende", "/setblock 0 70 0 schuetzenfest:zeltdach", "/schuetzenfest start antreten", "tick 20"),
				"[Chat] Ehrungen! Alle mal herhören!", "[Chat] Du hast einen Orden bekommen: Ehrennadel in Bronze",
				"[Chat] Spieler erhält die Ehrennadel in Bronze für 3 Schützenfeste!");
	}
}
