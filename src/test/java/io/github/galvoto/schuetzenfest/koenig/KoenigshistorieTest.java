/*
 * Checks that Koenigshistorie numbers each crowning as the next term, starting from the empty
 * LEER, and that only the current term is valid.
 */
package io.github.galvoto.schuetzenfest.koenig;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class KoenigshistorieTest {

	@Test
	void amtszeitenZaehlenWeiter() {
		var h = Koenigshistorie.LEER;
		assertEquals(0, h.aktuelleAmtszeit());
		assertFalse(h.istGueltig(0));
		// With three crownings, and A crowned twice, term 3 is current and term 2 is no longer
		// valid; vorgaenger is asserted as A then B.
		h = h.kroenen(new UUID(0, 1), "A", 10).kroenen(new UUID(0, 2), "B", 20).kroenen(new UUID(0, 1), "A", 30);
		assertEquals(3, h.aktuelleAmtszeit());
		assertTrue(h.istGueltig(3));
		assertFalse(h.istGueltig(2));
		assertEquals(List.of("A", "B"), h.vorgaenger());
		// The only entry here is term 7, so the next crowning is term 8: the count follows the
		// last entry, not how many entries there are.
		var luecke = new Koenigshistorie(List.of(new Koenigshistorie.Eintrag(7, new UUID(0, 3), "C", 0)));
		assertEquals(8, luecke.kroenen(new UUID(0, 4), "D", 1).aktuelleAmtszeit());
	}
}
