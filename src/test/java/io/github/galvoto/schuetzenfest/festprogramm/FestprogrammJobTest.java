/*
 * Each test feeds Konsole.sitzung a script of commands and player actions, then searches the
 * printed lines, tagged [Leiste], [Ton], [Inventar], [Block] or [Chat], for exact text or a
 * regular expression. Every assertion message carries the whole session output, so a mismatch
 * shows what was actually printed.
 */
package io.github.galvoto.schuetzenfest.festprogramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The fest programme's jobs through the console: field kitchen, pea soup, the children's bird, the announcements of its phases. */
class FestprogrammJobTest {
	/**
	 * Fails on the first expected line that is missing, listing it above the full output.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void gulaschkanoneSchoepftMitLeererHand() throws Exception {
		// Slot 8 is selected before using the block at 2 64 0, which the test name calls an empty
		// hand. The fill sound is logged at the block centre, 2.5 64.5 0.5.
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:gulaschkanone", "slot 8", "use 2 64 0", "inv");
		hat(aus, "[Leiste] Eine Kelle Erbsensuppe, bitte schön!", "[Ton] minecraft:bottle_fill bei 2.5 64.5 0.5, Lautstärke 0.80, Tonhöhe 0.70");
		// Only the item and its name are matched, so the slot it lands in does not matter.
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Inventar]") && z.endsWith(": 1 schuetzenfest:erbsensuppe \"Erbsensuppe\"")), String.join("\n", aus));
	}

	@Test
	void gulaschkanoneFuelltDieSchuessel() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/give minecraft:bowl", "slot 1", "/setblock 2 64 0 schuetzenfest:gulaschkanone", "use 2 64 0", "inv");
		// The soup is expected in slot 1, where the bowl was, and no bowl may remain anywhere in
		// the inventory.
		hat(aus, "[Inventar] 1*: 1 schuetzenfest:erbsensuppe \"Erbsensuppe\"");
		assertTrue(aus.stream().noneMatch(z -> z.startsWith("[Inventar]") && z.contains("minecraft:bowl")), String.join("\n", aus));
	}

	@Test
	void erbsensuppeGibtDieSchuesselZurueck() throws Exception {
		// Eating the soup and waiting 40 ticks leaves an empty bowl in slot 1.
		hat(Konsole.sitzung(false, "/give schuetzenfest:erbsensuppe", "slot 1", "use", "tick 40", "inv"),
				"[Inventar] 1*: 1 minecraft:bowl \"item.minecraft.bowl\"");
	}

	@Test
	void kindervogelFaelltBeimZehntenPfeil() throws Exception {
		// The script has 13 entries: entry 0 places the bird, entries 1 to 10 summon ten arrows
		// above it, then 20 ticks pass and the block is inspected.
		String[] zeilen = new String[13];
		zeilen[0] = "/setblock 0 65 6 schuetzenfest:kindervogel";
		for (int i = 1; i <= 10; i++) zeilen[i] = "/summon minecraft:arrow 0 67 6";
		zeilen[11] = "tick 20";
		zeilen[12] = "look 0 65 6";
		List<String> aus = Konsole.sitzung(false, zeilen);
		// Ten arrows give only nine wood-hit sounds, because the tenth brings the bird down. The
		// block is then air, and the chat names the pair as two single words.
		assertEquals(9, aus.stream().filter("[Ton] minecraft:wood_hit bei 0.5 65.5 6.5, Lautstärke 1.00, Tonhöhe 1.30"::equals).count(), String.join("\n", aus));
		hat(aus, "[Block] 0 65 6: Block{minecraft:air}");
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] Das Kinderkönigspaar: \\S+ und \\S+!")), String.join("\n", aus));
	}

	@Test
	void fruehschoppenWirdAngesagt() throws Exception {
		// The phase command only works after the start command in the same session.
		hat(Konsole.sitzung(false, "/schuetzenfest start", "/schuetzenfest phase fruehschoppen"), "[Chat] Frühschoppen in der Bürgerhalle!");
	}

	@Test
	void kinderschuetzenfestWirdAngesagt() throws Exception {
		// Two chat lines are expected: the day heading, numbered 4 for this phase, and the phase's
		// own message.
		hat(Konsole.sitzung(false, "/schuetzenfest start", "/schuetzenfest phase kinderschuetzenfest"), "[Chat] Festtag 4: Kinderschützenfest",
				"[Chat] Kinderschützenfest! Die Kinder schießen ihren Vogel.");
	}

	@Test
	void kindervogelMitDemBogenGetroffen() throws Exception {
		// The bow is drawn with use, held 25 ticks and released, then 5 ticks let the arrow fly.
		// One hit leaves 9 to go and sets treffer=1 on the block.
		List<String> aus = Konsole.sitzung(false, "/setblock 0 65 6 schuetzenfest:kindervogel", "/give minecraft:bow", "slot 1",
				"/give minecraft:arrow", "use", "tick 25", "release", "tick 5", "look 0 65 6");
		hat(aus, "[Leiste] Noch 9 Treffer!", "[Block] 0 65 6: Block{schuetzenfest:kindervogel}[facing=north,treffer=1]");
	}
}
