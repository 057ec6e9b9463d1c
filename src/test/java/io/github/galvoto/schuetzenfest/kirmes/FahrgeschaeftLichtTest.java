/*
 * Checks FahrgeschaeftLicht's light rings: the ring radii and the offset lists for white, coloured
 * and outer lights.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftLicht.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FahrgeschaeftLichtTest {

	@Test
	void ringeUndFarbeNieAufWeiss() {
		assertEquals(3.0, ringRadius(2));
		assertArrayEquals(new int[] {4, 4}, versatz(8).get(1));
		assertArrayEquals(new int[] {6, 2}, versatzFarbe(8).get(0));
		assertArrayEquals(new int[] {6, 1}, versatzAussen(1).get(0));
		assertArrayEquals(new int[] {14, 2}, versatzAussen(100).get(0));
		assertEquals(1, ring(0.4, 8, 0).size());
		// For every radius from 0 to 12, no coloured offset may coincide with a white offset of
		// the same radius.
		for (int r = 0; r <= 12; r++) {
			var weiss = versatz(r);
			for (int[] p : versatzFarbe(r)) {
				assertFalse(weiss.stream().anyMatch(q -> q[0] == p[0] && q[1] == p[1]));
			}
		}
	}
}
