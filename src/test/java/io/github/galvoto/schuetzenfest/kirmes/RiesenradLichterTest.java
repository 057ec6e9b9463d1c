/*
 * Checks RiesenradLichter: which light programme runs at a given time value, whether a lamp of a
 * group is lit, and its colour.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.RiesenradLichter.*;
import static io.github.galvoto.schuetzenfest.kirmes.RiesenradLichter.Gruppe.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Die Blinkregel, der alle Lichter- und Lampen-Saetze folgen. */
class RiesenradLichterTest {

	@Test
	void programmeReihum() {
		// Programmes repeat every 1200, and -1 wraps to the last one, like 1199.
		assertEquals(Programm.LAUFLICHT, programm(0));
		assertEquals(Programm.WECHSELBLINKEN, programm(500));
		assertEquals(Programm.VOLLBELEUCHTUNG, programm(1199));
		assertEquals(Programm.LAUFLICHT, programm(1200));
		assertEquals(Programm.VOLLBELEUCHTUNG, programm(-1));
	}

	@Test
	void standlichtSonstProgramm() {
		// With the last flag false the lamps show standing light: the hub is lit, and the spokes
		// stay dark even at time 1000.
		assertFalse(leuchtet(SPEICHE, 0, 5, 0, 1000, false));
		assertTrue(leuchtet(NABE, 1, 5, 0, 0, false));
		assertTrue(leuchtet(SPEICHE, 0, 5, 0, 1000, true));
		// Under the programme at time 0, the second of nine rim lamps is lit and the third is not,
		// and at time 2 lamp 0 is dark; at 480 gondola and spoke lamps differ.
		assertTrue(leuchtet(FELGE, 1, 9, 0, 0, true));
		assertFalse(leuchtet(FELGE, 2, 9, 0, 0, true));
		assertFalse(leuchtet(FELGE, 0, 9, 0, 2, true));
		assertNotEquals(leuchtet(GONDEL, 0, 9, 0, 480, true), leuchtet(SPEICHE, 0, 9, 0, 480, true));
		assertEquals(Farbe.ORANGE, farbe(FELGE, 7, 0));
		assertEquals(Farbe.PINK, farbe(GONDEL, 0, -1));
	}
}
