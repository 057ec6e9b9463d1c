/*
 * At 1000, a's 600 counts suffice but b's 599 do not; a's 300 musical counts out of 600 qualify,
 * c's 349 out of 700 do not.
 */
package io.github.galvoto.schuetzenfest.umzug;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MitlaufZaehlerTest {

	@Test
	void mitgelaufenUndMusiziert() {
		UUID a = new UUID(0, 1), b = new UUID(0, 2), c = new UUID(0, 3);
		var z = new MitlaufZaehler();
		for (int i = 0; i < 700; i++) {
			if (i < 600) z.zaehlen(a, i < 300);
			if (i < 599) z.zaehlen(b, true);
			z.zaehlen(c, i < 349);
		}
		assertEquals(Set.of(a, c), z.mitgelaufen(1000));
		assertEquals(Set.of(a), z.musiziert(1000));
	}
}
