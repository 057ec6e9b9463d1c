/*
 * Checks that aufDerKirmes picks about forty percent of 4000 made-up ids, rarely changes its
 * answer when the second argument moves by one, and that a share of 0 or 1 in the three-argument
 * form gives false or true.
 */
package io.github.galvoto.schuetzenfest.festabend;

import static io.github.galvoto.schuetzenfest.festabend.KirmesbummelRegeln.aufDerKirmes;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class KirmesbummelRegelnTest {

	@Test
	void vierzigProzentBummeln() {
		int dabei = 0, wechsel = 0;
		for (int i = 0; i < 4000; i++) {
			UUID id = new UUID(i * 7919L, i);
			dabei += aufDerKirmes(id, 100_000) ? 1 : 0;
			// Counts ids whose answer flips between 100_000 and 100_001; fewer than 20 of 4000 may
			// flip.
			wechsel += aufDerKirmes(id, 100_000) != aufDerKirmes(id, 100_001) ? 1 : 0;
		}
		assertTrue(dabei > 1450 && dabei < 1750, "Anteil " + dabei);
		assertTrue(wechsel < 20);
		assertFalse(aufDerKirmes(new UUID(3, 4), 0, 0));
		assertTrue(aufDerKirmes(new UUID(3, 4), 0, 1));
	}
}
