/*
 * Checks Kirchenuhrzeit's conversion of a time value into minutes of the day, and the clock
 * readings built on those minutes: hand positions, strike counts, the angelus hour and the
 * full-hour test.
 */
package io.github.galvoto.schuetzenfest.kirche;

import static io.github.galvoto.schuetzenfest.kirche.Kirchenuhrzeit.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KirchenuhrzeitTest {

	@Test
	void minutenAbSechsUhr() {
		assertEquals(360, minuten(0));
		assertEquals(720, minuten(6000));
		assertEquals(0, minuten(18000));
		// Inputs wrap every 24000, so -1000 lands 60 minutes before 360, and 24500 reads the same
		// as 500.
		assertEquals(300, minuten(-1000));
		assertEquals(minuten(500), minuten(24500));
	}

	@Test
	void zeigerUndSchlaege() {
		assertEquals(1, stundenzeiger(13 * 60));
		assertEquals(11, minutenzeiger(59));
		assertEquals(12, schlaege(0));
		assertEquals(12, schlaege(12 * 60));
		assertEquals(1, schlaege(13 * 60 + 30));
		assertTrue(angelus(18 * 60));
		assertFalse(angelus(19 * 60));
		assertTrue(volleStunde(11, 0));
		assertFalse(volleStunde(0, 0));
	}
}
