/*
 * Checks FahrgeschaeftGeometrie's Ferris wheel positions, its rotation into world coordinates, and
 * the text form of a seat map.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftGeometrie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FahrgeschaeftGeometrieTest {

	@Test
	void riesenradSitze() {
		var g = RiesenradGroesse.KLEIN;
		// For KLEIN the hub sits at height 8.25 with radius 6: angle 0 hangs 6 below it at 2.25,
		// and angle π/2 puts the suspension 6 out along z at hub height.
		assertArrayEquals(new double[] {0, 2.25, 0}, riesenradAufhaengung(g, 0, 0), 1e-9);
		assertArrayEquals(new double[] {0, 8.25, 6}, riesenradAufhaengung(g, 0, Math.PI / 2), 1e-9);
		// Seats hang 1.625 below their suspension, and seats 5 and 4 sit 0.4 to either side of it.
		assertArrayEquals(new double[] {0.4, 6.625, 6}, riesenradSitz(g, 5, 0), 1e-9);
		assertArrayEquals(new double[] {-0.4, 6.625, 6}, riesenradSitz(g, 4, 0), 1e-9);
		// A 90-degree turn moves the x offset of 1 onto z.
		assertArrayEquals(new double[] {0, 2, 1}, inWelt(new double[] {1, 2, 0}, 90), 1e-9);
	}

	@Test
	void sitzbelegungAlsText() {
		// Malformed entries are skipped and the later "3:7" replaces "3:1"; the written form lists
		// keys in ascending order.
		assertEquals(Map.of(0, 5, 3, 7), leseSitze("3:1;0:5;1:2:3;x:1;4:;3:7"));
		assertTrue(leseSitze(null).isEmpty());
		assertEquals("0:5;3:7", schreibeSitze(Map.of(3, 7, 0, 5)));
	}
}
