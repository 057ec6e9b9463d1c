/*
 * Checks the note notation: ton reads a note name with octave as semitones from fis3, stimme turns
 * a line of words into one voice's notes, and tonhoehenFaktor gives the playback pitch for a
 * semitone.
 */
package io.github.galvoto.schuetzenfest.musik;

import static io.github.galvoto.schuetzenfest.musik.Notenschrift.*;
import static io.github.galvoto.schuetzenfest.musik.Stimme.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class NotenschriftTest {

	@Test
	void tonInHalbtoenen() {
		// The range runs from fis3 = 0 to fis5 = 24; a capital first letter is accepted, h3 is 5
		// and b3 equals ais3.
		assertEquals(0, ton("fis3"));
		assertEquals(12, ton("Fis4"));
		assertEquals(6, ton("c4"));
		assertEquals(5, ton("h3"));
		assertEquals(ton("b3"), ton("ais3"));
		assertEquals(24, ton("fis5"));
		// Rejected: below fis3 (f3), above fis5 (g5), no octave, an unknown letter and trailing
		// characters.
		for (String falsch : List.of("g5", "f3", "fis", "q4", "a4x")) {
			assertThrows(IllegalArgumentException.class, () -> ton(falsch), falsch);
		}
	}

	@Test
	void jedesWortEinAchtel() {
		// The note's first field counts two per eighth: gis4 is the fourth counted word (eighth 3,
		// so 6), '|' adds nothing, and achtel counts 4. 'X' gives the flagged note; 'r' gives two
		// notes one step apart in the second eighth.
		assertEquals(List.of(new Note(0, TUBA, 12, false), new Note(6, TUBA, 14, false)), stimme(TUBA, " fis4 - | . gis4 "));
		assertEquals(4, achtel("fis4 - | . gis4"));
		assertEquals(List.of(new Note(0, BECKEN, 12, true), new Note(2, BECKEN, 12, false),
				new Note(3, BECKEN, 12, false)), stimme(BECKEN, "X r"));
		// A pitched note inside a BECKEN line is rejected.
		assertThrows(IllegalArgumentException.class, () -> stimme(BECKEN, "x fis4"));
	}

	@Test
	void noteUndTonhoehe() {
		// The two ends of the range, 0 and 24, map to half and double pitch.
		assertEquals(0.5f, Note.tonhoehenFaktor(0), 1e-6);
		assertEquals(2.0f, Note.tonhoehenFaktor(24), 1e-6);
	}
}
