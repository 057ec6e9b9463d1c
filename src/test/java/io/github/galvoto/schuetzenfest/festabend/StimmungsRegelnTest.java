/*
 * Pins StimmungsRegeln with worked numbers: how weiter raises or lowers the mood and clamps it,
 * the schunkelBonus values, which Stimmungsstufe each mood maps to, when a polonaise keeps going
 * and how many columns saeule gives.
 */
package io.github.galvoto.schuetzenfest.festabend;

import static io.github.galvoto.schuetzenfest.festabend.StimmungsRegeln.*;
import static io.github.galvoto.schuetzenfest.festabend.Stimmungsstufe.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StimmungsRegelnTest {

	@Test
	void stimmungSteigtUndFaellt() {
		// Expected values are written as sums from 50: a second argument of 5 adds 1.5 and 12 adds
		// 3.0, with a fixed 1.1 loss, while 0 gives a doubled 2.2 loss.
		assertEquals(50 + 1.5 - 1.1, weiter(50, 5, false, 0, 0), 1e-9);
		assertEquals(50 + 3.0 - 1.1, weiter(50, 12, false, 0, 0), 1e-9);
		assertEquals(50 - 2.2, weiter(50, 0, false, 0, 0), 1e-9);
		// The six-argument overload adds 0.3, 0.5 and 0.8 from its extra inputs on top of the
		// usual 1.1 loss.
		assertEquals(50 + 0.3 + 0.5 + 0.8 - 1.1, weiter(50, 1, true, 2, 0, -7), 1e-9);
		// The result is clamped: 99 plus its gains stops at 100, and 0.5 minus the loss stops at
		// 0.
		assertEquals(100, weiter(99, 5, true, 0, 3));
		assertEquals(0, weiter(0.5, 0, false, 0, 0));
		assertEquals(0.9, schunkelBonus(2, 2), 1e-9);
		assertEquals(5.0, schunkelBonus(20, 0));
		assertEquals(0, schunkelBonus(0, 4));
	}

	@Test
	void stufenUndPolonaiseNachlauf() {
		// With limits 40 and 80, a mood of 80 reaches POLONAISE, 40 SCHUNKELN, 24 GUT and 10
		// LOCKER, while 9.9 falls to FLAU.
		assertEquals(POLONAISE, stufe(80, 40, 80));
		assertEquals(SCHUNKELN, stufe(40, 40, 80));
		assertEquals(GUT, stufe(24, 40, 80));
		assertEquals(LOCKER, stufe(10, 40, 80));
		assertEquals(FLAU, stufe(9.9, 40, 80));
		// A running polonaise at limit 80 holds down to 65 and breaks at 64.9.
		assertTrue(polonaiseHaelt(65, 80));
		assertFalse(polonaiseHaelt(64.9, 80));
		assertEquals(1, saeule(12.5));
		assertEquals(4, saeule(150));
	}
}
