/*
 * Checks reputation through Konsole sessions: setting and reading it with /schuetzenfest ruf,
 * losses for hitting and killing a villager, the barkeeper's memory, recovery over time and dearer
 * drinks for a bad name. Lines are matched exactly, and the tier word is printed beside the
 * number.
 */
package io.github.galvoto.schuetzenfest.ruf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class RufJobTest {

	@Test
	void rufSetzenUndAbfragen() throws Exception {
		// Setting 60 moves the reading from neutral (0) to geehrt (60).
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest ruf", "/schuetzenfest ruf Spieler 60", "/schuetzenfest ruf");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Chat] Dein Ruf: neutral (0)"), alles);
		assertTrue(aus.contains("[Chat] Der Ruf von Spieler ist jetzt 60."), alles);
		assertTrue(aus.contains("[Chat] Dein Ruf: geehrt (60)"), alles);
	}

	@Test
	void schlagUndTotschlagKostenRuf() throws Exception {
		// 20 punches of 1; the hits after the first fall in its pause and cost nothing more
		List<String> zeilen = new ArrayList<>(List.of("/summon minecraft:villager 1 64 1"));
		// Over the 20 hits the villager dies; the first hit costs 5 and the death 25, so the total
		// is -30.
		zeilen.addAll(Collections.nCopies(20, "attack @3"));
		zeilen.add("/schuetzenfest ruf");
		List<String> aus = Konsole.sitzung(false, zeilen.toArray(String[]::new));
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Leiste] Ruf -5: Dorfbewohner geschlagen"), alles);
		assertTrue(aus.contains("[Leiste] Ruf -25: Dorfbewohner getötet"), alles);
		assertTrue(aus.contains("[Chat] Dein Ruf: schlecht (-30)"), alles);
	}

	@Test
	void dorfbewohnerMerkenSichHandelUndSchlag() throws Exception {
		// the barkeeper's gossip: a trade 2, a hit -25; half of it counts besides the hit's own -5
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:bierwagen_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke",
				"use @3", "click Pils", "close", "/schuetzenfest ruf", "attack @3", "/schuetzenfest ruf");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Chat] Dein Ruf: neutral (1)"), alles);
		assertTrue(aus.contains("[Chat] Dein Ruf: schlecht (-16)"), alles);
	}

	@Test
	void schlechterRufErholtSichAlleFuenfMinuten() throws Exception {
		// -50 gains one point after 6000 ticks, 5 minutes at 20 ticks a second: it is still -50 at
		// 5999 and -49 one tick later.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest ruf Spieler -50", "tick 5999", "/schuetzenfest ruf", "tick 1", "/schuetzenfest ruf");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Chat] Dein Ruf: verrufen (-50)"), alles);
		assertTrue(aus.contains("[Chat] Dein Ruf: verrufen (-49)"), alles);
	}

	@Test
	void schlechterRufMachtDieGetraenkeTeurer() throws Exception {
		// with a bad name the glass costs 2 instead of 1: one mark buys nothing
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:bierwagen_bausatz", "slot 1", "use 0 63 5", "/schuetzenfest ruf Spieler -50",
				"/give schuetzenfest:wertmarke", "slot 8", "use @3", "screen", "click Pils", "inv");
		String alles = String.join("\n", aus);
		// The button shows the raised price beside the normal one. With one mark the click fails
		// with the villager's no sound, and the mark stays in slot 1.
		assertTrue(aus.contains("[Widget] Button \"2 (statt 1) Wertmarke → 1 Pils\" bei 93,30"), alles);
		assertTrue(aus.contains("[Ton] minecraft:villager_no bei 0.5 64.0 7.5, Lautstärke 1.00, Tonhöhe 1.00"), alles);
		assertTrue(aus.contains("[Inventar] 1: 1 schuetzenfest:wertmarke \"Wertmarke\""), alles);
	}
}
