/*
 * Runs the service feature through console sessions and checks the printed lines: the waiter's
 * short and full menu, ordering only in a served room or while seated, the empty beer mat,
 * reserving and freeing a table, the hall waiter, the walk-out warning with its 60 s limit, and a
 * refused order when the tray is full. Longer tests first convert a village, start the fest and
 * finish the build, so a tent with tables and chairs exists before the player acts.
 */
package io.github.galvoto.schuetzenfest.bedienung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The service's jobs through the console: the waiter's menu, ordering, the beer mat. */
class BedienungJobTest {
	/**
	 * Each expected line must appear as a whole output line; on failure the full output is shown.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void kellnerZeigtDieKurzkarte() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest kellner");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Chat] Was darf's sein? [Pils] [Alt] [Radler]") && z.endsWith("Nee, eins nach dem anderen.")), String.join("\n", aus));
	}

	@Test
	void kellnerKarteZeigtAlles() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest kellner karte");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Chat] Pils, Alt, Radler, Cola – was soll's sein?") && z.contains("[Glühwein]")), String.join("\n", aus));
	}

	@Test
	void bestellenGehtNurImBedientenRaum() throws Exception {
		// A fresh session leaves the player outside any served room, so the order is turned down.
		hat(Konsole.sitzung(false, "/schuetzenfest bestellen pils"), "[Chat] Hier bediene ich nicht.");
	}

	@Test
	void deckelIstAnfangsLeer() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest deckel", "/schuetzenfest deckel bezahlen");
		// Viewing and paying an empty mat print the same line, hence exactly two matches.
		assertEquals(2, aus.stream().filter("[Chat] Dein Deckel ist leer."::equals).count(), String.join("\n", aus));
	}

	@Test
	void stammtischWirdImFestzeltReserviertUndFreigegeben() throws Exception {
		// a village, a fest and its tent built at once; the table at 8 64 10 stands in the tent
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/schuetzenfest start", "/festaufbau hier", "/festaufbau fertig",
				"/give schuetzenfest:wertmarke 5", "/tp 8 64 12", "slot 8", "sneak on", "use 8 64 10", "inv", "use 8 64 10");
		// Of the five tokens given, two remain after the reservation; the second use of the table
		// frees it again.
		hat(aus, "[Chat] Stammtisch reserviert!", "[Inventar] 1: 2 schuetzenfest:wertmarke \"Wertmarke\"", "[Chat] Der Stammtisch ist wieder frei.");
	}

	@Test
	void saalkellnerKommtInsZeltUndZeigtAufKlickDieKarte() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/schuetzenfest start", "/festaufbau hier", "/festaufbau fertig",
				"/tp 14 64 22", "tick 12", "entities", "slot 8", "use @96");
		hat(aus, "[Entity] @96 minecraft:villager \"Saalkellner\" bei 16.5 64.0 23.5");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Chat] Was darf's sein? [Pils]")), String.join("\n", aus));
	}

	@Test
	void bestellenImSitzenWirdAngenommen() throws Exception {
		// Sitting on the placed chair first makes the order accepted, with one Pils queued.
		hat(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/schuetzenfest start", "/festaufbau hier", "/festaufbau fertig",
				"/setblock 8 64 12 schuetzenfest:stuhl", "/tp 8 64 13", "slot 8", "use 8 64 12", "/schuetzenfest bestellen pils"),
				"[Leiste] Kommt sofort: Pils (1)");
	}

	@Test
	void zechprellerWirdGewarntUndBekommtHausverbot() throws Exception {
		// das zweite "fertig" stellt den Durchgang fertig, den ein naher Festtermin des Dorfes gleich wieder anstößt;
		// dann aufstehen, gehen, zurückkommen, und sitzend fortgebracht, bis die Frist von 60 s um ist
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/schuetzenfest start", "/festaufbau hier", "/festaufbau fertig",
				"tick 20", "/festaufbau fertig", "/setblock 8 64 12 schuetzenfest:stuhl", "/tp 8 64 13", "slot 8", "use 8 64 12",
				"/schuetzenfest bestellen pils", "tick 500", "keys sneak", "tick 1", "keys", "/tp 80 64 80", "tick 25", "/tp 8 64 13", "tick 25",
				"use 8 64 12", "/tp 80 64 80", "tick 1300");
		hat(aus, "[Leiste] Bitte schön, dein Pils. Auf dem Deckel: I",
				"[Chat] Halt! Dein Deckel über 1 Wertmarken ist noch offen. Du hast 60 Sekunden. [Bezahlen]", "[Chat] Na also, zurück zum Tisch.",
				"[Chat] Spieler hat die Zeche geprellt!");
		// The warning comes once per departure, so twice in all.
		assertEquals(2, aus.stream().filter(z -> z.startsWith("[Chat] Halt! ")).count(), String.join("\n", aus));
	}

	@Test
	void abgewiesenerGastWirdNachDerRundeWiederGefragt() throws Exception {
		// six glasses on the waiter's tray: a seventh is refused, and after the round he still comes to ask again
		List<String> zeilen = new java.util.ArrayList<>(List.of("/schuetzendorf umwandeln", "/schuetzenfest start", "/festaufbau hier",
				"/festaufbau fertig", "tick 20", "/festaufbau fertig", "/setblock 8 64 12 schuetzenfest:stuhl", "/tp 8 64 13", "slot 8",
				"use 8 64 12"));
		// Six orders fill the tray; the seventh, placed 100 ticks later, is the one refused.
		for (int i = 0; i < 6; i++) zeilen.add("/schuetzenfest bestellen pils");
		zeilen.addAll(List.of("tick 100", "/schuetzenfest bestellen pils", "tick 2000"));
		List<String> aus = Konsole.sitzung(false, zeilen.toArray(String[]::new));
		hat(aus, "[Leiste] Langsam, erst mal austrinken!");
		// The search starts at the refusal line, so the menu offer must come after it within the
		// 2000 ticks.
		assertTrue(aus.subList(aus.indexOf("[Leiste] Langsam, erst mal austrinken!"), aus.size()).stream()
				.anyMatch(z -> z.startsWith("[Chat] Was darf's sein?")), String.join("\n", aus));
	}
}
