/*
 * Checks sitting on furniture through Konsole: using a bench or chair spawns a seat entity at the
 * block's centre, 64.6 high, with the player on it, while sneaking prevents sitting and, once
 * seated, stands the player up and the seat disappears.
 */
package io.github.galvoto.schuetzenfest.sitzen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class SitzenJobTest {

	@Test
	void aufDieBierbankSetzen() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:bierbank", "slot 5", "use 2 64 0", "entities");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Entity] @3 schuetzenfest:sitz \"Sitz\" bei 2.5 64.6 0.5"), alles);
		assertTrue(aus.contains("[Entity] @1 minecraft:player \"Spieler\" bei 2.5 64.6 0.5"), alles);
	}

	@Test
	void vomStuhlAufstehen() throws Exception {
		// geschlichen setzt man sich nicht; aufstehen durch Schleichen, der Sitz räumt sich ab
		List<String> aus = Konsole.sitzung(false, "/setblock 4 64 0 schuetzenfest:stuhl", "slot 5", "keys sneak", "use 4 64 0", "keys",
				"use 4 64 0", "tick 1", "keys sneak", "tick 2", "entities");
		String alles = String.join("\n", aus);
		// The sneaking use passes on both sides; only the second, unsneaked use seats the player.
		assertTrue(aus.contains("[Host] use 4 64 0: Client PASS, Server PASS"), alles);
		assertTrue(aus.contains("[Host] use 4 64 0: Client SUCCESS, Server SUCCESS"), alles);
		// Standing up leaves the player on top of the chair at y 65.0.
		assertTrue(aus.contains("[Entity] @1 minecraft:player \"Spieler\" bei 4.5 65.0 0.5"), alles);
		assertTrue(aus.stream().noneMatch(z -> z.contains("schuetzenfest:sitz")), alles);
	}
}
