/*
 * Runs console sessions through Konsole. Each session places a club table, sets two loose path
 * blocks at 40 63 40 and 41 63 40, and calls the road roller command, then checks the printed
 * lines.
 */
package io.github.galvoto.schuetzenfest.wegebau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Die Straßenwalze: zwei lose Wegfelder im Dorf sind Krümel, die sie stutzt. */
class WegebauJobTest {
	private static List<String> mitKruemeln(String... zeilen) throws Exception {
		// The setup lines go first, followed by each test's own lines.
		return Konsole.sitzung(false, Stream.concat(Stream.of("/give schuetzenfest:vereinstisch", "slot 1", "place 2 64 0",
				"/setblock 40 63 40 minecraft:dirt_path", "/setblock 41 63 40 minecraft:dirt_path", "/schuetzendorf walze"),
				Stream.of(zeilen)).toArray(String[]::new));
	}

	private static void passt(List<String> aus, String muster) {
		// Passes if any printed line matches the whole regular expression.
		assertTrue(aus.stream().anyMatch(z -> z.matches(muster)), muster + " fehlt in:\n" + String.join("\n", aus));
	}

	@Test
	void walzeMeldetOffeneAuftraegeUndRuecktAn() throws Exception {
		List<String> aus = mitKruemeln("tick 100", "entities");
		passt(aus, "\\[Chat\\] In .+ sind noch 2 Walzaufträge offen\\.");
		passt(aus, "\\[Chat\\] Die Straßenbauer sind da!");
		// Exactly two entity lines name a Straßenbauer.
		assertEquals(2, aus.stream().filter(z -> z.contains("\"Straßenbauer\"")).count(), String.join("\n", aus));
	}

	@Test
	void walzeSofortStutztDieKruemel() throws Exception {
		List<String> aus = mitKruemeln("/schuetzendorf walze sofort", "look 40 63 40");
		passt(aus, "\\[Chat\\] 2 Walzaufträge sofort erledigt\\.");
		// After the immediate run, the path block at 40 63 40 has become grass.
		passt(aus, "\\[Block\\] 40 63 40: Block\\{minecraft:grass_block}");
	}
}
