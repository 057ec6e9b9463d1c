package io.github.galvoto.schuetzenfest.taxi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The taxi's jobs through the console: the taxi stand and the ride home to the bed. */
class TaxiJobTest {
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void ohneBettKommtKeinTaxi() throws Exception {
		hat(Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:taxistand", "slot 8", "use 2 64 0"),
				"[Leiste] Du hast kein Bett, wo soll's denn hingehen?");
	}

	@Test
	void taxiFaehrtDenGastNachHause() throws Exception {
		// the taxi stops north of the stand, facing east, where the bed is
		List<String> aus = Konsole.sitzung(false, "/setblock 40 64 -2 minecraft:red_bed", "slot 8", "use 40 64 -2",
				"/setblock 2 64 0 schuetzenfest:taxistand", "use 2 64 0", "tick 200", "use @3", "tick 400", "entities");
		hat(aus, "[Leiste] Taxi bestellt.", "[Leiste] Eingestiegen. Ab nach Hause!", "[Leiste] Zu Hause! Schlaf gut!",
				"[Entity] @1 minecraft:player \"Spieler\" bei 39.5 64.0 -1.5");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Ton] schuetzenfest:taxi.hupe ")), String.join("\n", aus));
	}
}
