/*
 * Starts a dedicated server session and checks that the client it starts with is disconnected, so
 * no player is in the game.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void dedicatedServerRefusesAClientWithoutTheMod() throws Exception {
		List<String> aus = Konsole.sitzung(true, "inv");
		String alles = String.join("\n", aus);
		// The disconnect message reports the server's version, 1.0.0.
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Getrennt] ") && z.contains("Server: 1.0.0")), alles);
		assertTrue(aus.contains("[Host] kein Spieler im Spiel"), alles);
	}
}
