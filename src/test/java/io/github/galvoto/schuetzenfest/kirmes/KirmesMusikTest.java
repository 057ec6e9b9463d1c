/*
 * Checks KirmesMusik's volume falloff over distance, the fade applied per step, and the choice of
 * at most four music sources.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.KirmesMusik.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import io.github.galvoto.schuetzenfest.kirmes.KirmesMusik.Kandidat;
import org.junit.jupiter.api.Test;

class KirmesMusikTest {
	/**
	 * Class loading fails if no piece exists for "riesenrad".
	 */
	static final Stueck RAD = fuer("riesenrad").orElseThrow();

	@Test
	void pegelUndBlende() {
		assertEquals(1, pegelImAbstand(RAD, 9));
		// Between full level at 9 and silence at 26, the midpoint 17.5 gives 0.25, not 0.5.
		assertEquals(0.25f, pegelImAbstand(RAD, 17.5), 1e-6);
		assertEquals(0, pegelImAbstand(RAD, 26));
		// One fade-in step from 0 gives 0.025, and fading out from 0.01 reaches 0.
		assertEquals(0.025f, blende(0, true), 1e-6);
		assertEquals(1, blende(1, true));
		assertEquals(0, blende(0.01f, false));
	}

	@Test
	void auswahlHoechstensVier() {
		var k = List.of(new Kandidat(1, RAD, 27, false, false), new Kandidat(2, RAD, 27, false, true),
				new Kandidat(3, RAD, 5, false, false), new Kandidat(4, RAD, 200, true, false),
				new Kandidat(5, RAD, 20, false, false), new Kandidat(6, RAD, 10, false, false));
		// Candidate 4 comes first despite its distance of 200, the rest follow by distance 5, 10
		// and 20, and the limit of four leaves out 1 and 2.
		assertEquals(List.of(4, 3, 6, 5), auswahl(k).stream().map(Kandidat::id).toList());
		// Without the nearer ones, 2 at distance 27 gets in while 1 at the same distance does not;
		// only their last flag differs.
		assertEquals(List.of(4, 2), auswahl(List.of(k.get(0), k.get(1), k.get(3))).stream().map(Kandidat::id).toList());
	}
}
