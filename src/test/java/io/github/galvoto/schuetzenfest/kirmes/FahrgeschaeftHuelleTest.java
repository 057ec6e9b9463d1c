/*
 * Checks FahrgeschaeftHuelle: shapes added to it are rasterised into block cells with a height in
 * sixteenths, and a ring shape reports its top height at each point.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftHuelle.Zelle;
import org.junit.jupiter.api.Test;

class FahrgeschaeftHuelleTest {

	@Test
	void rasterInSechzehnteln() {
		var h = new FahrgeschaeftHuelle().kasten(0, 0, 0.5, 0.5, 1.25);
		// A height of 1.25 blocks fills the cell at y 64 fully (16) and the one above it by a
		// quarter (4).
		assertEquals(Map.of(new Zelle(0, 64, 0), 16, new Zelle(0, 65, 0), 4), h.raster(0.5, 64, 0.5, 0));
		// A height of 20 still yields only 16 cells.
		assertEquals(16, new FahrgeschaeftHuelle().kasten(0, 0, 0.5, 0.5, 20).raster(0.5, 64, 0.5, 0).size());
		// A box from 2 to 2.5 above the origin gives a single cell two blocks up, filled 8
		// sixteenths.
		assertEquals(Map.of(new Zelle(0, 66, 0), 8),
				new FahrgeschaeftHuelle().quader(-0.5, -0.5, 0.5, 0.5, 2, 2.5).raster(0.5, 64, 0.5, 0));
		// With rotation 90, the offset of 2 along x lands on z.
		assertEquals(Map.of(new Zelle(0, 64, 2), 16),
				new FahrgeschaeftHuelle().kasten(2, 0, 0.4, 0.4, 1).raster(0.5, 64, 0.5, 90));
	}

	@Test
	void ringMitLuecke() {
		var form = new FahrgeschaeftHuelle().ring(1, 3, a -> 1, 0, 0.5).formen().get(0);
		// (0, 2) lies between the radii yet has no top, unlike (2, 0), so it is in the gap; points
		// inside radius 1 or outside radius 3 have no top either.
		assertTrue(Double.isNaN(form.oben(0, 2)));
		assertEquals(1, form.oben(2, 0));
		assertTrue(Double.isNaN(form.oben(0.5, 0)));
		assertTrue(Double.isNaN(form.oben(0, -3.5)));
		// A raw difference of 6 is wrapped by 2π the short way round, giving about -0.28 one way
		// and +0.28 the other.
		assertEquals(6 - 2 * Math.PI, FahrgeschaeftHuelle.winkelAbstand(3, -3), 1e-12);
		assertEquals(2 * Math.PI - 6, FahrgeschaeftHuelle.winkelAbstand(-3, 3), 1e-12);
	}
}
