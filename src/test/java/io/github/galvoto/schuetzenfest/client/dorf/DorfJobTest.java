/*
 * Drives the club menus on the client through Konsole. Each test founds a club at a table at 2 64
 * 2, opens the president's menu and clicks through it. It then checks the drawn texts, the packets
 * sent to the server and the chat replies.
 */
package io.github.galvoto.schuetzenfest.client.dorf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class DorfJobTest {
	/** Founds a club at the table, opens the president's menu and runs the given lines there. */
	private static List<String> amTisch(String... zeilen) throws Exception {
		// Sets the table and uses it twice, as the other tests of this kind do, before the given
		// lines run.
		List<String> alle = new ArrayList<>(List.of("/setblock 2 64 2 schuetzenfest:vereinstisch", "use 2 64 2", "use 2 64 2"));
		alle.addAll(List.of(zeilen));
		return Konsole.sitzung(false, alle.toArray(String[]::new));
	}

	private static boolean beginnt(List<String> aus, String anfang) {
		// Prefix match, for lines whose tail carries changing values.
		return aus.stream().anyMatch(z -> z.startsWith(anfang));
	}

	@Test
	void praesidentBildschirmSpeichertEinstellungen() throws Exception {
		List<String> aus = amTisch("click +", "scroll 5", "click Speichern", "screen");
		String alles = String.join("\n", aus);
		// Label and value share the row at y 185; the value is checked at x 325.
		assertTrue(beginnt(aus, "[Text] 63,185 \"Zuzug\""), alles);
		// Only the start is matched, because the packet goes on with the settings after
		// art=SPEICHERN.
		assertTrue(beginnt(aus, "[Paket an Server] schuetzenfest:praesident_aktion Aktion[zentrum=BlockPos{x=2, y=64, z=2}, art=SPEICHERN"), alles);
		assertTrue(aus.contains("[Chat] Gespeichert."), alles);
		// the menu sent back shows the stored value: 5 new residents a day became 6
		assertTrue(aus.contains("[Text] 325,185 \"6\""), alles);
	}

	@Test
	void programmheftUebernimmtDasAmt() throws Exception {
		List<String> aus = amTisch("scroll 5", "click Programm", "click Amt übernehmen", "screen");
		String alles = String.join("\n", aus);
		assertTrue(beginnt(aus, "[Bildschirm] Programmheft "), alles);
		assertTrue(aus.contains("[Paket an Server] schuetzenfest:programmheft_aktion Aktion[zentrum=BlockPos{x=2, y=64, z=2}, art=UEBERNEHMEN]"), alles);
		assertTrue(beginnt(aus, "[Chat] Spieler ist jetzt Präsident von "), alles);
		// Once the office is taken, the button offers to give it back.
		assertTrue(beginnt(aus, "[Widget] Button \"Amt abgeben\""), alles);
	}

	@Test
	void umzugsplanZeigtKarteUndSpeichert() throws Exception {
		List<String> aus = amTisch("scroll 5", "click Umzug planen", "screen", "tick 40", "screen", "click Speichern");
		String alles = String.join("\n", aus);
		// The first map image packet splits the output; orElseThrow fails the test if none
		// arrives.
		int bild = aus.indexOf(aus.stream().filter(z -> z.startsWith("[Paket] schuetzenfest:umzugsplan_kartenbild ")).findFirst().orElseThrow());
		// the map image received by Kartenbilder replaces the loading hint
		assertTrue(aus.subList(0, bild).contains("[Text] 83,124 \"Karte wird geladen …\""), alles);
		assertTrue(!aus.subList(bild, aus.size()).contains("[Text] 83,124 \"Karte wird geladen …\""), alles);
		// Nothing was planned, so saving sends an empty plan: no points and all three optional
		// stops empty.
		assertTrue(aus.contains("[Paket an Server] schuetzenfest:umzugsplan_speichern Speichern[zentrum=BlockPos{x=2, y=64, z=2}, plan=Umzugsplan[punkte=[], parade=Optional.empty, antreten=Optional.empty, zapfenstreich=Optional.empty]]"), alles);
		assertTrue(aus.contains("[Chat] Umzugsplan zurückgesetzt."), alles);
	}
}
