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
}
