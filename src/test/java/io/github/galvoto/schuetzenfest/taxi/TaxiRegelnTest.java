/*
 * Checks the taxi's number rules: anfahrt clamps -5 to 0 and 999 to 14, losfahren gives 1.0 or
 * 8.0, bodenNah holds from -10 to 2, and lohntSich rejects 16, 17.
 */
package io.github.galvoto.schuetzenfest.taxi;

import static io.github.galvoto.schuetzenfest.taxi.TaxiRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TaxiRegelnTest {

	@Test
	void anfahrtUndLosfahren() {
		assertEquals(0, anfahrt(-5));
		assertEquals(10.5, anfahrt(30), 1e-9);
		assertEquals(14, anfahrt(999), 1e-9);
		assertEquals(1.0, losfahren(10, 20), 1e-9);
		assertEquals(8.0, losfahren(30, 20), 1e-9);
	}

	@Test
	void hoeheUndMindestentfernung() {
		assertTrue(bodenNah(-10));
		assertFalse(bodenNah(-11));
		assertTrue(bodenNah(2));
		assertFalse(bodenNah(3));
		assertTrue(lohntSich(0, -24));
		assertFalse(lohntSich(16, 17));
	}
}
