/*
 * Checks FassRegeln: refilling only with the same drink unless the barrel is empty, the 16-portion
 * cap, and how much can be tapped.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import static io.github.galvoto.schuetzenfest.festplatz.FassRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class FassRegelnTest {

	@Test
	void nachfuellenNurGleicheSorte() {
		// An empty barrel of Pils may take Alt, giving 4 portions; with 4 Pils left, Alt is
		// refused.
		assertEquals(Optional.of(new FassRegeln.Fuellung(Getraenk.ALT, 4)),
				nachfuellen(Getraenk.PILS, 0, Getraenk.ALT));
		assertEquals(Optional.empty(), nachfuellen(Getraenk.PILS, 4, Getraenk.ALT));
		// 14 portions fill up to the cap of 16; a full barrel yields Optional.empty().
		assertEquals(16, nachfuellen(Getraenk.PILS, 14, Getraenk.PILS).orElseThrow().portionen());
		assertEquals(Optional.empty(), nachfuellen(Getraenk.PILS, 16, Getraenk.PILS));
	}

	@Test
	void abzapfenHoechstensBestand() {
		// abzapfbar gives the smaller of stock and request, and 0 for a negative request.
		assertEquals(3, abzapfbar(3, 5));
		assertEquals(2, abzapfbar(3, 2));
		assertEquals(0, abzapfbar(3, -1));
	}
}
