package io.github.galvoto.schuetzenfest.vereinskasse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The club funds through the console: a new club starts with its capital, each new day books the contribution. */
class VereinskasseJobTest {
	@Test
	void tagesbeitragKommtInDieKasse() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:vereinstisch", "use 2 64 0", "use 2 64 0",
				"screen", "/time add 24000", "tick 20", "use 2 64 0", "screen");
		String alles = String.join("\n", aus);
		// start capital 300, then the base contribution 10 (no villagers)
		int vorher = aus.indexOf("[Widget] Button \"Vereinskasse: 300 Wertmarken\" bei 215,272");
		assertTrue(vorher >= 0 && aus.indexOf("[Widget] Button \"Vereinskasse: 310 Wertmarken\" bei 215,272") > vorher, alles);
	}
}
