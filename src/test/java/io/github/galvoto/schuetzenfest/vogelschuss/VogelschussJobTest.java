/*
 * Drives the bird-shoot features through scripted Konsole sessions and checks the printed lines,
 * in any order unless indexes are compared. Tests that need a working stand put STAND's lines in
 * front of their own via amStand, while the rest place only the blocks they inspect. The shooting
 * tests aim by teleporting to 0 66 0 with a fixed view, then repeat a wait, use, hold and release
 * cycle.
 */
package io.github.galvoto.schuetzenfest.vogelschuss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The bird-shoot jobs, through the console as a player reaches them. */
class VogelschussJobTest {
	/** A complete stand: rest at 0 64 1 facing south, box on a 3-segment mast 6 ahead and 3 up, fences, flag pole, roof over the shooter; a bird in the box. */
	private static final String[] STAND = {"/give schuetzenfest:gewehrauflage", "slot 1", "place 0 64 1",
			"/setblock 0 64 7 schuetzenfest:gittermast_segment", "/setblock 0 65 7 schuetzenfest:gittermast_segment",
			"/setblock 0 66 7 schuetzenfest:gittermast_segment", "/setblock 0 67 7 schuetzenfest:kugelfangkasten",
			"/setblock 0 64 5 schuetzenfest:sicherheitszaun", "/setblock 0 64 9 schuetzenfest:sicherheitszaun",
			"/setblock 2 64 7 schuetzenfest:sicherheitszaun", "/setblock -2 64 7 schuetzenfest:sicherheitszaun",
			"/setblock 3 64 1 schuetzenfest:fahnenmast", "/setblock 0 68 0 schuetzenfest:schuetzenstand_dach",
			"/give schuetzenfest:holzvogel", "use 0 67 7"};

	/**
	 * One session runs STAND first, so the stand and the hanging bird exist before the given
	 * lines.
	 */
	private static List<String> amStand(String... zeilen) throws Exception {
		return Konsole.sitzung(false, Stream.concat(Stream.of(STAND), Stream.of(zeilen)).toArray(String[]::new));
	}

	/**
	 * Checks that every expected line is present in any order and prints the whole output on
	 * failure.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + "\n" + String.join("\n", aus));
	}

	@Test
	void gittermastRichtetSichNachDenNachbarn() throws Exception {
		// Three stacked segments take foot, middle and top from the segments below and above them.
		hat(Konsole.sitzung(false, "/give schuetzenfest:gittermast_segment 3", "slot 1", "place 0 64 2", "place 0 65 2", "place 0 66 2",
				"look 0 64 2", "look 0 65 2", "look 0 66 2"),
				"[Block] 0 64 2: Block{schuetzenfest:gittermast_segment}[teil=fuss]",
				"[Block] 0 65 2: Block{schuetzenfest:gittermast_segment}[teil=mitte]",
				"[Block] 0 66 2: Block{schuetzenfest:gittermast_segment}[teil=spitze]");
	}

	@Test
	void kugelfangkastenStehtZweiHochUndFaelltGanz() throws Exception {
		// The box placed at 3 64 3 fills two blocks; breaking the upper half also clears the lower
		// one.
		hat(Konsole.sitzung(false, "/give schuetzenfest:kugelfangkasten", "slot 1", "place 3 64 3", "look 3 65 3", "break 3 65 3", "look 3 64 3"),
				"[Block] 3 65 3: Block{schuetzenfest:kugelfangkasten}[facing=north,half=upper]",
				"[Block] 3 64 3: Block{minecraft:air}");
	}

	@Test
	void holzvogelHaengtImKastenUndBelegtIhn() throws Exception {
		// The second bird is used on the box's lower half and is refused because the box is taken;
		// the status shows the crown at 3/3.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:kugelfangkasten", "slot 1", "place 3 64 3",
				"/give schuetzenfest:holzvogel 2", "use 3 65 3", "/schuetzenfest vogel status", "slot 2", "use 3 64 3");
		hat(aus, "[Chat] Der Vogel hängt im Kasten.", "[Chat] Vogel bei 3, 64, 3:", "[Chat] Krone: 3/3 (intakt)",
				"[Chat] Im Kasten hängt schon ein Vogel.");
	}

	@Test
	void vogelOhneKastenFaelltAlsItemZurueck() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:kugelfangkasten", "slot 1", "place 3 64 3",
				"/give schuetzenfest:holzvogel", "use 3 64 3", "break 3 64 3", "tick 20", "entities");
		String alles = String.join("\n", aus);
		assertTrue(alles.contains("[Chat] Der Vogel hängt im Kasten."), alles);
		// Once the box is broken, no bird entity is left, only an item at the box's spot.
		assertTrue(aus.stream().noneMatch(z -> z.contains("schuetzenfest:holzvogel \"Holzvogel\" bei")), alles);
		assertTrue(aus.stream().anyMatch(z -> z.contains("minecraft:item") && z.endsWith("bei 3.5 64.0 3.0")), alles);
	}

	@Test
	void standPruefenErkenntDenVollstaendigenStand() throws Exception {
		// Removing the fence behind the box at 0 64 9 turns the same check negative.
		hat(amStand("/schuetzenfest stand pruefen 0 64 1", "/setblock 0 64 9 minecraft:air", "/schuetzenfest stand pruefen 0 64 1"),
				"[Chat] Der Schießstand ist vollständig.", "[Chat] Hier ist kein Schießstand zu erkennen.");
	}

	@Test
	void koenigsschussKroentDenSchuetzen() throws Exception {
		// from 0 66 0, aimed at each part's hit zone in the order of the shoot (crown, wings, sceptre, orb, body);
		// a shot every 52 ticks (the cooldown is 40)
		String[][] ziele = {{"0 -14.99", "3"}, {"3.6 -9.23", "5"}, {"-3.6 -9.23", "5"}, {"-3.17 -1.83", "2"}, {"3.17 -1.83", "2"}, {"0 -8.66", "12"}};
		List<String> zeilen = new ArrayList<>(List.of(STAND));
		zeilen.add("/give schuetzenfest:schuetzengewehr");
		for (String[] ziel : ziele) {
			zeilen.add("/tp 0 66 0 " + ziel[0]);
			// use starts drawing and, 12 held ticks later, release fires; the 40-tick wait lets
			// the cooldown pass.
			for (int i = Integer.parseInt(ziel[1]); i > 0; i--) zeilen.addAll(List.of("tick 40", "use", "tick 12", "release"));
		}
		zeilen.addAll(List.of("entities", "/schuetzenfest vogel status"));
		List<String> aus = Konsole.sitzung(false, zeilen.toArray(String[]::new));
		// The crown's loss is announced in chat, the orb's only in the action bar.
		hat(aus, "[Chat] Spieler hat Krone abgeschossen!", "[Leiste] Reichsapfel ist abgefallen!",
				"[Chat] Spieler hat den Vogel abgeschossen und ist neuer Schützenkönig!", "[Titel] Neuer Schützenkönig!",
				"[Untertitel] Es lebe König Spieler!", "[Chat] Es hängt kein Vogel im Kasten.");
		String alles = String.join("\n", aus);
		// the crown's trophy lies in front of it; three rockets go up over the bird
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Entity\\] @\\d+ minecraft:item .* bei 0\\.5 69\\.3 6\\.0")), alles);
		assertEquals(3, aus.stream().filter(z -> z.contains(" minecraft:firework_rocket ")).count(), alles);
	}

	@Test
	void fahnenmastHisstUndHoltDieFahneEin() throws Exception {
		// The flag used on the lower of two mast blocks shows on the upper one; the second use
		// takes it in, and the flag returns to slot 1.
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:fahnenmast 2", "/give schuetzenfest:vereinsfahne", "slot 1",
				"place 3 64 3", "place 3 65 3", "slot 2", "use 3 64 3", "look 3 65 3", "use 3 64 3", "look 3 65 3", "inv");
		hat(aus, "[Leiste] Die Fahne ist gehisst!", "[Block] 3 65 3: Block{schuetzenfest:fahnenmast}[gehisst=true,facing=west]",
				"[Leiste] Die Fahne ist eingeholt.", "[Block] 3 65 3: Block{schuetzenfest:fahnenmast}[gehisst=false,facing=west]",
				"[Inventar] 1: 1 schuetzenfest:vereinsfahne \"Vereinsfahne\"");
	}

	@Test
	void schiessmeisterErnennenUndEntlassen() throws Exception {
		// Appoints, lists, dismisses and lists again for the player Spieler.
		hat(Konsole.sitzung(false, "/schuetzenfest schiessmeister ernennen Spieler", "/schuetzenfest schiessmeister liste",
				"/schuetzenfest schiessmeister entlassen Spieler", "/schuetzenfest schiessmeister liste"),
				"[Chat] Spieler ist jetzt Schießmeister.", "[Chat] - Spieler", "[Chat] Spieler ist nicht mehr Schießmeister.",
				"[Chat] Es gibt keinen Schießmeister.");
	}

	@Test
	void schiesslisteRuftDenAngemeldetenAuf() throws Exception {
		// tick 1 lets the list call the newly registered shooter.
		hat(amStand("/schuetzenfest anmelden", "tick 1", "/schuetzenfest liste", "/schuetzenfest abmelden", "/schuetzenfest liste"),
				"[Chat] Du stehst auf der Schießliste.", "[Leiste] Du bist dran! Du hast 30 Sekunden.", "[Chat] ▶ Spieler",
				"[Chat] Du bist von der Schießliste abgemeldet.", "[Chat] Die Schießliste ist leer.");
	}

	@Test
	void trophaeeHaengtImRahmenAnDerWand() throws Exception {
		// on a wall face a frame goes up; on the floor the trophy stays in the hand; one frame per spot
		List<String> aus = Konsole.sitzung(false, "/setblock 0 64 3 minecraft:stone", "/give schuetzenfest:vogelteil_trophaee", "slot 1",
				"use 0 64 3 north", "/give schuetzenfest:vogelteil_trophaee", "use 0 64 3", "use 0 64 3 north", "entities", "inv");
		// The trophy used with no face given stays selected in slot 1.
		hat(aus, "[Inventar] 1*: 1 schuetzenfest:vogelteil_trophaee \"Vogelteil-Trophäe\"");
		// Only one frame hangs on the north side at 0.5 64.0 2.5, and the repeated use on that
		// face fails.
		assertEquals(1, aus.stream().filter(z -> z.matches("\\[Entity\\] @\\d+ minecraft:item_frame .* bei 0\\.5 64\\.0 2\\.5")).count(), String.join("\n", aus));
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Host] use 0 64 3:") && z.endsWith("Server FAIL")), String.join("\n", aus));
	}

	@Test
	void schiesslisteRuftDieSchuetzenReihumAuf() throws Exception {
		// Gast is called first; Spieler's shot out of turn is refused, the shooting master calls the next, after his shot it is Gast's turn again
		List<String> aus = amStand("join Gast", "as Gast /schuetzenfest anmelden", "/schuetzenfest anmelden", "tick 1",
				"/give schuetzenfest:schuetzengewehr", "/tp 0 66 0 0 -14.99", "tick 40", "use", "tick 12", "release",
				"as Gast /schuetzenfest aufruf weiter", "/schuetzenfest schiessmeister ernennen Gast", "as Gast /schuetzenfest aufruf weiter",
				"tick 40", "use", "tick 12", "release");
		// Gast's aufruf weiter fails as an unknown command before the appointment, then passes the
		// turn to Spieler, whose hit on the crown hands it back to Gast.
		hat(aus, "[Gast] [Leiste] Du bist dran! Du hast 30 Sekunden.", "[Chat] Gast, du bist dran! Du hast 30 Sekunden.",
				"[Leiste] Jetzt ist Gast dran.", "[Gast] [Chat] Unknown or incomplete command at position 14: aufruf weiter",
				"[Leiste] Du bist dran! Du hast 30 Sekunden.", "[Leiste] Treffer: Krone");
		assertEquals(2, aus.stream().filter(z -> z.equals("[Gast] [Leiste] Du bist dran! Du hast 30 Sekunden.")).count(), String.join("\n", aus));
	}

	@Test
	void trophaeeWirdNachDerSperreVomSchiessmeisterAufgehoben() throws Exception {
		// Spieler holt die Krone herunter (drei Schuss); die Trophäe liegt für den Schießmeister Gast, auch wenn Spieler daneben steht
		List<String> zeilen = new ArrayList<>(List.of(STAND));
		// Gast becomes op and shooting master, and Spieler gets the gun and aims at the crown.
		zeilen.addAll(List.of("join Gast", "/op Gast", "/schuetzenfest schiessmeister ernennen Gast", "/give schuetzenfest:schuetzengewehr", "/tp 0 66 0 0 -14.99"));
		for (int i = 0; i < 3; i++) zeilen.addAll(List.of("tick 40", "use", "tick 12", "release"));
		// Both players wait at 0 68 5 near the fallen trophy; entities is listed after 5 and after
		// 15 ticks.
		zeilen.addAll(List.of("/tp 0 68 5", "as Gast /tp 0 68 5", "tick 5", "entities", "tick 10", "entities", "inv", "as Gast inv"));
		List<String> aus = Konsole.sitzung(false, zeilen.toArray(String[]::new));
		// Lines after Gast's inv command belong to Gast's inventory; before it, Spieler's
		// inventory must show no trophy.
		int gast = aus.indexOf("> as Gast inv");
		hat(aus, "[Leiste] Krone ist abgefallen!");
		assertTrue(aus.subList(gast, aus.size()).contains("[Gast] [Inventar] 1: 1 schuetzenfest:vogelteil_trophaee \"Trophäe: Krone\""), String.join("\n", aus));
		assertTrue(aus.subList(0, gast).stream().noneMatch(z -> z.startsWith("[Inventar]") && z.contains("Trophäe")), String.join("\n", aus));
		// nach 5 Ticks liegt sie noch (Aufhebesperre 10 Ticks), danach ist sie weg
		assertEquals(1, aus.stream().filter(z -> z.matches("\\[Entity\\] @\\d+ minecraft:item .* bei 0\\.5 69\\.3 6\\.0")).count(), String.join("\n", aus));
	}
}
