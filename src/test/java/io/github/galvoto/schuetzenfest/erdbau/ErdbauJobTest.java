/*
 * Console sessions that convert the village and build a 27-block stone pillar at x −2, z 40, from
 * y 64 to y 90. They then plan the earthworks and run each test's own lines. The output lines are
 * then matched against regular expressions.
 */
package io.github.galvoto.schuetzenfest.erdbau;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Die Erdarbeiten am Schützendorf: ein Steinpfeiler neben dem Hotel ragt über die Böschung. */
class ErdbauJobTest {
	private static List<String> mitHang(String... zeilen) throws Exception {
		// The four streams are flattened in order. The pillar therefore stands before the
		// earthworks are planned, and the test's own lines always run last.
		return Konsole.sitzung(false, Stream.of(Stream.of("/schuetzendorf umwandeln"),
				IntStream.rangeClosed(64, 90).mapToObj(y -> "/setblock -2 " + y + " 40 minecraft:stone"),
				Stream.of("/schuetzendorf erdarbeiten"), Stream.of(zeilen)).flatMap(s -> s).toArray(String[]::new));
	}

	private static void passt(List<String> aus, String muster) {
		// String.matches must match the whole line, so each pattern has to spell out the complete
		// output line.
		assertTrue(aus.stream().anyMatch(z -> z.matches(muster)), muster + " fehlt in:\n" + String.join("\n", aus));
	}

	@Test
	void erdarbeitenRufenBaggerUndBauarbeiter() throws Exception {
		List<String> aus = mitHang("/tp 50 64 10", "tick 60", "entities");
		passt(aus, "\\[Chat\\] In .+ sind Erdarbeiten geplant\\.");
		passt(aus, "\\[Chat\\] Die Bauarbeiter rücken an!");
		passt(aus, "\\[Entity\\] @\\d+ schuetzenfest:fahrzeug .*");
	}

	@Test
	void erdarbeitenSofortTragenDenHangAb() throws Exception {
		List<String> aus = mitHang("/schuetzendorf erdarbeiten sofort", "look -2 85 40");
		passt(aus, "\\[Chat\\] Alle Erdarbeiten sofort erledigt\\.");
		passt(aus, "\\[Block\\] -2 85 40: Block\\{minecraft:air}");
	}
}
