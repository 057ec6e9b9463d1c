/*
 * Checks LukasRegeln: swing quality from hold time, force from swing and throw, and the height,
 * bell and bar shown for a force.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.LukasRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LukasRegelnTest {

	@Test
	void ausholenAmIdealAmStaerksten() {
		// Quality falls 5 per step away from 20 (14 and 26 give 70, 5 gives 25), but 4 already
		// drops to 0, as does the largest int.
		assertEquals(100, ausholen(20));
		assertEquals(70, ausholen(14));
		assertEquals(70, ausholen(26));
		assertEquals(25, ausholen(5));
		assertEquals(0, ausholen(4));
		assertEquals(0, ausholen(Integer.MAX_VALUE));
	}

	@Test
	void kraftAusAusholenUndWurfBegrenzt() {
		// Force is capped at 100, and a swing worth 0 gives 0 whatever the throw.
		assertEquals(0, kraft(4, 15));
		assertEquals(99, kraft(20, 9));
		assertEquals(100, kraft(20, 99));
		assertEquals(15, kraft(5, -7));
		assertEquals(1, kraft(39, 0));
	}

	@Test
	void hoeheGlockeUndStufe() {
		// Only the full force of 100 reaches the top height and rings the bell; balken(14, 10)
		// fills seven of ten cells.
		assertEquals(5, hoehe(100, 5));
		assertEquals(4, hoehe(99, 5));
		assertEquals(0, hoehe(50, 0));
		assertTrue(glocke(100));
		assertFalse(glocke(99));
		assertEquals(LukasRegeln.Stufe.FAST, LukasRegeln.Stufe.von(85));
		assertEquals("▮▮▮▮▮▮▮▯▯▯", balken(14, 10));
	}
}
