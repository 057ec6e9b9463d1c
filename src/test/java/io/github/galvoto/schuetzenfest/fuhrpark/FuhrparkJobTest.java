package io.github.galvoto.schuetzenfest.fuhrpark;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The vehicle park that comes with the festival setup, and a player pushing and leashing its vehicles. */
class FuhrparkJobTest {
	/** A setup begun by command; after 40 ticks the park stands at 125 64 -70 (the first vehicle is @4, the second @5). */
	private static List<String> mitFuhrpark(String... zeilen) throws Exception {
		List<String> alle = new java.util.ArrayList<>(List.of("/schuetzendorf umwandeln", "/festaufbau jetzt", "tick 40", "/tp 125 64 -73", "slot 5"));
		alle.addAll(List.of(zeilen));
		return Konsole.sitzung(false, alle.toArray(String[]::new));
	}

	private static void passt(List<String> aus, String... muster) {
		for (String m : muster) assertTrue(aus.stream().anyMatch(z -> z.matches(m)), m + "\n" + String.join("\n", aus));
	}

	@Test
	void fuhrparkKommtMitDemAufbau() throws Exception {
		passt(mitFuhrpark("entities"), "\\[Chat\\] Der Fuhrpark ist in .* angekommen!",
				"\\[Entity\\] @4 schuetzenfest:fahrzeug \"Fahrzeug\" bei 125\\.5 64\\.0 -70\\.5",
				"\\[Entity\\] @\\d+ minecraft:villager \"Zeltbauer\" bei .*", "\\[Entity\\] @\\d+ minecraft:villager \"Schausteller\" bei .*");
	}

	@Test
	void spielerSchiebtEinFahrzeug() throws Exception {
		// the player looks south: the vehicle moves towards +z
		passt(mitFuhrpark("use @4", "entities"), "\\[Ton\\] minecraft:piston_extend bei .*",
				"\\[Entity\\] @4 schuetzenfest:fahrzeug \"Fahrzeug\" bei 125\\.5 64\\.0 -6[89]\\.5");
	}

	@Test
	void leineAnUndAb() throws Exception {
		passt(mitFuhrpark("/give minecraft:lead", "slot 1", "use @5", "slot 5", "use @5", "inv"),
				"\\[Leiste\\] Leine dran\\.", "\\[Leiste\\] Leine ab\\.", "\\[Inventar\\] 1: 1 minecraft:lead .*");
	}
}
