/*
 * Pins the thresholds of the intoxication rules: stufe maps a count to a level, kater maps it to a
 * hangover record, langsamkeit gives a level's slowness, and trichterGlaeser caps one funnel
 * round.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import static io.github.galvoto.schuetzenfest.festplatz.RauschRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.galvoto.schuetzenfest.festplatz.RauschRegeln.Kater;
import io.github.galvoto.schuetzenfest.festplatz.RauschRegeln.Stufe;
import org.junit.jupiter.api.Test;

class RauschRegelnTest {

	@Test
	void stufeFolgtDenSchwellen() {
		// Negative counts fall to sober. 9 is still tipsy, 10 is drunk, and 24 already counts as
		// very drunk.
		assertEquals(Stufe.NUECHTERN, stufe(-3));
		assertEquals(Stufe.ANGEHEITERT, stufe(9));
		assertEquals(Stufe.BESOFFEN, stufe(10));
		assertEquals(Stufe.SEHR_BESOFFEN, stufe(24));
	}

	@Test
	void katerJeStufe() {
		assertEquals(Kater.KEINER, kater(4));
		// Below 5 there is no hangover. The record grows with the count: 5 gives 2400, 0, -1; 12
		// gives 6000, 0, 0; 15 gives 12000, 1, 0; 30 gives 18000, 2, 1.
		assertEquals(new Kater(2400, 0, -1), kater(5));
		assertEquals(new Kater(6000, 0, 0), kater(12));
		assertEquals(new Kater(12000, 1, 0), kater(15));
		assertEquals(new Kater(18000, 2, 1), kater(30));
		assertEquals(-1, langsamkeit(Stufe.ANGEHEITERT));
		assertEquals(1, langsamkeit(Stufe.SEHR_BESOFFEN));
	}

	@Test
	void trichterHoechstensDrei() {
		// With 25 as the third argument, a first argument of 5 yields at most 3 and 1 yields 1. A
		// second argument of 23 leaves room for 2, which is 25 minus 23, and 27 leaves none.
		assertEquals(3, trichterGlaeser(5, 0, 25));
		assertEquals(1, trichterGlaeser(1, 0, 25));
		assertEquals(2, trichterGlaeser(5, 23, 25));
		assertEquals(0, trichterGlaeser(5, 27, 25));
	}
}
