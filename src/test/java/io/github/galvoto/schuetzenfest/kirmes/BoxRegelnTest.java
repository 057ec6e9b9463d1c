/*
 * Checks BoxRegeln's punch score, its display segments, the win threshold and the named levels.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.BoxRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BoxRegelnTest {

	@Test
	void punkteBegrenzt() {
		assertEquals(330, punkte(false, false, 0, false, 0));
		// The terms add up: 330 base, 150 and 200 for the two flags, 120 per count (2 gives 240)
		// and the last argument; with enough input the total is capped at 999.
		assertEquals(330 + 150 + 200 + 240 + 30, punkte(true, true, 2, false, 30));
		assertEquals(999, punkte(true, true, 5, false, 240));
		assertEquals(80, punkte(false, false, 0, true, 0));
		// The count term stops at 600, and a negative last argument adds nothing.
		assertEquals(330 + 600, punkte(false, false, 9, false, -5));
		// The last argument counts for at most 240.
		assertEquals(330 + 240, punkte(false, false, 0, false, 1000));
	}

	@Test
	void segmenteJeAngefangeneHundertUndGewinnAb850() {
		assertEquals(0, segmente(0));
		// Each started hundred lights a segment, so 101 already needs 2.
		assertEquals(2, segmente(101));
		assertEquals(10, segmente(999));
		assertTrue(gewinnt(850));
		assertFalse(gewinnt(849));
		assertEquals(BoxRegeln.Stufe.MITTELGEWICHT, BoxRegeln.Stufe.von(699));
		assertEquals(BoxRegeln.Stufe.CHAMPION, BoxRegeln.Stufe.von(850));
	}
}
