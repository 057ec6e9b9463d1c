/*
 * Runs medical-tent scenes through scripted Konsole sessions and checks the printed lines: the kit
 * sets up the tent, the couch answers a click, and an absolutely drunk player collapses, wakes at
 * the tent and pays the bill from their marks.
 */
package io.github.galvoto.schuetzenfest.sanitaet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class SanitaetJobTest {

	@Test
	void bausatzStelltDasSanitaetszelt() throws Exception {
		// The kit is used on the ground block at y 63; the couch then stands east-facing at 2 64 4
		// and the cabinet north-facing at 0 64 7.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:sanitaetszelt_bausatz", "slot 1", "use 0 63 3",
				"look 2 64 4", "look 0 64 7", "inv");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Leiste] Das Sanitätszelt steht!"), alles);
		assertTrue(aus.contains("[Block] 2 64 4: Block{schuetzenfest:sani_liege}[facing=east]"), alles);
		assertTrue(aus.contains("[Block] 0 64 7: Block{schuetzenfest:sani_schrank}[facing=north]"), alles);
		// An inventory line for the kit would hold its id followed by its quoted name, so the
		// absence of that text shows the kit was used up.
		assertFalse(alles.contains("sanitaetszelt_bausatz \""), alles);
	}

	@Test
	void liegeZeigtHinweis() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:sani_liege", "slot 5", "use 2 64 0");
		assertTrue(aus.contains("[Leiste] Die Liege ist frei."), String.join("\n", aus));
	}

	/** 14 Herrengedecke count 28 beers (absolutely drunk from 25); at 5 % a second a collapse in 200 s is all but certain. */
	@Test
	void absolutBetrunkenKipptUmUndWirdVersorgt() throws Exception {
		List<String> zeilen = new ArrayList<>(List.of("/setblock 3 64 3 schuetzenfest:sani_liege", "/give schuetzenfest:wertmarke 10"));
		// Slot 1 holds the marks, so slot i selects each freshly given drink in slots 2 to 15,
		// which is drunk in four uses 15 ticks apart.
		for (int i = 2; i <= 15; i++) {
			zeilen.addAll(List.of("/give schuetzenfest:herrengedeck", "slot " + i));
			for (int schluck = 0; schluck < 4; schluck++) zeilen.addAll(List.of("use", "tick 15"));
		}
		zeilen.addAll(List.of("tick 4000", "inv"));
		List<String> aus = Konsole.sitzung(false, zeilen.toArray(String[]::new));
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Leiste] Du bist umgekippt!"), alles);
		assertTrue(aus.contains("[Chat] Du wachst im Sanitätszelt auf."), alles);
		assertTrue(aus.contains("[Ton] minecraft:bottle_fill bei 3.5 64.5 3.5, Lautstärke 0.80, Tonhöhe 1.00"), alles);
		// Ten marks minus the five-mark bill leave five in slot 1.
		assertTrue(aus.contains("[Chat] Rechnung bezahlt: 5 Wertmarken."), alles);
		assertTrue(aus.contains("[Inventar] 1: 5 schuetzenfest:wertmarke \"Wertmarke\""), alles);
		assertTrue(aus.stream().anyMatch(z -> z.endsWith(": 1 minecraft:paper \"Rechnung vom Sanitätsdienst\"")), alles);
	}
}
