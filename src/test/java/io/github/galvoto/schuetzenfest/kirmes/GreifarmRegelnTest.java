/*
 * Checks GreifarmRegeln: which plush toy lies in a grid field, whether a roll catches it, and the
 * path back to the chute.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.GreifarmRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GreifarmRegelnTest {

	@Test
	void fangchanceJeFeld() {
		assertNull(tier(0, 0));
		assertNull(tier(3, 1));
		// A roll catches when it is below the field's threshold: 45 at (1, 0) and 20 at the
		// teddy's field (1, 1).
		assertTrue(gefangen(1, 0, 44));
		assertFalse(gefangen(1, 0, 45));
		assertEquals(GreifarmRegeln.Plueschtier.TEDDY, tier(1, 1));
		assertTrue(gefangen(1, 1, 19));
		assertFalse(gefangen(1, 1, 20));
		assertFalse(gefangen(1, 0, -1));
	}

	@Test
	void rueckwegZumSchacht() {
		// From (2, 1), the way back first leads to (2, 0).
		assertArrayEquals(new int[] {2, 0}, zurueck(2, 1));
		assertArrayEquals(new int[] {0, 0}, zurueck(0, 0));
		assertTrue(amSchacht(0, 0));
	}
}
