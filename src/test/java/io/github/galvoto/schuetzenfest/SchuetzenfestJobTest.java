package io.github.galvoto.schuetzenfest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The root package's jobs through the console: the tick catch-up while the server runs in real time. */
class SchuetzenfestJobTest {
	private static void passt(List<String> aus, String muster) {
		assertTrue(aus.stream().anyMatch(z -> z.matches(muster)), muster + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void tickaufholenVerwirftDenRueckstandNurBeiErhoehterRate() throws Exception {
		// a village keeps the server below 10000 ticks a second (about 6000 on an idle machine here), so in 15 s the backlog
		// passes 2 s and is dropped; at 20 nothing is touched
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tick rate 10000", "run 15", "/tick rate 20", "run 2", "/tick rate 0.5");
		passt(aus, "\\[Host\\] run 15 s: \\d+ Ticks .*, Tickrate 10000\\.0, Plan [1-9]\\d*-mal vorgesetzt \\([1-9]\\d+ ms verworfen\\).*");
		passt(aus, "\\[Host\\] run 2 s: 4[01] Ticks .*, Tickrate 20\\.0, Plan 0-mal vorgesetzt \\(0 ms verworfen\\).*");
		passt(aus, "\\[Chat\\] The tick rate must be between 1 and 10000, found 0\\.5");
	}
}
