/*
 * Checks the serving rules without a game: tally strings, the time after which a guest has left,
 * the glass price floor, who is served next from a queue, and a field path around a wall.
 */
package io.github.galvoto.schuetzenfest.bedienung;

import static io.github.galvoto.schuetzenfest.bedienung.BedienungsRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import io.github.galvoto.schuetzenfest.bedienung.BedienungsRegeln.Feld;
import io.github.galvoto.schuetzenfest.bedienung.BedienungsRegeln.Wartender;
import org.junit.jupiter.api.Test;

class BedienungsRegelnTest {

	@Test
	void strichlisteUndFrist() {
		assertEquals("–", striche(0));
		assertEquals("IIII/", striche(5));
		// Twelve gives two closed groups of five and a remainder of two, joined by spaces.
		assertEquals("IIII/ IIII/ II", striche(12));
		assertEquals("III", striche(3));
		assertFalse(abgehauen(100, 159));
		// The cut is at a difference of exactly 60, so 159 still waits and 160 has gone.
		assertTrue(abgehauen(100, 160));
		assertEquals(0, glaspreis(-2));
	}

	@Test
	void stammtischZuerst() {
		// Only entries flagged true compete, and the lower number wins among them: c with 5 beats
		// b with 9, while d with 0 is passed over.
		assertEquals("c", naechster(List.of(new Wartender<>("a", false, 1),
				new Wartender<>("b", true, 9), new Wartender<>("c", true, 5), new Wartender<>("d", false, 0))));
		// On a tie, the earlier entry in the list is chosen.
		assertEquals("a", naechster(List.of(new Wartender<>("a", false, 3), new Wartender<>("b", false, 3))));
		assertNull(naechster(List.<Wartender<String>>of()));
	}

	@Test
	void wegUmDieWand() {
		// The wall covers x 1 for every z above -2, so x 1 can only be crossed at z -2 or lower.
		BedienungsRegeln.Begehbar frei = f -> !(f.x() == 1 && f.z() > -2);
		var weg = weg(new Feld(0, 0), frei, f -> f.equals(new Feld(2, 0)), 100);
		// Traced: (0,-1), (0,-2), (1,-2), (2,-2), (2,-1), (2,0), which is six fields without the
		// start, the third being the gap.
		assertEquals(6, weg.size());
		assertEquals(new Feld(1, -2), weg.get(2));
		// A start that is already a goal gives an empty list, not null.
		assertEquals(List.of(), weg(new Feld(0, 0), frei, f -> true, 100));
		assertNull(weg(new Feld(0, 0), f -> f.x() < 1, f -> f.x() == 2, 50));
	}
}
