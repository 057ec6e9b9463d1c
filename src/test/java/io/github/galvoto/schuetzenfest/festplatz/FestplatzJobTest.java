/*
 * Each test plays a console session as a player would: setting blocks, giving items, using them,
 * ticking time, then reading the inventory, blocks, chat, action bar, entities and screens.
 * Between them they cover drinking, filling barrels and glasses, building the wagon kits,
 * grilling, the toilet and sink, menus, and trading with the waiter and the mark seller.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Die Jobs des Festplatzes, über die Konsole erreicht wie ein Spieler. */
class FestplatzJobTest {
	/**
	 * Each call starts a new session, so nothing carries over between tests.
	 */
	private static List<String> spiel(String... zeilen) throws Exception {
		return Konsole.sitzung(false, zeilen);
	}

	/**
	 * Needs an exact line match, so expected strings must copy brackets, quotes and spacing as
	 * printed.
	 */
	private static void hat(List<String> aus, String zeile) {
		assertTrue(aus.contains(zeile), zeile + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void exenLeertDasGlasInEinemZug() throws Exception {
		// Sneaking while using a Pils drinks it in one go; after 40 ticks only the empty Bierglas
		// is left.
		List<String> aus = spiel("/give schuetzenfest:pils", "slot 1", "sneak on", "use", "tick 40", "inv");
		hat(aus, "[Inventar] 1*: 1 schuetzenfest:bierglas \"Bierglas\"");
	}

	@Test
	void fassNimmtWeizenAlsPils() throws Exception {
		// Wheat used on the barrel counts as Pils, 4 of 16 portions, seen in the action bar and in
		// the block state.
		List<String> aus = spiel("/setblock 2 64 0 schuetzenfest:getraenkefass", "/give wheat", "slot 1", "use 2 64 0", "look 2 64 0");
		hat(aus, "[Leiste] Pils: 4 von 16 Portionen");
		hat(aus, "[Block] 2 64 0: Block{schuetzenfest:getraenkefass}[sorte=pils,portionen=4]");
	}

	@Test
	void zapfanlageFuelltDasGlasGegenWertmarken() throws Exception {
		// The tap sits on the barrel; one use fills the empty glass for one of five marks and
		// takes one portion, 4 to 3.
		List<String> aus = spiel("/setblock 2 64 0 schuetzenfest:getraenkefass", "/setblock 2 65 0 schuetzenfest:zapfanlage",
				"/give wheat", "slot 1", "use 2 64 0", "/give schuetzenfest:bierglas", "/give schuetzenfest:wertmarke 5",
				"use 2 65 0", "inv", "look 2 64 0");
		hat(aus, "[Inventar] 1*: 1 schuetzenfest:pils \"Pils\"");
		hat(aus, "[Inventar] 2: 4 schuetzenfest:wertmarke \"Wertmarke\"");
		hat(aus, "[Block] 2 64 0: Block{schuetzenfest:getraenkefass}[sorte=pils,portionen=3]");
	}

	@Test
	void tablettGibtEineRundeAus() throws Exception {
		// The tray is filled at the tap with two glasses; using it then hands out a round, leaving
		// one Pils in slot 2.
		List<String> aus = spiel("/setblock 2 64 0 schuetzenfest:getraenkefass", "/setblock 2 65 0 schuetzenfest:zapfanlage",
				"/give wheat", "slot 1", "use 2 64 0", "/give schuetzenfest:tablett", "/give schuetzenfest:bierglas 2",
				"/give schuetzenfest:wertmarke 5", "use 2 65 0", "use", "inv");
		hat(aus, "[Inventar] 2: 1 schuetzenfest:pils \"Pils\"");
	}

	@Test
	void meterbrettWirdGefuelltUndLeergetrunken() throws Exception {
		// Three wheat give 3 × 4 = 12 portions, enough for the eleven glasses the Meterbrett
		// takes.
		List<String> zeilen = new java.util.ArrayList<>(List.of("/setblock 2 64 0 schuetzenfest:getraenkefass",
				"/setblock 2 65 0 schuetzenfest:zapfanlage", "/give wheat 3", "slot 1", "use 2 64 0", "use 2 64 0", "use 2 64 0",
				"/give schuetzenfest:meterbrett", "/give schuetzenfest:bierglas 11", "/give schuetzenfest:wertmarke 20",
				"use 2 65 0", "inv", "place 4 64 0", "slot 8"));
		// Eleven uses of the placed board, one per glass, drink it empty, so its block turns to
		// air.
		for (int i = 0; i < 11; i++) zeilen.add("use 4 64 0");
		zeilen.add("look 4 64 0");
		List<String> aus = spiel(zeilen.toArray(String[]::new));
		hat(aus, "[Inventar] 1*: 1 schuetzenfest:meterbrett_voll \"Volles Meterbrett\"");
		hat(aus, "[Chat] Einen Meter geschafft!");
		hat(aus, "[Block] 4 64 0: Block{minecraft:air}");
	}

	@Test
	void meterBierWirdNurEinmalVerliehen() throws Exception {
		// a second Meter, after a restart, doesn't award the advancement again
		List<String> zeilen = new java.util.ArrayList<>(List.of("slot 8", "/setblock 4 64 0 schuetzenfest:meterbrett_block"));
		for (int i = 0; i < 11; i++) zeilen.add("use 4 64 0");
		// Both sessions share this folder, so the second one loads the world the first one saved.
		java.nio.file.Path ordner = java.nio.file.Files.createTempDirectory("spiel");
		List<String> aus = new java.util.ArrayList<>(Konsole.sitzung(ordner, List.of(), zeilen.toArray(String[]::new)));
		aus.addAll(Konsole.sitzung(ordner, List.of(), zeilen.toArray(String[]::new)));
		// The chat line comes once per run, but the advancement only once over both runs.
		assertEquals(2, aus.stream().filter("[Chat] Einen Meter geschafft!"::equals).count(), String.join("\n", aus));
		assertEquals(1, aus.stream().filter("[Fortschritt] Meter Bier"::equals).count(), String.join("\n", aus));
	}

	@Test
	void bierwagenBausatzBautEinenZapfbarenWagen() throws Exception {
		// The kit is used on the ground at 0 63 5; the tap at 2 65 6 then serves from the counter
		// below it.
		List<String> aus = spiel("/give schuetzenfest:bierwagen_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:bierglas",
				"/give schuetzenfest:wertmarke 5", "use 2 65 6", "inv", "look 2 64 6", "entities");
		hat(aus, "[Leiste] Der Bierwagen steht!");
		hat(aus, "[Inventar] 1*: 1 schuetzenfest:pils \"Pils\"");
		// die Theke ist zugleich das Fass der Schanksäule darauf
		hat(aus, "[Block] 2 64 6: Block{schuetzenfest:bierwagen_theke}[sorte=pils,portionen=15,facing=north]");
		// The counter shows 15 portions after the one draw, and the light entity is placed at the
		// kit position.
		hat(aus, "[Entity] @4 schuetzenfest:bierwagen_lichter \"Bierwagen-Lichter\" bei 0.5 64.0 5.0");
	}

	@Test
	void zuschauerBautKeinenBierwagen() throws Exception {
		// As a spectator the use passes on both sides and no wagon block appears.
		List<String> aus = spiel("/gamemode spectator", "/give schuetzenfest:bierwagen_bausatz", "slot 1", "use 0 63 5", "look 2 64 6");
		hat(aus, "[Host] use 0 63 5: Client PASS, Server PASS");
		hat(aus, "[Block] 2 64 6: Block{minecraft:air}");
	}

	@Test
	void imbisswagenBausatzBautDenWagenMitWirt() throws Exception {
		// Using the kit a second time at the same spot fails, since the first wagon now blocks it
		// with 173 blocks.
		List<String> aus = spiel("/give schuetzenfest:imbisswagen_bausatz", "slot 1", "use 0 63 5", "look -2 69 7", "entities",
				"/give schuetzenfest:imbisswagen_bausatz", "use 0 63 5");
		hat(aus, "[Leiste] Der Imbisswagen steht!");
		hat(aus, "[Block] -2 69 7: Block{schuetzenfest:abzugsrohr}");
		hat(aus, "[Entity] @4 schuetzenfest:imbiss_lichter \"Imbiss-Lichter\" bei 0.5 64.0 5.0");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Entity] @3 minecraft:villager ")), String.join("\n", aus));
		hat(aus, "[Leiste] 173 Blöcke stehen im Weg, zum Beispiel bei 5 64 5.");
	}

	@Test
	void schwenkgrillBraetDieWurst() throws Exception {
		// 201 ticks cook the sausage to gar; a second use with slot 8 takes it off the grill.
		List<String> aus = spiel("/setblock 2 64 0 schuetzenfest:schwenkgrill", "/give schuetzenfest:rohe_bratwurst", "slot 1",
				"use 2 64 0", "tick 201", "look 2 64 0", "slot 8", "use 2 64 0", "inv");
		hat(aus, "[Block] 2 64 0: Block{schuetzenfest:schwenkgrill}[gargut=gar,fortschritt=0]");
		hat(aus, "[Inventar] 1: 1 schuetzenfest:bratwurst \"Bratwurst\"");
	}

	@Test
	void waschtischWaeschtDieHaende() throws Exception {
		List<String> aus = spiel("/setblock 6 64 0 schuetzenfest:wc_waschtisch", "use 6 64 0");
		hat(aus, "[Leiste] Hände gewaschen.");
	}

	@Test
	void offeneMuelltonneVerschlingtDasGehalteneStueck() throws Exception {
		// The first use opens the lid; using it with one of two breads in hand takes that bread,
		// leaving one.
		List<String> aus = spiel("/setblock 8 64 0 schuetzenfest:muelltonne", "/give bread 2", "slot 8", "use 8 64 0",
				"look 8 64 0", "slot 1", "use 8 64 0", "inv");
		hat(aus, "[Block] 8 64 0: Block{schuetzenfest:muelltonne}[facing=north,offen=true]");
		hat(aus, "[Inventar] 1*: 1 minecraft:bread \"item.minecraft.bread\"");
	}

	@Test
	void speisekarteZeigtDieImbisspreise() throws Exception {
		// Both menus list their prices in Wertmarken as chat lines.
		List<String> aus = spiel("/setblock 10 64 0 schuetzenfest:speisekarte", "slot 8", "use 10 64 0");
		hat(aus, "[Chat] Imbiss – Karte:");
		hat(aus, "[Chat]  • Bratwurst – 2 Wertmarken");
	}

	@Test
	void getraenketafelZeigtDieKarte() throws Exception {
		List<String> aus = spiel("/setblock 12 64 0 schuetzenfest:getraenketafel", "slot 8", "use 12 64 0");
		hat(aus, "[Chat] Getränkekarte:");
		hat(aus, "[Chat]  • Pils – 1 Wertmarken");
	}

	@Test
	void seitenwandKlapptAuf() throws Exception {
		// One use opens the side wall, seen as open=true.
		List<String> aus = spiel("/setblock 14 64 0 schuetzenfest:zelt_seitenwand", "slot 8", "use 14 64 0", "look 14 64 0");
		hat(aus, "[Block] 14 64 0: Block{schuetzenfest:zelt_seitenwand}[facing=north,open=true]");
	}

	@Test
	void bildtafelWechseltDasMotiv() throws Exception {
		// One use moves the picture to motiv 1.
		List<String> aus = spiel("/setblock 16 64 0 schuetzenfest:imbiss_bildtafel", "slot 8", "use 16 64 0", "look 16 64 0");
		hat(aus, "[Block] 16 64 0: Block{schuetzenfest:imbiss_bildtafel}[facing=north,motiv=1]");
	}

	@Test
	void trichterSchuettetDieGlaeserDerNebenhand() throws Exception {
		// swap moves the three Pils to the off hand, and the funnel in slot 2 drinks them all,
		// leaving three empty glasses.
		List<String> aus = spiel("/give schuetzenfest:pils 3", "/give schuetzenfest:biertrichter", "slot 1", "swap", "slot 2",
				"use", "tick 30", "inv");
		hat(aus, "[Leiste] Geschafft! 3 Gläser Pils auf ex!");
		hat(aus, "[Inventar] 1: 3 schuetzenfest:bierglas \"Bierglas\"");
	}

	@Test
	void vierzehnPilsMachenBetrunken() throws Exception {
		// Each Pils is drunk sneaking, with 33 ticks after it, before the next one.
		List<String> zeilen = new java.util.ArrayList<>(List.of("/give schuetzenfest:pils 14", "slot 1", "sneak on"));
		for (int i = 0; i < 14; i++) zeilen.addAll(List.of("use", "tick 33"));
		hat(spiel(zeilen.toArray(String[]::new)), "[Leiste] Du bist betrunken.");
	}

	@Test
	void nachDemRauschVertreibtDieToiletteDenKater() throws Exception {
		// the first glass makes tipsy for 1800 ticks, then the hangover comes
		List<String> aus = spiel("/setblock 4 64 0 schuetzenfest:toilette", "/give schuetzenfest:pils", "slot 1", "sneak on", "use",
				"tick 1820", "slot 8", "use 4 64 0");
		hat(aus, "[Leiste] Der Kater ist weg.");
	}

	@Test
	void kellnerSchenktGegenWertmarkenAus() throws Exception {
		// The two marks pay for two drinks, so the third click is refused with villager_no.
		List<String> aus = spiel("/give schuetzenfest:bierwagen_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke 2",
				"slot 8", "use @3", "click Radler", "click Pils", "click Pils", "inv");
		hat(aus, "[Bildschirm] Kellner (MerchantScreen)");
		hat(aus, "[Ton] minecraft:villager_no bei 0.5 64.0 7.5, Lautstärke 1.00, Tonhöhe 1.00");
		hat(aus, "[Inventar] 1: 1 schuetzenfest:pils \"Pils\"");
		hat(aus, "[Inventar] 2: 1 schuetzenfest:radler \"Radler\"");
	}

	@Test
	void wertmarkenverkaeuferTauschtZumAktuellenKurs() throws Exception {
		// both ways at the same number of marks; the next use brings the offers at the new rate
		List<String> aus = spiel("/give schuetzenfest:festzelt_bausatz", "slot 1", "use 0 63 5", "slot 8", "use @5", "screen", "close",
				"/schuetzenfest konsole setzen wertmarken wertmarken_pro_emerald 6", "use @5", "screen");
		// By default one emerald is worth 4 marks in both directions; after the setting is changed
		// to 6, the next use shows 6.
		hat(aus, "[Widget] Button \"1 item.minecraft.emerald → 4 Wertmarke\" bei 93,30");
		hat(aus, "[Widget] Button \"4 Wertmarke → 1 item.minecraft.emerald\" bei 93,52");
		hat(aus, "[Widget] Button \"1 item.minecraft.emerald → 6 Wertmarke\" bei 93,30");
		hat(aus, "[Widget] Button \"6 Wertmarke → 1 item.minecraft.emerald\" bei 93,52");
	}
}
