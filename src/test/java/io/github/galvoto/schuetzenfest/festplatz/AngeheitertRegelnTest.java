/*
 * Checks AngeheitertRegeln.nachGlas, which returns a level and a duration in ticks as a
 * two-element array.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import static io.github.galvoto.schuetzenfest.festplatz.AngeheitertRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AngeheitertRegelnTest {

	@Test
	void stufeUndDauerJeGlas() {
		assertArrayEquals(new int[] {0, 1800}, nachGlas(2, 5000, false));
		// From a duration of 100 one glass gives 1900, 1800 ticks more, and level 2.
		assertArrayEquals(new int[] {2, 1900}, nachGlas(1, 100, true));
		assertArrayEquals(new int[] {3, 7200}, nachGlas(3, 6000, true));
	}
}
