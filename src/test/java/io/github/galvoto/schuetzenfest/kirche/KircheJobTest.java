/*
 * Most tests place one church block with setblock, use it with slot 8 selected, sometimes while
 * sneaking, and then read back its state, its sounds or its rendering. The clock test also needs a
 * bell and a set world time, and the rebuild test needs a generated village structure and a
 * confirm command.
 */
package io.github.galvoto.schuetzenfest.kirche;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The church's jobs through the console: bell, tower clock, tracery, organ pipes, pillar, ornaments, spire, the rebuild. */
class KircheJobTest {
	/**
	 * Fails on the first expected line that is missing, listing it above the full output.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void glockeLaeutetAufKlick() throws Exception {
		// A click sets laeuten=true and plays the bell sound at the block centre. The 40 ticks
		// after the look leave room for the sound.
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 0 schuetzenfest:kirchenglocke", "slot 8", "use 3 64 0", "look 3 64 0", "tick 40");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Block] 3 64 0: ") && z.contains("laeuten=true")), String.join("\n", aus));
		hat(aus, "[Ton] minecraft:bell_block bei 3.5 64.5 0.5, Lautstärke 3.00, Tonhöhe 0.67");
	}

	@Test
	void glockeWechseltMitSchleichenDieGroesse() throws Exception {
		// A sneaking click changes the size to gross and does not ring.
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 0 schuetzenfest:kirchenglocke", "slot 8", "sneak on", "use 3 64 0", "look 3 64 0");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Block] 3 64 0: ") && z.contains("groesse=gross") && z.contains("laeuten=false")), String.join("\n", aus));
	}

	@Test
	void turmuhrSchlaegtZurVollenStunde() throws Exception {
		// After setting the time to 950 and waiting 70 ticks, the clock shows 7:00 with the strike
		// on. The further 200 ticks let every strike sound from the bell at 3 64 0, whose centre
		// matches the logged position.
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 0 schuetzenfest:kirchenglocke", "/time set 950",
				"/setblock 5 64 0 schuetzenfest:kirchturmuhr", "tick 70", "look 5 64 0", "tick 200");
		hat(aus, "[Block] 5 64 0: Block{schuetzenfest:kirchturmuhr}[facing=north,stunde=7,minute=0,schlag=true]");
		// seven strikes for seven o'clock
		assertEquals(7, aus.stream().filter(z -> z.equals("[Ton] minecraft:bell_block bei 3.5 64.5 0.5, Lautstärke 3.00, Tonhöhe 0.67")).count(), String.join("\n", aus));
	}

	@Test
	void turmuhrKlickSchaltetDenSchlagAb() throws Exception {
		// A freshly placed clock shows 0:00, and a click switches its strike off.
		hat(Konsole.sitzung(false, "/setblock 5 64 0 schuetzenfest:kirchturmuhr", "slot 8", "use 5 64 0", "look 5 64 0"),
				"[Leiste] Stundenschlag aus.", "[Block] 5 64 0: Block{schuetzenfest:kirchturmuhr}[facing=north,stunde=0,minute=0,schlag=false]");
	}

	@Test
	void masswerkfensterWechseltDasTeil() throws Exception {
		// A click moves the tracery part to rechts.
		hat(Konsole.sitzung(false, "/setblock 4 64 0 schuetzenfest:masswerkfenster", "slot 8", "use 4 64 0", "look 4 64 0"),
				"[Block] 4 64 0: Block{schuetzenfest:masswerkfenster}[facing=north,teil=rechts]");
	}

	@Test
	void orgelpfeifenSchaltenAufOben() throws Exception {
		// A click sets oben=true on the organ pipes.
		hat(Konsole.sitzung(false, "/setblock 6 64 0 schuetzenfest:orgelpfeifen", "slot 8", "use 6 64 0", "look 6 64 0"),
				"[Block] 6 64 0: Block{schuetzenfest:orgelpfeifen}[facing=north,oben=true]");
	}

	@Test
	void buendelpfeilerWechseltMitSchleichenDasTeil() throws Exception {
		// A sneaking click switches the pillar to teil=schaft.
		hat(Konsole.sitzung(false, "/setblock 7 64 0 schuetzenfest:buendelpfeiler", "slot 8", "sneak on", "use 7 64 0", "look 7 64 0"),
				"[Block] 7 64 0: Block{schuetzenfest:buendelpfeiler}[teil=schaft]");
	}

	@Test
	void schmuckNimmtDenSteinDesUntergrunds() throws Exception {
		// An ornament placed on werkstein at 2 63 2 takes stein=werkstein from the block below it.
		List<String> aus = Konsole.sitzung(false, "/setblock 2 63 2 schuetzenfest:werkstein", "/give schuetzenfest:wimperg", "slot 1", "place 2 64 2", "look 2 64 2");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Block] 2 64 2: Block{schuetzenfest:wimperg}") && z.contains("stein=werkstein")), String.join("\n", aus));
	}

	@Test
	void kircheAmMarktplatzWirdNeuGebaut() throws Exception {
		// Loads a plains marketplace between 400 63 0 and 434 80 89, puts stone at 415 70 60 and
		// confirms the church at 415 43. The rebuild turns that stone to air and announces the
		// village by name.
		List<String> aus = Konsole.sitzung(false, "struktur village_plains 400 63 0 434 80 89 schuetzenfest:dorf/marktplatz_plains",
				"/tp 400 64 0", "tick 40", "/setblock 415 70 60 stone", "/schuetzendorf kirche bestaetigen 415 43", "look 415 70 60");
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat\\] Die Kirche von .+ ist neu gebaut\\.")), String.join("\n", aus));
		hat(aus, "[Block] 415 70 60: Block{minecraft:air}");
	}

	@Test
	void turmhelmTraegtSeinenBlockEntityUndWirdGezeichnet() throws Exception {
		// The spire must carry its TurmhelmBlockEntity and render custom geometry with a texture
		// named schiefer.png.
		List<String> aus = Konsole.sitzung(false, "/setblock 8 64 0 schuetzenfest:turmhelm", "look 8 64 0", "render 8 64 0");
		hat(aus, "[Block] 8 64 0: Block{schuetzenfest:turmhelm} mit TurmhelmBlockEntity");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Render] custom_geometry") && z.contains("schiefer.png")), String.join("\n", aus));
	}
}
