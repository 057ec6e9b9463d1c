/*
 * Chains calls on Rausch values, starting from the sober constant. getrunken adds a drink,
 * ausnuechtern takes beers away per elapsed interval, katerFaellig tells when the hangover is due,
 * and darfKotzen depends on the count and a pause after gekotzt.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import static io.github.galvoto.schuetzenfest.festplatz.Rausch.NUECHTERN;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RauschTest {

	@Test
	void trinkenUndKater() {
		// Drinking with false returns the very same sober instance.
		assertSame(NUECHTERN, NUECHTERN.getrunken(false, 10, 1));
		Rausch r = NUECHTERN.getrunken(true, 10, 1).getrunken(true, 20, 2);
		// After two drinks the peak is 2. katerFaellig is false at 2 and true at 3, and after
		// nachKater it is false even at 5.
		assertEquals(2, r.spitze());
		assertFalse(r.katerFaellig(2));
		assertTrue(r.katerFaellig(3));
		assertFalse(r.nachKater().katerFaellig(5));
	}

	@Test
	void ausnuechtern() {
		Rausch r = NUECHTERN.getrunken(true, 0, 1).getrunken(true, 0, 1);
		// At 3600 per beer, two beers stay two at 3599 and drop to one at 3600, while the peak
		// stays 2. The last beer goes at 7200, and the count stays 0 after that.
		assertEquals(2, r.ausnuechtern(3599, 3600).biere());
		r = r.ausnuechtern(3600, 3600);
		assertEquals(1, r.biere());
		assertEquals(2, r.spitze());
		assertEquals(1, r.ausnuechtern(7199, 3600).biere());
		assertEquals(0, r.ausnuechtern(7200, 3600).ausnuechtern(99999, 3600).biere());
	}

	@Test
	void kotzenErstSehrBesoffen() {
		// A count of 14 may not vomit, 15 may. After gekotzt(1000, 800) it is allowed again only
		// from 1800, which is 1000 plus 800.
		assertFalse(new Rausch(14, 14, 0, 0, 0, 0, false).darfKotzen(100));
		Rausch r = new Rausch(15, 15, 0, 0, 0, 0, false).gekotzt(1000, 800);
		assertFalse(r.darfKotzen(1799));
		assertTrue(r.darfKotzen(1800));
	}
}
