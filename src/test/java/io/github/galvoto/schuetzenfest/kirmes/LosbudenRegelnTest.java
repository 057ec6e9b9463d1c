/*
 * Checks LosbudenRegeln's prize draw for each roll.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.LosbudenRegeln.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.galvoto.schuetzenfest.kirmes.LosbudenRegeln.Gewinn;
import org.junit.jupiter.api.Test;

class LosbudenRegelnTest {

	@Test
	void wurfNachAnteil() {
		// Rolls up to 47 are blanks, 48 to 75 roses, and 76 starts the tokens; 89 gives sparkling
		// wine, 97 and 500 the teddy, and -5 a blank.
		assertEquals(Gewinn.NIETE, ziehen(47));
		assertEquals(Gewinn.ROSE, ziehen(48));
		assertEquals(Gewinn.ROSE, ziehen(75));
		assertEquals(Gewinn.WERTMARKEN, ziehen(76));
		assertEquals(Gewinn.ERDBEERSEKT, ziehen(89));
		assertEquals(Gewinn.PLUESCHTEDDY, ziehen(97));
		assertEquals(Gewinn.PLUESCHTEDDY, ziehen(500));
		assertEquals(Gewinn.NIETE, ziehen(-5));
	}
}
