package io.github.galvoto.schuetzenfest.umzug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The parade's jobs through the console: the march waiting until nine, the king's coach (its seats and decoration). */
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

	@Test
	void spielerSteigtInDieKoenigskutsche() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/summon schuetzenfest:koenigskutsche 3 64 3", "slot 8", "use @3", "use @3", "entities");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Host] use @3: Server SUCCESS"), alles);
		// seated: a second click does nothing, and the player sits on the coach, off the ground
		assertTrue(aus.contains("[Host] use @3: Server PASS"), alles);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Entity] @1 minecraft:player \"Spieler\" bei ") && !z.endsWith(" bei 0.5 64.0 0.5") && z.contains(" 65.")), alles);
	}

	@Test
	void koenigSitztAufSeinemPlatz() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest koenig Spieler", "/summon schuetzenfest:koenigskutsche 3 64 3", "slot 8", "use @3", "entities");
		// the king's seat, not the first seat of the boarding order (3.9 65.2 4.1)
		assertTrue(aus.contains("[Entity] @1 minecraft:player \"Spieler\" bei 3.1 65.2 2.5"), String.join("\n", aus));
	}

	@Test
	void farbstoffSchmuecktDieKutsche() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/summon schuetzenfest:koenigskutsche 3 64 3", "/give minecraft:red_dye 20", "slot 1", "use @3", "use @3", "inv", "entities");
		// each click takes one dye for flowers or ribbons, and nobody boards
		assertTrue(aus.contains("[Inventar] 1*: 18 minecraft:red_dye \"item.minecraft.red_dye\""), String.join("\n", aus));
		assertTrue(aus.contains("[Entity] @1 minecraft:player \"Spieler\" bei 0.5 64.0 0.5"), String.join("\n", aus));
	}
}
