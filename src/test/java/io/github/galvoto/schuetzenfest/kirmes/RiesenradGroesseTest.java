/*
 * Checks RiesenradGroesse: which size a villager count selects, stepping through the sizes, and
 * the ride timing derived from each size.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.RiesenradGroesse.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RiesenradGroesseTest {

	@Test
	void stufeNachBewohnern() {
		// Counts below 40 give KLEIN, 40 starts MITTEL and 100 starts GIGANTISCH; naechste and
		// nachIndex both stop at the ends.
		assertEquals(KLEIN, fuer(-5));
		assertEquals(KLEIN, fuer(39));
		assertEquals(MITTEL, fuer(40));
		assertEquals(RIESIG, fuer(99));
		assertEquals(GIGANTISCH, fuer(100));
		assertEquals(GROSS, MITTEL.naechste());
		assertEquals(GIGANTISCH, GIGANTISCH.naechste());
		assertEquals(KLEIN, nachIndex(-1));
		assertEquals(GIGANTISCH, nachIndex(9));
	}

	@Test
	void gleichesBahntempoUndZweiRunden() {
		for (RiesenradGroesse g : values()) {
			// Rim speed is the same for every size: tempo times radius equals KLEIN's tempo times
			// 6.
			assertEquals(KLEIN.tempo() * 6, g.tempo() * g.radius(), 1e-12);
		}
		assertEquals(40, KLEIN.rundeSekunden());
		// 1600 equals two 40-second rounds at 20 ticks per second.
		assertEquals(1600, dorfFahrtTicks(KLEIN, 60));
		assertEquals(2000, dorfFahrtTicks(KLEIN, 100));
		assertEquals(2, anziehung(KLEIN));
		assertEquals(8, anziehung(GIGANTISCH));
	}
}
