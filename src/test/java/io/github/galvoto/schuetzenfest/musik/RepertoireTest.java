/*
 * Checks Repertoire: naechstes cycles through the pieces and wraps from TUSCH back to
 * FESTWIESENMARSCH, and vonId looks a piece up by id.
 */
package io.github.galvoto.schuetzenfest.musik;

import static io.github.galvoto.schuetzenfest.musik.Repertoire.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class RepertoireTest {

	@Test
	void naechstesReihum() {
		assertSame(TROMMELMARSCH, naechstes(FESTWIESENMARSCH));
		assertSame(FESTWIESENMARSCH, naechstes(TUSCH));
		// A piece that is not in the list restarts the cycle instead of failing.
		assertSame(FESTWIESENMARSCH, naechstes(new Stueck("x", 2, 0, List.of())));
		assertSame(TUSCH, vonId(TUSCH.id()).orElseThrow());
		// An unknown id gives an empty Optional, not an exception.
		assertTrue(vonId("gibtsnicht").isEmpty());
	}
}
