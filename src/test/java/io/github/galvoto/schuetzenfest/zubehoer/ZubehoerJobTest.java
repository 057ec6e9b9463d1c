package io.github.galvoto.schuetzenfest.zubehoer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Worn clothing through the console: the trinket slots from the mod's data, the rules asked on equipping and run every tick. */
class ZubehoerJobTest {
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void getrageneKleidungFolgtIhrenRegeln() throws Exception {
		hat(Konsole.sitzung(false, "/give schuetzenfest:orden_festorden", "slot 1", "trinket",
				"/schuetzenfest koenig Spieler", "inv", "slot 2", "trinket",
				"/give schuetzenfest:uniform_jacke", "trinket", "tick", "inv",
				"slot 5", "trinket chest/koenigskette", "tooltip", "trinket",
				"join Gast", "/schuetzenfest koenig Gast", "tick 2"),
				// only an awarded medal goes on
				"[Host] trinket: Festorden darf nicht an chest/ordensspange angelegt werden",
				"[Host] trinket: Königsschuss-Orden an chest/ordensspange 0 angelegt",
				"[Getragen] chest/koenigskette 0: 1 schuetzenfest:koenigskette \"Königskette\"",
				// put on before any tick, dyed while worn
				"[Getragen] chest/uniform_jacke 0: 1 schuetzenfest:uniform_jacke \"Uniformjacke\" gefärbt #2E6B3A",
				"[Host] trinket: Königskette von chest/koenigskette 0 in die Hand", "[Tooltip] 1: Spieler",
				// the old king's term ends: the chain comes off with the mod's message
				"[Chat] Die Königskette ist an den neuen König übergegangen.");
	}

	@Test
	void getrageneKetteUndOrdenBleibenUeberDenNeustart() throws Exception {
		Path ordner = Files.createTempDirectory("spiel");
		Konsole.sitzung(ordner, List.of(), "/schuetzenfest koenig Spieler", "slot 1", "trinket");
		hat(Konsole.sitzung(ordner, List.of(), "tick", "inv", "trinket chest/koenigskette", "tooltip"),
				"[Getragen] chest/koenigskette 0: 1 schuetzenfest:koenigskette \"Königskette\"",
				"[Getragen] chest/ordensspange 0: 1 schuetzenfest:orden_koenigsschuss \"Königsschuss-Orden\"", "[Tooltip] 1: Spieler");
	}

	@Test
	void ketteDesDorfkoenigsBleibtUeberDenNeustart() throws Exception {
		// the village shooters shoot the fair ground's bird down; the villager who fells the body is crowned and wears the chain
		Path ordner = Files.createTempDirectory("spiel");
		List<String> aus = Konsole.sitzung(ordner, List.of(), "/schuetzendorf umwandeln", "/schuetzendorf vorziehen", "tick 600",
				"/schuetzenfest phase koenigsschiessen", "tick 20000");
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] .+ hat den Vogel abgeschossen und ist neuer Schützenkönig!")), String.join("\n", aus));
		Konsole.sitzung(ordner, List.of(), "tick");
		assertTrue(Files.readString(ordner.resolve("world/level.json")).contains("\"chest/koenigskette\""), "die Kette fehlt nach dem Neustart");
	}
}
