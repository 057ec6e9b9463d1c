/*
 * Checks AutoscooterRegeln as plain arithmetic: the next speed from the current speed and three
 * flags, the steering angle after one step, and the push vector between two nearby cars.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.AutoscooterRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AutoscooterRegelnTest {

	@Test
	void tempoUndAusrollen() {
		// With the first flag set, 0.245 would pass 0.25 and is held there, and the reverse case
		// stops at -0.12.
		assertEquals(0.25, tempo(0.245, true, false, true), 1e-9);
		assertEquals(-0.12, tempo(-0.11, false, true, true), 1e-9);
		assertEquals(0.09, tempo(0.1, true, true, true), 1e-9);
		assertEquals(0.07, tempo(0.1, true, false, false), 1e-9);
		// A leftover speed of 0.005 with no flag set drops straight to 0.
		assertEquals(0, tempo(0.005, false, false, true), 1e-9);
	}

	@Test
	void lenkenRueckwaertsUmgekehrt() {
		assertEquals(10f, lenken(10, 0.2, true, true));
		assertEquals(13.5f, lenken(10, 0, false, true), 1e-5);
		assertEquals(3f, lenken(10, 0.25, true, false), 1e-5);
		assertEquals(13.5f, lenken(10, -0.1, true, false), 1e-5);
		// -0.1 turns the opposite way from -0.005, so a tiny negative speed steers like a forward
		// one.
		assertEquals(6.5f, lenken(10, -0.005, true, false), 1e-5);
	}

	@Test
	void stossNurBeiBeruehrung() {
		assertNull(stoss(0, 0, 1.45, 0));
		assertArrayEquals(new double[] {0, -0.32}, stoss(0, 0, 0, 1), 1e-9);
		// Two cars at the same point still get a push of 0.32 along the first axis.
		assertArrayEquals(new double[] {0.32, 0}, stoss(2, 2, 2, 2), 1e-9);
	}
}
