/*
 * Checks Hofstaat, the king's court: inviting people into a role, accepting, dismissing, and the
 * throne seat of each member. Each operation returns an Aenderung holding the new Hofstaat and a
 * result code, and the tests chain further calls on the returned value.
 */
package io.github.galvoto.schuetzenfest.koenig;

import static io.github.galvoto.schuetzenfest.koenig.Hofstaat.Ergebnis.*;
import static io.github.galvoto.schuetzenfest.koenig.Hofstaat.Rolle.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import io.github.galvoto.schuetzenfest.koenig.Hofstaat.Mitglied;
import io.github.galvoto.schuetzenfest.koenig.Hofstaat.Rolle;
import org.junit.jupiter.api.Test;

class HofstaatTest {
	/**
	 * The king's id; id(n) has a zero high part, so it never equals K.
	 */
	static final UUID K = new UUID(9, 9);

	static UUID id(int n) {
		return new UUID(0, n);
	}

	/**
	 * A negative n invites the king himself.
	 */
	static Hofstaat.Aenderung lade(Hofstaat h, int n, Rolle r) {
		return h.einladen(K, new Mitglied(n < 0 ? K : id(n), "m"), r);
	}

	@Test
	void einladenReserviertPlaetze() {
		// A pending invitation already takes its place: the queen invitation to 1 blocks a second
		// one, and 1 cannot be invited again.
		var h = lade(Hofstaat.LEER.fuer(1), 1, KOENIGIN).hofstaat();
		assertEquals(KOENIG_SELBST, lade(h, -1, GEFOLGE).ergebnis());
		assertEquals(KOENIGIN_BESETZT, lade(h, 2, KOENIGIN).ergebnis());
		assertEquals(SCHON_EINGELADEN, lade(h, 1, GEFOLGE).ergebnis());
		// Eight more invitations, 2 to 9, fill the retinue under fuer(1), so 10 is refused.
		for (int i = 2; i < 10; i++) {
			h = lade(h, i, GEFOLGE).hofstaat();
		}
		assertEquals(GEFOLGE_VOLL, lade(h, 10, GEFOLGE).ergebnis());
		// Accepting turns the invitation into membership under the given name; after that, 1
		// counts as already in, and the used invitation cannot be accepted twice.
		h = h.annehmen(id(1), "Anna").hofstaat();
		assertEquals("Anna", h.koenigin().orElseThrow().name());
		assertEquals(SCHON_DABEI, lade(h, 1, GEFOLGE).ergebnis());
		assertEquals(KEINE_EINLADUNG, h.annehmen(id(1), "Anna").ergebnis());
	}

	@Test
	void entlassenUndThronsitze() {
		var h = Hofstaat.LEER.fuer(2);
		for (int i = 1; i <= 3; i++) {
			h = lade(h, i, GEFOLGE).hofstaat();
		}
		h = h.annehmen(id(2), "b").hofstaat().annehmen(id(3), "c").hofstaat();
		// The king sits at 4 and the accepted members at 3 and 6, while 1, only invited, has no
		// seat (-1).
		assertEquals(4, h.thronsitz(K, K));
		assertEquals(3, h.thronsitz(K, id(2)));
		assertEquals(6, h.thronsitz(K, id(3)));
		assertEquals(-1, h.thronsitz(K, id(1)));
		// Dismissing 1 withdraws its pending invitation and leaves none, since 2 and 3 have
		// accepted; an unknown id is reported as not in the court.
		assertTrue(h.entlassen(id(1)).hofstaat().einladungen().isEmpty());
		assertEquals(NICHT_IM_HOFSTAAT, h.entlassen(id(7)).ergebnis());
		assertFalse(h.entlassen(id(2)).hofstaat().istMitglied(id(2)));
		// After fuer(3), the retinue is empty.
		assertTrue(h.fuer(3).gefolge().isEmpty());
	}
}
