/*
 * Checks Wunschliste: which wishes are refused and with which Ergebnis, that a guest's second wish
 * replaces the first in its place, and the order in which naechster hands out songs.
 */
package io.github.galvoto.schuetzenfest.festabend;

import static io.github.galvoto.schuetzenfest.festabend.Wunschliste.Ergebnis.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class WunschlisteTest {
	/**
	 * JUnit makes a new test instance per method, so each test starts with an empty list.
	 */
	final Wunschliste liste = new Wunschliste();

	static UUID id(int n) {
		return new UUID(0, n);
	}

	@Test
	void ungueltigesWirdAbgelehnt() {
		// Song 5 is out of range when the song count is 5, as is -1; a song equal to the fourth
		// argument is the one playing.
		assertEquals(UNGUELTIG, liste.wuenschen(5, id(1), "a", -1, 5));
		assertEquals(UNGUELTIG, liste.wuenschen(-1, id(1), "a", -1, 5));
		assertEquals(LAEUFT_GERADE, liste.wuenschen(2, id(1), "a", 2, 5));
		assertEquals(OK, liste.wuenschen(1, id(1), "a", 2, 5));
		assertEquals(SCHON_GEWUENSCHT, liste.wuenschen(1, id(2), "b", 2, 5));
	}

	@Test
	void eigenerWunschWirdErsetzt() {
		// Ids 0 to 4 wish songs 2 to 6, which fills the list so the new id 9 gets VOLL.
		for (int i = 0; i < 5; i++) {
			liste.wuenschen(i + 2, id(i), "s", -1, 9);
		}
		assertEquals(VOLL, liste.wuenschen(0, id(9), "x", -1, 9));
		// Id 0 replaces its song 2 with 8 but keeps first place; after id 1 withdraws song 3 the
		// queue is 8, 4, 5, 6.
		assertEquals(ERSETZT, liste.wuenschen(8, id(0), "s", -1, 9));
		assertTrue(liste.zurueckziehen(id(1)));
		assertEquals(8, liste.naechster(9).orElseThrow().lied());
		assertEquals(4, liste.naechster(9).orElseThrow().lied());
		// With a song count of 6, the queued song 6 is out of range, so after 5 nothing is handed
		// out.
		assertEquals(5, liste.naechster(6).orElseThrow().lied());
		assertTrue(liste.naechster(6).isEmpty(), "Lied 6 gibt es nicht mehr");
	}
}
