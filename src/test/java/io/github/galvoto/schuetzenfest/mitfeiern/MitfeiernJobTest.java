/*
 * Summons a villager next to the player in Konsole sessions and checks its reactions in the
 * output: a toast for a drink, chat when the player sneaks, a name after 100 ticks, cheers at a
 * crowning and a shout during the fest. Villager chat is matched by pattern because the speaker's
 * name and the wording vary between the allowed forms.
 */
package io.github.galvoto.schuetzenfest.mitfeiern;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class MitfeiernJobTest {

	@Test
	void dorfbewohnerProstetMitGetraenkZu() throws Exception {
		// '@3' is the summoned villager, as the entity listing in another test shows; the chime is
		// expected at its block centre, 1.5 64.5 1.5.
		List<String> aus = Konsole.sitzung(false, "/summon minecraft:villager 1 64 1", "/give schuetzenfest:pils", "slot 1", "use @3");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Ton] minecraft:amethyst_block_chime bei 1.5 64.5 1.5, Lautstärke 1.00, Tonhöhe 1.70"), alles);
		// Only the shape 'name words: text ending in Spieler! or Spieler?' is checked, since the
		// toast text is one of several.
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] \\S+ .+: .*Spieler[!?]")), alles);
	}

	@Test
	void plaudernMitLeererHandBeimSchleichen() throws Exception {
		// Slot 5 holds nothing here, and sneaking with an empty hand turns the use into chat.
		List<String> aus = Konsole.sitzung(false, "/summon minecraft:villager 1 64 1", "slot 5", "sneak on", "use @3");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] \\S+ .+: Bald ist wieder Schützenfest!")), alles);
	}

	@Test
	void dorfbewohnerBekommtEinenNamen() throws Exception {
		// The ticks are split as 99 + 1. After 99 ticks the villager still shows the default
		// translation key; after the 100th it has a name with a capital first letter and at least
		// two words.
		List<String> aus = Konsole.sitzung(false, "/summon minecraft:villager 1 64 1", "tick 99", "entities", "tick 1", "entities");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Entity] @3 minecraft:villager \"entity.minecraft.villager\"")), alles);
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Entity\\] @3 minecraft:villager \"\\p{Lu}\\S* \\S.*\" bei .*")), alles);
	}

	@Test
	void dorfJubeltBeiDerKroenung() throws Exception {
		// No festival is set up; the crowning alone makes the nearby villager play the celebrate
		// sound and cheer one of three lines.
		List<String> aus = Konsole.sitzung(false, "/summon minecraft:villager 1 64 1", "/schuetzenfest koenig Spieler");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Ton] minecraft:villager_celebrate bei 1.5 64.5 1.5, Lautstärke 1.50, Tonhöhe 1.00"), alles);
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] \\S+ .+: (Hoch lebe König Spieler!|Spieler ist gekrönt! Hurra!|Ein Hoch auf Spieler!)")), alles);
	}

	/** The fest starts at once; the player is first scheduled, then shouted at within 40 to 89 s; a villager busy at that moment is asked again 100 ticks later. */
	@Test
	void zurufWaehrendDesFestes() throws Exception {
		// 3000 ticks are 150 s at 20 ticks a second, past the latest shout at 89 s plus the
		// 100-tick retry.
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 3 schuetzenfest:vereinstisch", "use 3 64 3",
				"/schuetzendorf vorziehen", "/summon minecraft:villager 1 64 1", "tick 3000");
		String alles = String.join("\n", aus);
		// The speaker part excludes ':' so that the colon splits speaker from text; the text is
		// one of six greetings for Spieler.
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] \\p{Lu}[^:]*: (Schönes Fest, Spieler!|Na, Spieler, auch hier\\?"
				+ "|Horrido, Spieler!|Spieler! Komm, trink einen mit!|Tach, Spieler!|Hier ist was los, Spieler, oder\\?)")), alles);
	}
}
