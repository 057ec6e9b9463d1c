/*
 * Runs the unit command in console sessions: showing the player's unit with join buttons, joining
 * a unit, setting a rank, and villagers being sorted into units near a club table.
 */
package io.github.galvoto.schuetzenfest.gliederung;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class GliederungJobTest {

	@Test
	void gliederungZeigtStandUndKnoepfe() throws Exception {
		// A new player belongs to no unit and is offered six units as chat buttons, in this order.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest gliederung");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Chat] Du bist in keiner Gliederung."), alles);
		assertTrue(aus.contains("[Chat] Wähl deine Gliederung: [1. Kompanie] [2. Kompanie] [3. Kompanie] [Spielmannszug] [Sportschützen] [Jungschützen]"), alles);
	}

	@Test
	void gliederungBeitreten() throws Exception {
		// A player who joins by command holds the rank Schütze.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest gliederung beitreten sportschuetzen", "/schuetzenfest gliederung");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Chat] Du bist jetzt bei: Sportschützen"), alles);
		assertTrue(aus.contains("[Chat] Gliederung: Sportschützen, Dienstgrad: Schütze"), alles);
	}

	@Test
	void dienstgradSetzen() throws Exception {
		// Giving a rank to a player without a unit also places them in the 1st company.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest dienstgrad Spieler hauptmann", "/schuetzenfest gliederung");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Chat] Spieler ist jetzt Hauptmann."), alles);
		assertTrue(aus.contains("[Chat] Gliederung: 1. Kompanie, Dienstgrad: Hauptmann"), alles);
	}

	/** Five villagers in at most four units: some unit has a captain or a lieutenant; Generation writes the rank into the name. */
	@Test
	void dorfbewohnerWerdenEingeordnet() throws Exception {
		// The table at 3 64 3 is used first. Then five villagers are summoned beside it, and 120
		// ticks pass before the entities are listed.
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 3 schuetzenfest:vereinstisch", "use 3 64 3",
				"/summon minecraft:villager 1 64 1", "/summon minecraft:villager 2 64 1", "/summon minecraft:villager 3 64 1",
				"/summon minecraft:villager 4 64 1", "/summon minecraft:villager 5 64 1", "tick 120", "entities");
		String alles = String.join("\n", aus);
		// Some villager's name must start with Hptm. or Lt., followed by one word and more text.
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Entity\\] @\\d+ minecraft:villager \"(Hptm|Lt)\\. \\S+ .+\" bei .*")), alles);
	}
}
