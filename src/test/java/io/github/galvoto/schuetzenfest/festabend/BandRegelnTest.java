/*
 * Unit checks for BandRegeln: when the band plays, the counters for songs, lyric lines and dance
 * figures, and which microphone gets which role.
 */
package io.github.galvoto.schuetzenfest.festabend;

import static io.github.galvoto.schuetzenfest.festabend.BandRegeln.*;
import static io.github.galvoto.schuetzenfest.festabend.Bandrolle.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BandRegelnTest {

	@Test
	void bandSpieltGebuchtAbendsOderAnBandtagen() {
		assertTrue(bandSpielt(false, 1, false, false, true));
		assertTrue(bandSpielt(true, 1, true, false, false));
		assertTrue(bandSpielt(true, 2, false, true, false));
		assertFalse(bandSpielt(true, 1, false, true, false));
		assertFalse(bandSpielt(false, 3, true, true, false));
	}

	@Test
	void liederZeilenTanzReihum() {
		assertEquals(0, naechstesLied(4));
		assertEquals(0, naechstesLied(-1));
		assertEquals(2, zeile(1400, false));
		assertEquals(11, zeile(1400, true));
		assertEquals(9, zeile(-1, false));
		assertTrue(tanz(0).huepfen());
		assertEquals(180F, tanz(50).drehung());
		// Positions 25 and 105, which are 80 apart, give the same figure.
		assertEquals(tanz(25), tanz(105));
	}

	@Test
	void mikrofoneVonLinksNachRechts() {
		assertEquals(Map.of(GESANG, "a"), mikrofone(List.of(new Mikro<>("a", 5))));
		assertEquals(Map.of(GESANG, "l", WILLI, "r"), mikrofone(List.of(new Mikro<>("r", 1), new Mikro<>("l", -1))));
		// Microphones are ordered by their number, not by their list order. From the left, b, c
		// and d take GITARRE, GESANG and WILLI, and a at −3 gets no role.
		assertEquals(Map.of(GITARRE, "b", GESANG, "c", WILLI, "d"), mikrofone(List.of(new Mikro<>("a", -3),
				new Mikro<>("d", 2), new Mikro<>("c", 0.5), new Mikro<>("b", -1))));
	}
}
