package io.github.galvoto.schuetzenfest.vereinskasse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The club funds through the console: the daily contribution, donations and free beer from the funds' screen, the settings tab. */
class VereinskasseJobTest {
	/** Founds a club at the table and opens the funds' screen from the president's menu. */
	private static final String[] KASSE_OEFFNEN = {"/give schuetzenfest:wertmarke 5", "/setblock 2 64 0 schuetzenfest:vereinstisch",
			"use 2 64 0", "use 2 64 0", "scroll 5", "click Vereinskasse"};

	private static List<String> sitzung(String... zeilen) throws Exception {
		String[] alle = new String[KASSE_OEFFNEN.length + zeilen.length];
		System.arraycopy(KASSE_OEFFNEN, 0, alle, 0, KASSE_OEFFNEN.length);
		System.arraycopy(zeilen, 0, alle, KASSE_OEFFNEN.length, zeilen.length);
		return Konsole.sitzung(false, alle);
	}

	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void tagesbeitragKommtInDieKasse() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:vereinstisch", "use 2 64 0", "/summon villager 5 64 5",
				"/summon villager 6 64 5", "use 2 64 0", "screen", "/time add 24000", "tick 20", "use 2 64 0", "screen");
		// start capital 300, then the contribution: 10 plus 2 for each of the two villagers
		int vorher = aus.indexOf("[Widget] Button \"Vereinskasse: 300 Wertmarken\" bei 215,272");
		assertTrue(vorher >= 0 && aus.indexOf("[Widget] Button \"Vereinskasse: 314 Wertmarken\" bei 215,272") > vorher, String.join("\n", aus));
	}

	@Test
	void festumsatzWaehrendDesFests() throws Exception {
		// the club hosts the fest at once; after 60 s (1200 ticks) the fest takings are booked for the villagers around
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:vereinstisch", "use 2 64 0", "/summon villager 5 64 5",
				"use 2 64 0", "click Fest sofort beginnen", "tick 1200", "use 2 64 0", "scroll 5", "click Vereinskasse", "screen");
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Text\\] \\d+,\\d+ \"Festumsatz\"")), String.join("\n", aus));
	}

	@Test
	void spendeFuelltDieKasse() throws Exception {
		List<String> aus = sitzung("click 1 spenden", "screen");
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] Du hast 1 Wertmarken an .+ gespendet\\.")), String.join("\n", aus));
		hat(aus, "[Text] 132,20 \"Kassenstand: 301 Wertmarken\"", "[Text] 156,32 \"Deine Wertmarken: 4\"");
	}

	@Test
	void freibierGehtAufDieKasse() throws Exception {
		List<String> aus = sitzung("click Freibier", "screen", "inv");
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Bildschirm\\] Vereinskasse .+")), String.join("\n", aus));
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] Freibier! Spieler gibt einen aus für ganz .+!")), String.join("\n", aus));
		hat(aus, "[Paket an Server] schuetzenfest:vereinskasse_aktion Aktion[zentrum=BlockPos{x=2, y=64, z=0}, art=FREIBIER]",
				"[Text] 132,20 \"Kassenstand: 298 Wertmarken\"", "[Inventar] 2: 1 schuetzenfest:pils \"Pils\"");
	}

	@Test
	void einstellungsreiterSetztDasStartkapital() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest einstellungen", "click Vereinskasse", "click startkapital", "type 0",
				"click Speichern", "/setblock 2 64 0 schuetzenfest:vereinstisch", "use 2 64 0", "use 2 64 0", "screen");
		hat(aus, "[Chat] Einstellungen gespeichert.", "[Widget] Button \"Vereinskasse: 3000 Wertmarken\" bei 215,272");
	}

	@Test
	void handelDesImbisswirtsWirdBeiDienstendeGebucht() throws Exception {
		// two sausages for 2 marks each; the counter broken ends the duty, the fund books the 4 marks
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:vereinstisch", "use 2 64 0",
				"/give schuetzenfest:imbisswagen_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke 5", "slot 8", "use @3",
				"click Bratwurst", "click Bratwurst", "close", "break 0 64 6", "tick 20", "use @3", "use 2 64 0", "scroll 5",
				"click Vereinskasse", "screen");
		hat(aus, "[Host] use @3: Server PASS", "[Text] 63,62 \"Imbiss\"", "[Text] 197,62 \"+4\"", "[Text] 132,20 \"Kassenstand: 316 Wertmarken\"");
	}
}
