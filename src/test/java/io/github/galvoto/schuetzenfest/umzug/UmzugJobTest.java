package io.github.galvoto.schuetzenfest.umzug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The parade's jobs through the console: the march waiting until nine, the village's coach (its seats and decoration). */
class UmzugJobTest {
	@Test
	void umzugVorNeunWartetMitAnsage() throws Exception {
		// asked for at 7:00, the march waits until 9:00 and only then tries to start (there is no route here)
		List<String> aus = Konsole.sitzung(false, "/time set 1000", "/schuetzenfest start umzug", "tick 100", "/time set 2990", "tick 60");
		String alles = String.join("\n", aus);
		int ansage = aus.indexOf("[Chat] Um neun Uhr ist Umzug!"), neun = aus.indexOf("> /time set 2990");
		assertTrue(ansage >= 0 && ansage < neun, alles);
		assertTrue(aus.indexOf("[Chat] Der Umzug kann nicht starten: Es gibt keine Route.") > neun, alles);
	}

	/** The coach as the village's own (@9), where a player meets it: converted village, a route from 0 63 10 to 30 63 10, the fest
	 * brought forward; from tick 100 the coach waits at the route start to be decorated. */
	private static final String[] AN_DER_KUTSCHE = {"/schuetzendorf umwandeln", "/give schuetzenfest:routenstab", "slot 1", "use 0 63 10", "tick 5",
			"use 30 63 10", "/schuetzendorf vorziehen", "tick 100"};
	private static final String KUTSCHE = "[Entity] @9 schuetzenfest:koenigskutsche \"Königskutsche\" bei 0.5 64.0 10.5";

	/** Runs the given lines at the waiting coach, then 40 ticks (the coach must still be there), then {@code entities}. */
	private static List<String> anDerKutsche(String... zeilen) throws Exception {
		List<String> alle = new ArrayList<>(List.of(AN_DER_KUTSCHE));
		alle.addAll(List.of(zeilen));
		alle.addAll(List.of("tick 40", "entities"));
		List<String> aus = Konsole.sitzung(false, alle.toArray(String[]::new));
		assertTrue(aus.contains(KUTSCHE), String.join("\n", aus));
		return aus;
	}

	@Test
	void spielerSteigtInDieKoenigskutsche() throws Exception {
		List<String> aus = anDerKutsche("slot 8", "use @9", "use @9");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Host] use @9: Server SUCCESS"), alles);
		// seated: a second click does nothing, and the player still sits on the coach, off the ground
		assertTrue(aus.contains("[Host] use @9: Server PASS"), alles);
		assertTrue(aus.contains("[Entity] @1 minecraft:player \"Spieler\" bei 1.1 65.2 10.1"), alles);
	}

	@Test
	void koenigSitztAufSeinemPlatz() throws Exception {
		List<String> aus = anDerKutsche("/schuetzenfest koenig Spieler", "slot 8", "use @9");
		// the king's seat, not the first seat of the boarding order (1.1 65.2 10.1)
		assertTrue(aus.contains("[Entity] @1 minecraft:player \"Spieler\" bei -0.5 65.2 10.9"), String.join("\n", aus));
	}

	@Test
	void farbstoffSchmuecktDieKutsche() throws Exception {
		List<String> aus = anDerKutsche("/give minecraft:red_dye 20", "slot 3", "use @9", "use @9", "inv");
		// each click takes one dye for flowers or ribbons, and nobody boards
		assertTrue(aus.contains("[Inventar] 3*: 18 minecraft:red_dye \"item.minecraft.red_dye\""), String.join("\n", aus));
		assertTrue(aus.contains("[Entity] @1 minecraft:player \"Spieler\" bei 0.5 64.0 0.5"), String.join("\n", aus));
	}
}
