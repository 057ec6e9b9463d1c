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
		// on the host's clock: at 40 a 100 ms tick falls 75 ms behind, so in the 27th tick the next tick's time is 2025 ms
		// past and is dropped, and the 3 ticks after leave 225 ms; at 20 a 100 ms tick falls 50 ms behind, and 2.5 s stay
		List<String> aus = Konsole.sitzung(false, "/tick rate 40", "run 3 100", "/tick rate 20", "run 5 100", "/tick rate 0.5");
		passt(aus, "\\[Host\\] run 3 s: 30 Ticks .*, Tickrate 40\\.0, Plan 1-mal vorgesetzt \\(2025 ms verworfen\\), Rückstand 225 ms.*");
		passt(aus, "\\[Host\\] run 5 s: 50 Ticks .*, Tickrate 20\\.0, Plan 0-mal vorgesetzt \\(0 ms verworfen\\), Rückstand 2500 ms.*");
		passt(aus, "\\[Chat\\] The tick rate must be between 1 and 10000, found 0\\.5");
	}
}
