package io.github.galvoto.schuetzenfest.buergerhalle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The hall's jobs: the shooting cellar, the sign and picture blocks, the hosts at the counter. */
class BuergerhalleJobTest {
	/** A rifle stand at 0 64 2 and the pulley east of it, both facing south, placed by the player; a rifle taken goes to slot 1. */
	private static final String[] BAHN = {"/give schuetzenfest:luftgewehrstand", "/give schuetzenfest:scheibenzug",
			"slot 1", "place 0 64 2", "slot 2", "place 1 64 2"};

	private static List<String> sitzung(String[] vorher, String... zeilen) throws Exception {
		String[] alle = new String[vorher.length + zeilen.length];
		System.arraycopy(vorher, 0, alle, 0, vorher.length);
		System.arraycopy(zeilen, 0, alle, vorher.length, zeilen.length);
		return Konsole.sitzung(false, alle);
	}

	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + "\n" + String.join("\n", aus));
	}

	@Test
	void gewehrstandGibtEinGewehrUndNimmtEsZurueck() throws Exception {
		List<String> aus = sitzung(BAHN, "slot 3", "use 0 64 2", "inv", "use 0 64 2", "slot 1", "use 0 64 2", "inv");
		hat(aus, "[Leiste] Gewehr genommen.", "[Inventar] 1: 1 schuetzenfest:vereinsluftgewehr \"Vereinsluftgewehr\"",
				"[Leiste] Du hast schon ein Gewehr.", "[Leiste] Gewehr zurückgelegt.");
		assertTrue(aus.stream().filter(z -> z.contains("vereinsluftgewehr")).count() == 1, String.join("\n", aus));
	}

	@Test
	void seilzugImSchiesskellerDerHalleZiehtDieScheibeVor() throws Exception {
		// the village's hall is built with its cellar: stands at x 100 (facing east), targets at x 112 (y 59)
		hat(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tp 99 58 -7 -90 0", "look 112 59 -7", "use 100 59 -6", "tick 30",
				"look 112 59 -7", "look 101 59 -7"),
				"[Block] 112 59 -7: Block{schuetzenfest:scheibenhalter}[facing=west,zug=steht]", "[Leiste] Die Scheibe fährt vor.",
				"[Block] 112 59 -7: Block{minecraft:air}", "[Block] 101 59 -7: Block{schuetzenfest:scheibenhalter}[facing=west,zug=steht]");
	}

	@Test
	void vereinsluftgewehrZaehltDieRingeDerSerie() throws Exception {
		hat(sitzung(BAHN, "slot 3", "use 0 64 2", "slot 1", "/setblock 0 65 8 schuetzenfest:scheibenhalter", "use", "tick 10", "use"),
				"[Leiste] Eine 6! Schuss 1 von 10, 6 Ringe.", "[Leiste] Eine 6! Schuss 2 von 10, 12 Ringe.");
	}

	@Test
	void vereinsluftgewehrBleibtAmStand() throws Exception {
		List<String> aus = sitzung(BAHN, "slot 3", "use 0 64 2", "/tp 0 64 30", "tick 1", "inv");
		hat(aus, "[Leiste] Das Gewehr bleibt am Stand.");
		assertTrue(aus.stream().noneMatch(z -> z.contains("vereinsluftgewehr")), String.join("\n", aus));
	}

	@Test
	void hallenschriftzugSetztDenNachbarnFortUndSchaltetWeiter() throws Exception {
		// seen from the player (looking south) the line runs from east to west
		hat(Konsole.sitzung(false, "/give schuetzenfest:hallenschriftzug 2", "slot 1", "place 1 64 3", "place 0 64 3", "use 1 64 3",
				"look 0 64 3", "look 1 64 3"),
				"[Block] 0 64 3: Block{schuetzenfest:hallenschriftzug}[facing=north,teil=1]",
				"[Block] 1 64 3: Block{schuetzenfest:hallenschriftzug}[facing=north,teil=1]");
	}

	@Test
	void wandbildWechseltDasMotiv() throws Exception {
		hat(Konsole.sitzung(false, "/setblock 0 64 3 schuetzenfest:wandbild", "slot 3", "use 0 64 3", "look 0 64 3"),
				"[Block] 0 64 3: Block{schuetzenfest:wandbild}[facing=north,motiv=1]");
	}

	@Test
	void wirteStehenAmTresenUndGruessen() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tp 104 64 -6", "tick 40", "entities");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Entity\\] @\\d+ minecraft:villager \"Mäggi\" bei .*")), alles);
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Entity\\] @\\d+ minecraft:villager \"Wolle\" bei .*")), alles);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Chat] <Mäggi> ")), alles);
	}

	@Test
	void maeggiSchreibtEinPilsAn() throws Exception {
		// Mäggi is the fourth villager the conversion and the hall bring (@6)
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tp 104 64 -6", "tick 40", "sneak on", "use @6", "inv");
		hat(aus, "[Chat] <Mäggi> Schreib ich dir an.");
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Inventar\\] \\d: 1 schuetzenfest:pils \"Pils\"")), String.join("\n", aus));
	}

	@Test
	void sperrstundeSchicktDieGaesteRaus() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tp 104 64 -6", "tick 40", "/time set 17990", "tick 40", "entities");
		hat(aus, "[Chat] <Mäggi> Sperrstunde. Letzte Runde!", "[Chat] <Wolle> Sperrstunde! Alle raus!");
		assertTrue(aus.stream().noneMatch(z -> z.contains("\"Spieler\" bei 104.5 64.0 -5.5")), String.join("\n", aus));
	}

	@Test
	void freierDorfbewohnerRepariertDieHalle() throws Exception {
		// a stand vanished from the cellar is set again; one the player broke stays away
		hat(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/time set 13000", "/tp 104 64 -6", "/summon minecraft:villager 104 64 -4",
				"/setblock 100 59 -5 minecraft:air", "break 100 59 -3", "tick 600", "look 100 59 -5", "look 100 59 -3"),
				"[Block] 100 59 -5: Block{schuetzenfest:luftgewehrstand}[facing=east]", "[Block] 100 59 -3: Block{minecraft:air}");
	}

	@Test
	void uebernommeneUmbautenBleiben() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/time set 13000", "/tp 104 64 -6", "/setblock 100 59 -5 minecraft:air",
				"/schuetzendorf buergerhalle uebernehmen", "/summon minecraft:villager 104 64 -4", "tick 600", "look 100 59 -5");
		hat(aus, "[Block] 100 59 -5: Block{minecraft:air}");
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] Bürgerhalle von .*: 1 Ausnahmen neu übernommen\\.")), String.join("\n", aus));
	}

	@Test
	void wolleVerkauftIhreKueche() throws Exception {
		// Wolle is the fifth villager (@7); her kitchen at its prices (the trading itself is the Kellner's test)
		hat(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tp 104 64 -6", "tick 40", "slot 8", "use @7", "screen"),
				"[Bildschirm] Wolle (MerchantScreen)", "[Widget] Button \"2 Wertmarke → 1 Frikadelle\" bei 93,30",
				"[Widget] Button \"1 Wertmarke → 1 Schnittchen\" bei 93,96");
	}

	@Test
	void glastuerDerHalleGehtAufUndZu() throws Exception {
		// the hall's glass door opens from its lower half and shuts from its upper one; in creative the upper half takes
		// the lower one with it, without a drop
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tp 86 64 -2", "use 87 64 -2", "look 87 65 -2",
				"use 87 65 -2", "look 87 64 -2", "/gamemode creative", "break 87 65 -2", "look 87 64 -2", "entities");
		hat(aus, "[Block] 87 65 -2: Block{schuetzenfest:glastuer}[half=upper,facing=north,open=true,hinge=left]",
				"[Block] 87 64 -2: Block{schuetzenfest:glastuer}[half=lower,facing=north,open=false,hinge=left]",
				"[Block] 87 64 -2: Block{minecraft:air}");
		assertTrue(aus.stream().noneMatch(z -> z.contains(" minecraft:item ")), String.join("\n", aus));
	}
}
