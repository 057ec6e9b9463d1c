/*
 * Drives smoking through Konsole sessions: smoking a cigarette, coughing after many, opening a
 * pack, the vending machine, giving a villager a cigarette and the villager lighting his own. Each
 * test joins the output lines and checks sounds, action-bar text and the inventory listing; the
 * listing shows '1*' where the session chose slot 1.
 */
package io.github.galvoto.schuetzenfest.rauchen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class RauchenJobTest {

	@Test
	void zigaretteAufrauchen() throws Exception {
		// Two cigarettes, one used: within 61 ticks the extinguish sound plays and one cigarette
		// is left.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:zigarette 2", "slot 1", "use", "tick 61", "inv");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Ton] minecraft:fire_extinguish bei 0.5 64.5 0.5, Lautstärke 0.20, Tonhöhe 1.80"), alles);
		// The remaining cigarette is still in the chosen slot, shown with the star.
		assertTrue(aus.contains("[Inventar] 1*: 1 schuetzenfest:zigarette \"Zigarette\""), alles);
	}

	@Test
	void vielRauchenBringtHustenanfaelle() throws Exception {
		// Each of the seven cigarettes gets 61 ticks to burn out before the next use, so they are
		// smoked one after another.
		List<String> zeilen = new ArrayList<>(List.of("/give schuetzenfest:zigarette 7", "slot 1"));
		for (int i = 0; i < 7; i++) zeilen.addAll(List.of("use", "tick 61"));
		// The last 1200 ticks are the 60 s in which the fit is expected.
		zeilen.add("tick 1200");
		List<String> aus = Konsole.sitzung(false, zeilen.toArray(String[]::new));
		// about 6.5 after seven cigarettes: a hard fit at 15 % a second, so one in 60 s is all but certain
		List<String> danach = aus.subList(aus.indexOf("> tick 1200"), aus.size());
		// Only lines after the 'tick 1200' echo count, so coughing while smoking does not pass.
		// The cough sound is matched by prefix, leaving the pitch open.
		assertTrue(danach.contains("[Leiste] *hust hust hust*"), String.join("\n", aus));
		assertTrue(danach.stream().anyMatch(z -> z.startsWith("[Ton] schuetzenfest:rauchen.husten bei 0.5 64.5 0.5, Lautstärke 0.90, ")), String.join("\n", aus));
	}

	@Test
	void schachtelGibtZwanzigZigarettenUndVerschwindet() throws Exception {
		List<String> zeilen = new ArrayList<>(List.of("/give schuetzenfest:zigarettenschachtel", "slot 1"));
		// 19 uses take out 19 cigarettes and the pack stays; the 20th use after the first listing
		// empties it.
		zeilen.addAll(Collections.nCopies(19, "use"));
		zeilen.addAll(List.of("inv", "use", "inv"));
		List<String> aus = Konsole.sitzung(false, zeilen.toArray(String[]::new));
		String alles = String.join("\n", aus);
		// The two 'inv' echoes split the output into the listing before and after the 20th use.
		int erstes = aus.indexOf("> inv"), zweites = aus.lastIndexOf("> inv");
		List<String> vorher = aus.subList(erstes, zweites), nachher = aus.subList(zweites, aus.size());
		assertTrue(vorher.contains("[Inventar] 1*: 1 schuetzenfest:zigarettenschachtel \"Zigarettenschachtel\""), alles);
		// The count is summed over all slots, since cigarettes may be spread across stacks.
		assertEquals(19, zigaretten(vorher), alles);
		assertEquals(20, zigaretten(nachher), alles);
		assertFalse(nachher.stream().anyMatch(z -> z.contains("zigarettenschachtel")), alles);
	}

	/** The cigarettes an inventory listing shows, over all slots. */
	private static int zigaretten(List<String> inv) {
		// In a line such as '[Inventar] 2: 19 schuetzenfest:zigarette "Zigarette"', the third
		// space-separated field is the count. The quote after the id keeps the pack's lines out of
		// the sum.
		return inv.stream().filter(z -> z.contains(" schuetzenfest:zigarette \"")).mapToInt(z -> Integer.parseInt(z.split(" ")[2])).sum();
	}

	@Test
	void automatVerkauftSchachtelGegenWertmarken() throws Exception {
		// The first use, with no marks, only names the price of 5; after 10 marks are given, the
		// second use buys one pack and leaves 5.
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:zigarettenautomat", "use 2 64 0",
				"/give schuetzenfest:wertmarke 10", "use 2 64 0", "inv");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Leiste] Eine Schachtel kostet 5 Wertmarken."), alles);
		assertTrue(aus.contains("[Leiste] Eine Schachtel für 5 Wertmarken."), alles);
		assertTrue(aus.contains("[Inventar] 1: 5 schuetzenfest:wertmarke \"Wertmarke\""), alles);
		assertTrue(aus.contains("[Inventar] 2: 1 schuetzenfest:zigarettenschachtel \"Zigarettenschachtel\""), alles);
	}

	@Test
	void zigaretteAnDorfbewohnerGeben() throws Exception {
		// One of two cigarettes goes to the villager: the yes sound plays at its position and one
		// cigarette stays in slot 1.
		List<String> aus = Konsole.sitzung(false, "/summon minecraft:villager 1 64 1", "/give schuetzenfest:zigarette 2",
				"slot 1", "use @3", "inv");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Ton] minecraft:villager_yes bei 1.5 64.5 1.5, Lautstärke 0.80, Tonhöhe 1.00"), alles);
		assertTrue(aus.contains("[Inventar] 1*: 1 schuetzenfest:zigarette \"Zigarette\""), alles);
	}

	/** With a cigarette of his own he may light one after 30 to 240 s, then at 5 % a second: in 450 s all but certain. */
	@Test
	void dorfbewohnerZuendetSichEineAn() throws Exception {
		// The villager stands at 10 64 10, away from the player, so the lighter sound at 10.5 64.5
		// 10.5 is his; 9000 ticks are 450 s.
		List<String> aus = Konsole.sitzung(false, "/summon minecraft:villager 10 64 10", "/give schuetzenfest:zigarette", "slot 1", "use @3", "tick 9000");
		assertTrue(aus.contains("[Ton] minecraft:flintandsteel_use bei 10.5 64.5 10.5, Lautstärke 0.40, Tonhöhe 1.40"), String.join("\n", aus));
	}
}
