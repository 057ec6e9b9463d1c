/*
 * Checks Festfuehrer's helpers: the arrow step relative to the player's view, the meeting point
 * for a fest phase, and the arrival test.
 */
package io.github.galvoto.schuetzenfest.anzeige;

import static io.github.galvoto.schuetzenfest.anzeige.Festfuehrer.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.galvoto.schuetzenfest.fest.FestPhase;
import org.junit.jupiter.api.Test;

class FestfuehrerTest {

	@Test
	void pfeilRelativZumBlick() {
		// A target straight along +z with yaw 0 is step 0; turning the view by -45, or by the same
		// 315, shifts it by one step, while yaw 350 still rounds to 0.
		assertEquals(0, richtung(0, 10, 0));
		assertEquals(2, richtung(-10, 0, 0));
		assertEquals(6, richtung(10, 0, 0));
		assertEquals(4, richtung(0, -10, 0));
		assertEquals(0, richtung(0, 10, 350));
		assertEquals(1, richtung(0, 10, -45));
		assertEquals(1, richtung(0, 10, 315));
	}

	@Test
	void treffpunktUndAnkunft() {
		assertEquals(Sammelpunkt.FESTZELT, sammelpunkt(FestPhase.KROENUNG));
		assertEquals(Sammelpunkt.SCHIESSSTAND, sammelpunkt(FestPhase.PREISSCHIESSEN));
		assertEquals(P + "treffpunkt.zugspitze", treffpunkt(FestPhase.UMZUG));
		// The arrival boundary lies between these two cases: (8, 0) counts as arrived, (6, 6) does
		// not.
		assertTrue(angekommen(8, 0));
		assertFalse(angekommen(6, 6));
	}
}
