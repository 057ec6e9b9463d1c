package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void bootsAndAnswersTheConsole() throws Exception {
		List<String> aus = Konsole.sitzung(false, "tick", "look 0 63 0", "inv", "entities", "quit", "tick");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Host] Integrierter Server gestartet"), alles);
		assertTrue(aus.contains("[Host] 1 Ticks, Spielzeit 1, Tageszeit 1"), alles);
		assertTrue(aus.contains("[Block] 0 63 0: Block{minecraft:grass_block}"), alles);
		assertTrue(aus.contains("[Inventar] gewählt: 0"), alles);
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Entity\\] @\\d+ minecraft:player \"Spieler\" bei 0\\.5 64\\.0 0\\.5")), alles);
		// quit ends the session: the tick after it is not run
		assertEquals("[Host] Ende", aus.get(aus.size() - 1), alles);
		assertEquals(1, aus.stream().filter(z -> z.startsWith("> tick")).count(), alles);
	}

	@Test
	void dedicatedServerRefusesAClientWithoutTheMod() throws Exception {
		List<String> aus = Konsole.sitzung(true, "inv");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Getrennt] ") && z.contains("Server: 1.0.0")), alles);
		assertTrue(aus.contains("[Host] kein Spieler im Spiel"), alles);
	}
}
