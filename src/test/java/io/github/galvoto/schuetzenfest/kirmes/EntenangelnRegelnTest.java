/*
 * Checks EntenangelnRegeln: the wait before a bite, where a strike falls relative to the bite, and
 * which prize a drawn number yields.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.EntenangelnRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.galvoto.schuetzenfest.kirmes.EntenangelnRegeln.Gewinn;
import io.github.galvoto.schuetzenfest.kirmes.EntenangelnRegeln.Lage;
import org.junit.jupiter.api.Test;

class EntenangelnRegelnTest {

	@Test
	void wartezeitUndFensterDesAnhiebs() {
		// A negative input still yields a wait of 30.
		assertEquals(30, wartezeit(-3));
		assertEquals(79, wartezeit(80));
		// The strike window is inclusive at both ends: with the bite at 100, strikes from 100 to
		// 130 hook the duck, and 131 is too late.
		assertEquals(Lage.ZU_FRUEH, lage(99, 100));
		assertEquals(Lage.AM_HAKEN, lage(100, 100));
		assertEquals(Lage.AM_HAKEN, lage(130, 100));
		assertEquals(Lage.ZU_SPAET, lage(131, 100));
	}

	@Test
	void gewinnJeNummer() {
		// Both 40 and 99 map to the teddy, while the other numbers each probe a single value for
		// the remaining prizes.
		assertEquals(Gewinn.PLUESCHTEDDY, gewinn(40));
		assertEquals(Gewinn.PLUESCHTEDDY, gewinn(99));
		assertEquals(Gewinn.PLUESCHHASE, gewinn(5));
		assertEquals(Gewinn.PLUESCHKATZE, gewinn(10));
		assertEquals(Gewinn.PLUESCHENTE, gewinn(15));
		assertEquals(Gewinn.QUIETSCHEENTE, gewinn(0));
		assertEquals(Gewinn.ZUCKERWATTE, gewinn(2));
		assertEquals(Gewinn.KIRMESROSE, gewinn(3));
	}
}
