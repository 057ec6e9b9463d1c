/*
 * Checks TanzRegeln: machtMit picks roughly a third of 4000 guests at TANZ_ANTEIL, rundweg lists
 * the corner points of a loop around a rectangle, and schritt gives a step's angle and whether to
 * hop.
 */
package io.github.galvoto.schuetzenfest.festabend;

import static io.github.galvoto.schuetzenfest.festabend.TanzRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TanzRegelnTest {

	@Test
	void mitmachenNachAnteil() {
		int mit = 0;
		for (long gast = 0; gast < 4000; gast++) {
			mit += machtMit(gast, 7, TANZ_ANTEIL) ? 1 : 0;
		}
		// 1250 to 1550 of 4000 is about 31 to 39 percent.
		assertTrue(mit > 1250 && mit < 1550, "Anteil " + mit);
		assertFalse(machtMit(5, 7, 0));
		assertTrue(machtMit(5, 7, 1));
	}

	@Test
	void rundwegUndSchritt() {
		// From (0,0) to (20,6) the loop has 8 points, going up the z side first: (0,6), then
		// (6,6), and (20,0) at index 5.
		var weg = rundweg(0, 0, 20, 6);
		assertEquals(8, weg.size());
		assertArrayEquals(new int[] {0, 6}, weg.get(1));
		assertArrayEquals(new int[] {6, 6}, weg.get(2));
		assertArrayEquals(new int[] {20, 0}, weg.get(5));
		assertEquals(1, rundweg(3, 3, 3, 3).size());
		// A step of (5,2) faces 270 and (0,-3) faces 90; only (4,0) hops.
		assertEquals(new Schritt(270, false), schritt(5, 2));
		assertEquals(new Schritt(90, false), schritt(0, -3));
		assertTrue(schritt(4, 0).huepfen());
	}
}
