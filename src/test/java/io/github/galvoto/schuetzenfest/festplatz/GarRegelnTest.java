/*
 * Checks two cooking rules: weiter returns the next state and counter from a state, a counter and
 * two thresholds, and laeuft says whether a cooker is still busy.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import static io.github.galvoto.schuetzenfest.festplatz.GarRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.galvoto.schuetzenfest.festplatz.GarRegeln.Schritt;
import org.junit.jupiter.api.Test;

class GarRegelnTest {

	@Test
	void grillGarUndVerkohlt() {
		// With thresholds 10 and 15, a raw counter of 8 just counts up to 9. At 9 the next step
		// reaches 10, so the food turns cooked and the counter restarts at 0.
		assertEquals(new Schritt(Gargut.ROH, 9), weiter(Gargut.ROH, 8, 10, 15));
		assertEquals(new Schritt(Gargut.GAR, 0), weiter(Gargut.ROH, 9, 10, 15));
		// Cooked food counts towards 15 the same way: 13 becomes 14, and 14 becomes charred at 0.
		// Charred food is returned unchanged.
		assertEquals(new Schritt(Gargut.GAR, 14), weiter(Gargut.GAR, 13, 10, 15));
		assertEquals(new Schritt(Gargut.VERKOHLT, 0), weiter(Gargut.GAR, 14, 10, 15));
		assertEquals(new Schritt(Gargut.VERKOHLT, 3), weiter(Gargut.VERKOHLT, 3, 10, 15));
	}

	@Test
	void fritteuseVerkohltNie() {
		// A second threshold of 0 leaves cooked food cooked, with its counter untouched.
		assertEquals(new Schritt(Gargut.GAR, 5), weiter(Gargut.GAR, 5, 8, 0));
		// Raw food runs even at 0, cooked food only with a nonzero count, and empty does not run
		// at 15.
		assertTrue(laeuft(Gargut.ROH, 0));
		assertFalse(laeuft(Gargut.GAR, 0));
		assertTrue(laeuft(Gargut.GAR, 15));
		assertFalse(laeuft(Gargut.LEER, 15));
	}
}
