/*
 * Unit checks for the Festzustand transitions: starting, the next step, ending, jumping to a phase
 * or a day, pausing and resuming, and mapping old phase names to step numbers.
 */
package io.github.galvoto.schuetzenfest.fest;

import static io.github.galvoto.schuetzenfest.fest.FestPhase.UMZUG;
import static io.github.galvoto.schuetzenfest.fest.Festzustand.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FestzustandTest {
	/**
	 * The third component is fixed at 1, so equality compares only status and step.
	 */
	static Festzustand z(Festzustand.Status s, int schritt) {
		return new Festzustand(s, schritt, 1);
	}

	@Test
	void startenWeiterEnde() {
		assertEquals(z(LAEUFT, 0), Festzustand.ANFANG.starten().orElseThrow());
		assertTrue(z(LAEUFT, 0).starten().isEmpty());
		assertTrue(Festzustand.ANFANG.weiter().isEmpty());
		assertEquals(z(INAKTIV, 17), z(LAEUFT, 99).weiter().orElseThrow());
		// A negative step is already raised to 0 when the state is built.
		assertEquals(0, z(LAEUFT, -4).schritt());
		assertTrue(Festzustand.ANFANG.beenden().isEmpty());
	}

	@Test
	void springenMitUmbruch() {
		// Jumping to UMZUG moves forward to its next step and wraps around. From step 10 it lands
		// on 14; from step 15 it wraps to 3.
		assertEquals(3, z(LAEUFT, 15).springen(UMZUG).orElseThrow().schritt());
		assertEquals(14, z(LAEUFT, 10).springen(UMZUG).orElseThrow().schritt());
		assertEquals(z(LAEUFT, 6), Festzustand.ANFANG.springenZuTag(2).orElseThrow());
		assertTrue(z(LAEUFT, 15).springenZuTag(5).isEmpty());
		assertTrue(z(LAEUFT, 0).springenZuTag(1).isEmpty());
		assertEquals(z(LAEUFT, 0), z(PAUSIERT, 0).springenZuTag(1).orElseThrow());
		assertEquals(3, Festzustand.schrittAusAlterPhase("umzug"));
		assertEquals(8, Festzustand.schrittAusAlterPhase("vogelschuss"));
		assertEquals(0, Festzustand.schrittAusAlterPhase("quatsch"));
	}

	@Test
	void pauseHaeltDiePhaseAn() {
		var p = z(LAEUFT, 3).pausieren().orElseThrow();
		assertTrue(p.aktiv());
		assertFalse(p.laeuft(UMZUG));
		assertTrue(p.pausieren().isEmpty());
		assertTrue(p.fortsetzen().orElseThrow().laeuft(UMZUG));
	}
}
