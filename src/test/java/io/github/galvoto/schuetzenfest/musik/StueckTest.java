/*
 * Checks Stueck: its notes are kept sorted by position, note positions map to ticks rounded down,
 * and Stueck.aus builds a piece from one notation line per voice.
 */
package io.github.galvoto.schuetzenfest.musik;

import static io.github.galvoto.schuetzenfest.musik.Stimme.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StueckTest {

	@Test
	void notenSortiertUndAbgerundet() {
		Note spaet = new Note(3, TUBA, 0, false), frueh = new Note(1, HORN, 0, false);
		// The notes are given late-first and come back early-first.
		var stueck = new Stueck("t", 5, 4, List.of(spaet, frueh));
		assertEquals(List.of(frueh, spaet), stueck.noten());
		assertEquals(10, stueck.dauerTicks());
		// Ticks are rounded down: the note at position 3 is found in tick 7 and not in tick 8, and
		// the whole piece lasts 10 ticks.
		assertEquals(List.of(spaet), stueck.notenImTick(7));
		assertTrue(stueck.notenImTick(8).isEmpty());
	}

	@Test
	void ungueltigesWirdAbgelehnt() {
		// Two words per line give length 4; the cymbal's x at the second eighth sorts after the
		// tuba note at 0. A tuba line one word shorter than the cymbal line is rejected.
		var s = Stueck.aus("m", 4, Map.of(TUBA, "fis3 -", BECKEN, "- x"));
		assertEquals(4, s.laenge());
		assertEquals(BECKEN, s.noten().get(1).stimme());
		assertThrows(IllegalArgumentException.class, () -> Stueck.aus("m", 4, Map.of(TUBA, "fis3", BECKEN, "- x")));
	}
}
