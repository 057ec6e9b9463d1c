/*
 * Checks kellner, which turns a guest count into a number of waiters, and zwischenziel, one capped
 * step towards a target.
 */
package io.github.galvoto.schuetzenfest.festprogramm;

import static io.github.galvoto.schuetzenfest.festprogramm.FruehschoppenRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FruehschoppenRegelnTest {

	@Test
	void kellnerJeAchtGaeste() {
		// One waiter per eight guests, rounded up: 8 gives 1 and 9 gives 2. The count tops out at
		// 8, reached at 64 guests.
		assertEquals(0, kellner(0));
		assertEquals(1, kellner(8));
		assertEquals(2, kellner(9));
		assertEquals(8, kellner(64));
		assertEquals(8, kellner(500));
	}

	@Test
	void zwischenzielEinSchritt() {
		// From 0.5 0.5 with a step of 20, a target 40 away on x lands 20 along that axis, in
		// either direction. A target within reach, 5 5, comes back as is.
		assertArrayEquals(new int[] {20, 0}, zwischenziel(0.5, 0.5, 40, 0, 20));
		assertArrayEquals(new int[] {-20, 0}, zwischenziel(0.5, 0.5, -40, 0, 20));
		assertArrayEquals(new int[] {5, 5}, zwischenziel(0.5, 0.5, 5, 5, 20));
	}
}
