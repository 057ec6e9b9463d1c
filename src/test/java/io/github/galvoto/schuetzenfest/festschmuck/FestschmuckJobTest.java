/*
 * Scripts console sessions that place or use decoration blocks, then reads back block states,
 * action-bar text and the entity list. Two stacked blocks check states taken from their
 * neighbours. The pennant tests span a chain between two fences, then remove it by breaking an
 * anchor or by a hit.
 */
package io.github.galvoto.schuetzenfest.festschmuck;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The decoration's jobs through the console: flag, roof strut, chandelier, dance floor, pennant roll and its chain. */
class FestschmuckJobTest {
	/**
	 * Fails on the first expected line that is missing, listing it above the full output.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	/**
	 * True when any entity line names a kettenspann entity. Tests use it both to see a chain
	 * appear and to see it gone.
	 */
	private static boolean kette(List<String> aus) {
		return aus.stream().anyMatch(z -> z.startsWith("[Entity] ") && z.contains("schuetzenfest:kettenspann"));
	}

	@Test
	void vereinsfahnenStapelnSich() throws Exception {
		// In a stack of two flags, the lower gets unten=true and the upper oben=true, each with
		// the other property false.
		hat(Konsole.sitzung(false, "/give schuetzenfest:vereinsfahne 2", "slot 1", "place 2 64 0", "place 2 65 0", "look 2 64 0", "look 2 65 0"),
				"[Block] 2 64 0: Block{schuetzenfest:vereinsfahne}[facing=north,oben=false,unten=true]",
				"[Block] 2 65 0: Block{schuetzenfest:vereinsfahne}[facing=north,oben=true,unten=false]");
	}

	@Test
	void dachstrebeBekommtUntenEinenFuss() throws Exception {
		// Only the bottom strut of the two carries a foot.
		hat(Konsole.sitzung(false, "/give schuetzenfest:dachstrebe 2", "slot 1", "place 2 64 0", "place 2 65 0", "look 2 64 0", "look 2 65 0"),
				"[Block] 2 64 0: Block{schuetzenfest:dachstrebe}[axis=y,fuss=true]",
				"[Block] 2 65 0: Block{schuetzenfest:dachstrebe}[axis=y,fuss=false]");
	}

	@Test
	void kronleuchterLeuchtetWarmNachDemSetzen() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:kronleuchter", "slot 1", "place 2 64 0", "look 2 64 0");
		// A freshly placed chandelier must be lit and set to the warm scene. Its other properties
		// are not checked.
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Block] 2 64 0: Block{schuetzenfest:kronleuchter}") && z.contains("lit=true") && z.contains("szene=warm")), String.join("\n", aus));
	}

	@Test
	void tanzbodenWechseltEingeschaltetDieFarbe() throws Exception {
		// After switching the dance floor on and waiting 12 ticks, it must be lit with a colour
		// other than 0.
		List<String> aus = Konsole.sitzung(false, "/setblock 9 64 0 schuetzenfest:tanzboden", "slot 8", "use 9 64 0", "tick 12", "look 9 64 0");
		hat(aus, "[Leiste] Licht an.");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Block] 9 64 0: ") && z.contains("lit=true") && !z.contains("farbe=0")), String.join("\n", aus));
	}

	@Test
	void wimpelrolleSpanntEineKetteZwischenZweiZaeunen() throws Exception {
		// The two fences stand ten blocks apart on x. The first use sets the start and the second
		// the end, giving a span of 10. The roll is used up and no longer in the inventory.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:wimpelrolle", "slot 1", "/setblock 0 64 5 minecraft:oak_fence",
				"/setblock 10 64 5 minecraft:oak_fence", "use 0 64 5", "use 10 64 5", "inv", "entities");
		hat(aus, "[Leiste] Anfang gesetzt. Jetzt das Ende anklicken.", "[Leiste] Gespannt: 10 Blöcke.");
		assertTrue(kette(aus), String.join("\n", aus));
		assertFalse(aus.stream().anyMatch(z -> z.startsWith("[Inventar]") && z.contains("schuetzenfest:wimpelrolle")), String.join("\n", aus));
	}

	@Test
	void ketteFaelltOhneAnker() throws Exception {
		// Breaking the end fence and waiting 21 ticks removes the chain and leaves a dropped item
		// behind.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:wimpelrolle", "slot 1", "/setblock 0 64 5 minecraft:oak_fence",
				"/setblock 10 64 5 minecraft:oak_fence", "use 0 64 5", "use 10 64 5", "break 10 64 5", "tick 21", "entities");
		assertFalse(kette(aus), String.join("\n", aus));
		// the roll comes back as a dropped item
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Entity] ") && z.contains("minecraft:item")), String.join("\n", aus));
	}

	@Test
	void ketteWirdMitEinemSchlagAbgenommen() throws Exception {
		// The attack aims at entity @3, which the test expects to be the chain. It must report
		// PASS with getroffen, remove the chain and drop an item.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:wimpelrolle", "slot 1", "/setblock 0 64 5 minecraft:oak_fence",
				"/setblock 10 64 5 minecraft:oak_fence", "use 0 64 5", "use 10 64 5", "attack @3", "entities");
		assertTrue(aus.contains("[Host] attack @3: PASS, getroffen"), String.join("\n", aus));
		assertFalse(kette(aus), String.join("\n", aus));
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Entity] ") && z.contains("minecraft:item")), String.join("\n", aus));
	}
}
