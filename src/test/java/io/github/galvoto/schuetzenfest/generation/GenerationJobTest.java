package io.github.galvoto.schuetzenfest.generation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The generations' jobs through the console: the former kings' title with two players. */
class GenerationJobTest {
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void altkoenigTraegtDenTitelBisErWiederKoenigIst() throws Exception {
		// the former kings' team is matched on ticks 5, 45, 85, …; the title shows in front of the name
		List<String> aus = Konsole.sitzung(false, "join Gast", "/schuetzenfest koenig Spieler", "/schuetzenfest koenig Gast", "tick 45",
				"as Gast /schuetzenfest hofstaat gefolge Spieler", "/schuetzenfest koenig Spieler", "tick 40", "/schuetzenfest hofstaat koenigin Gast");
		hat(aus, "[Gast] [Chat] Altkönig Spieler ist als Gefolge eingeladen.", "[Chat] Altkönig Spieler ist zum Schützenkönig gekrönt!",
				"[Chat] Altkönig Gast ist als Königin eingeladen.");
	}
}
