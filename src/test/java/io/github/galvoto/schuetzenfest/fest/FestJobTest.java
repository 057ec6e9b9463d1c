/*
 * Each test runs one scripted console session and asserts that exact chat or host lines appear.
 * Some sessions set the game time and tick forward so that the fest advances by the clock. One
 * test runs two sessions on the same folder so the second session starts from what the first one
 * saved.
 */
package io.github.galvoto.schuetzenfest.fest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The fest's jobs through the console: the /schuetzenfest commands of FestBefehle, the fest-day clock and the day grid's own moves, the old parade markers. */
class FestJobTest {
	/**
	 * Each expected line must equal an output line in full. The order of the lines is not checked
	 * here.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void startBeginntDasFestUndStatusZeigtEs() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzenfest start", "/schuetzenfest status"),
				"[Chat] Festtag 1: Aufbau", "[Chat] Fest: läuft, Tag 1, Aufbau (Fest Nr. 1)");
	}

	@Test
	void ohneFestGehtWeiterNicht() throws Exception {
		// Without a running fest the refusal prints the status, which still shows fest number 0.
		hat(Konsole.sitzung(false, "/schuetzenfest weiter"), "[Chat] Das geht gerade nicht: Fest: kein Fest, Tag 1, Aufbau (Fest Nr. 0)");
	}

	@Test
	void weiterSchaltetZurNaechstenPhase() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzenfest start", "/schuetzenfest weiter"), "[Chat] Festtag 1: Antreten");
	}

	@Test
	void tagSpringtZumErstenSchrittDesTages() throws Exception {
		// Jumping to day 2 lands on that day's first step, the Parade.
		hat(Konsole.sitzung(false, "/schuetzenfest start", "/schuetzenfest tag 2"), "[Chat] Festtag 2: Parade");
	}

	@Test
	void pauseHaeltAnUndFortsetzenGehtWeiter() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest start", "/schuetzenfest pause", "/schuetzenfest status", "/schuetzenfest fortsetzen");
		hat(aus, "[Chat] Das Fest ist angehalten.", "[Chat] Fest: pausiert, Tag 1, Aufbau (Fest Nr. 1)");
		// lastIndexOf finds the Aufbau message printed again when the fest continues. That message
		// must come after the pause notice.
		assertTrue(aus.lastIndexOf("[Chat] Festtag 1: Aufbau") > aus.indexOf("[Chat] Das Fest ist angehalten."), String.join("\n", aus));
	}

	@Test
	void endeBeendetDasFest() throws Exception {
		// After the end, the status falls back to no fest but keeps fest number 1.
		hat(Konsole.sitzung(false, "/schuetzenfest start", "/schuetzenfest ende", "/schuetzenfest status"),
				"[Chat] Das Schützenfest ist zu Ende. Bis zum nächsten Jahr!", "[Chat] Fest: kein Fest, Tag 1, Aufbau (Fest Nr. 1)");
	}

	@Test
	void mitmarschierenMeldetZumUmzugAnUndZuschauenAb() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzenfest mitmarschieren", "/schuetzenfest zuschauen"),
				"[Chat] Du bist zum Umzug angemeldet: 1. Kompanie", "[Chat] Du schaust jetzt zu.");
	}

	@Test
	void umzugOhneRouteStartetNicht() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzenfest umzug start", "/schuetzenfest umzug stop"),
				"[Chat] Keine Route: Es gibt keine Route.", "[Chat] Es läuft kein Umzug.");
	}

	@Test
	void ordenVerleihenUndAuflisten() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzenfest orden verleihen Spieler paradeschritt", "/schuetzenfest orden"),
				"[Chat] Orden an Spieler verliehen.", "[Chat] Orden: 1× Paradeschritt-Orden");
	}

	@Test
	void festtagVerlangsamtDieUhr() throws Exception {
		// Game time counts all 60 ticks, while the time of day, which starts at 0, only reaches
		// the forties.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest start", "tick 40", "tick 20");
		hat(aus, "[Chat] Festtag! Die Zeit läuft 2-mal langsamer.");
		// from the first slowed tick on, 20 ticks move the clock by 10
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Host\\] 20 Ticks, Spielzeit 60, Tageszeit (4[0-9])")), String.join("\n", aus));
	}

	@Test
	void festGehtMitDerUhrWeiter() throws Exception {
		// 7:50 start; 8:00 ends the Aufbau, 9:00 the Antreten (the clock runs at half speed); paused, the fest stays;
		// weiter out of the Umzug at 15:00 waits for the Zapfenstreich at 19:00
		List<String> aus = Konsole.sitzung(false, "/time set 1833", "/schuetzenfest start", "tick 340", "/schuetzenfest status",
				"/schuetzenfest pause", "/time set 3100", "tick 40", "/schuetzenfest status", "/schuetzenfest fortsetzen", "tick 20",
				"/schuetzenfest status", "/time set 9000", "/schuetzenfest weiter", "/schuetzenfest weiter", "tick 200", "/schuetzenfest status",
				"/time set 12990", "tick 40", "/schuetzenfest status");
		// The /time values are Minecraft day ticks, with 0 at 6:00 and 1000 ticks per hour. So
		// 1833 is 7:50, 3100 is just after 9:00, 9000 is 15:00 and 12990 is just before 19:00. At
		// half speed, tick 340 moves the clock by about 170, past 2000.
		hat(aus, "[Chat] Fest: läuft, Tag 1, Antreten (Fest Nr. 1)", "[Chat] Fest: pausiert, Tag 1, Antreten (Fest Nr. 1)",
				"[Chat] Fest: läuft, Tag 1, Antreten auf dem Markt (Fest Nr. 1)", "[Chat] Umzug ist vorbei. Als Nächstes: Zapfenstreich",
				"[Chat] Fest: läuft, Tag 1, Umzug (Fest Nr. 1)", "[Chat] Fest: läuft, Tag 1, Zapfenstreich (Fest Nr. 1)");
	}

	@Test
	void gehaltenesWeiterBleibtUeberDenNeustart() throws Exception {
		// weiter out of the Umzug at 15:00 waits for 19:00, across a restart
		Path ordner = Files.createTempDirectory("spiel");
		// The first session saves into the folder and the second reads it back, so the held weiter
		// must survive the restart. Forty slowed ticks from 12990 cross 13000, which is 19:00.
		Konsole.sitzung(ordner, List.of(), "/time set 9000", "/schuetzenfest start umzug", "/schuetzenfest weiter");
		hat(Konsole.sitzung(ordner, List.of(), "/time set 12990", "tick 40"), "[Chat] Festtag 1: Zapfenstreich");
	}

	@Test
	void alterUmzugsmarkerWirdAufgeraeumt() throws Exception {
		// 20000 ticks pass after the marker is used. That is long enough for the old marker to be
		// removed, so it reads back as air.
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 2 schuetzenfest:umzugsmarker", "use 2 64 2", "tick 20000", "look 2 64 2");
		hat(aus, "[Leiste] Weg", "[Block] 2 64 2: Block{minecraft:air}");
	}
}
