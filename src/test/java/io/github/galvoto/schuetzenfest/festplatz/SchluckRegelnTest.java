/*
 * Covers the sip rules: how many sips a drink has left, what one sip does to that, how much effect
 * sips add up to, and how the remainder changes over time.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import static io.github.galvoto.schuetzenfest.festplatz.SchluckRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SchluckRegelnTest {

	@Test
	void restUndSchluck() {
		// A null remainder reads as a full 8, and 0 reads as 1.
		assertEquals(8, rest(null, 8));
		assertEquals(1, rest(0, 8));
		// A sip takes one off and stops at 0. The true flag empties the drink at once.
		assertEquals(2, nachSchluck(3, false));
		assertEquals(0, nachSchluck(0, false));
		assertEquals(0, nachSchluck(5, true));
	}

	@Test
	void wirkungSummiertSichZurStaerke() {
		// wirkungBis caps at the strength 3, and with 0 sips it gives 0. The loop below adds up
		// wirkung for every sip from 4 down to 0 and must reach exactly 3, so the per-sip parts
		// lose nothing to rounding.
		assertEquals(2, wirkungBis(3, 4, 2));
		assertEquals(3, wirkungBis(3, 4, 9));
		assertEquals(0, wirkungBis(3, 0, 2));
		int summe = 0;
		for (int rest = 4; rest > 0; rest--) {
			summe += wirkung(3, 4, rest, rest - 1);
		}
		assertEquals(3, summe);
	}

	@Test
	void restNachAblauf() {
		// From 8, a second argument of 5 with 30 leaves 2. A second argument of 30, or a span of
		// 0, gives back 8, and a negative second argument gives 1.
		assertEquals(2, restNachZeit(8, 5, 30));
		assertEquals(8, restNachZeit(8, 30, 30));
		assertEquals(8, restNachZeit(8, 5, 0));
		assertEquals(1, restNachZeit(8, -4, 30));
	}
}
