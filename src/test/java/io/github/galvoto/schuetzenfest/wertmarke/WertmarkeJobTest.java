/*
 * Each test starts a fresh game through Konsole.sitzung and looks for exact lines in its output.
 * The expected lines show a rate of 4 marks per emerald.
 */
package io.github.galvoto.schuetzenfest.wertmarke;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The Wertmarkenkasse through the console: an emerald buys marks at the configured rate, marks buy an emerald back, an empty hand reads the rate, sneaking exchanges the whole stack. */
class WertmarkeJobTest {
	@Test
	void kasseTauschtSmaragdUndWertmarken() throws Exception {
		// The first use with one emerald buys 4 marks, and the second use, with the marks now in
		// slot 1, sells them back. The use with slot 2, an empty hand, reads the rate.
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:wertmarkenkasse", "/give emerald",
				"slot 1", "use 2 64 0", "inv", "use 2 64 0", "inv", "slot 2", "use 2 64 0");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Leiste] 1 Smaragde gegen 4 Wertmarken getauscht."), alles);
		assertTrue(aus.contains("[Inventar] 1*: 4 schuetzenfest:wertmarke \"Wertmarke\""), alles);
		assertTrue(aus.contains("[Leiste] 4 Wertmarken gegen 1 Smaragde zurückgetauscht."), alles);
		assertTrue(aus.contains("[Inventar] 1*: 1 minecraft:emerald \"item.minecraft.emerald\""), alles);
		assertTrue(aus.contains("[Leiste] Kurs: 4 Wertmarken pro Smaragd. Du hast 0 Wertmarken."), alles);
	}

	@Test
	void schleichendTauschtDieKasseDenGanzenStapel() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:wertmarkenkasse", "/give emerald 5",
				"slot 1", "sneak on", "use 2 64 0", "inv");
		String alles = String.join("\n", aus);
		// Sneaking exchanges all 5 emeralds at once: 5 × 4 = 20 marks.
		assertTrue(aus.contains("[Leiste] 5 Smaragde gegen 20 Wertmarken getauscht."), alles);
		assertTrue(aus.contains("[Inventar] 1*: 20 schuetzenfest:wertmarke \"Wertmarke\""), alles);
	}

	@Test
	void zuschauerTauschtAnDerKasseNicht() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:wertmarkenkasse", "/give emerald 5",
				"slot 1", "/gamemode spectator", "sneak on", "use 2 64 0", "inv");
		String alles = String.join("\n", aus);
		// The 5 emeralds stay in slot 1, and no line reports an exchange.
		assertTrue(aus.contains("[Inventar] 1*: 5 minecraft:emerald \"item.minecraft.emerald\""), alles);
		assertTrue(aus.stream().noneMatch(z -> z.contains("getauscht")), alles);
	}
}
