/*
 * Runs whole village jobs through Konsole sessions and matches the output lines. Most tests start
 * from a club founded with a table at 2 64 0 (mitDorf). Others convert a village with
 * /schuetzendorf umwandeln, or run a fest and press the booklet's Weiter button (imFest). Exact
 * lines are checked with hat. Lines with changing names or counts are checked with passt, as
 * regular expressions.
 */
package io.github.galvoto.schuetzenfest.dorf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Die Jobs des Dorfs, wie ein Spieler sie über die Konsole erreicht. */
class DorfJobTest {
	/** Der Spieler setzt einen Vereinstisch bei 2 64 0. */
	private static final String[] GRUENDEN = {"/give schuetzenfest:vereinstisch", "slot 1", "place 2 64 0"};

	private static List<String> mitDorf(String... zeilen) throws Exception {
		// GRUENDEN always comes first, so the table stands before any of the given lines run.
		return Konsole.sitzung(false, Stream.concat(Stream.of(GRUENDEN), Stream.of(zeilen)).toArray(String[]::new));
	}

	private static void hat(List<String> aus, String zeile) {
		// Exact whole-line match; on failure the whole output is printed.
		assertTrue(aus.contains(zeile), zeile + " fehlt in:\n" + String.join("\n", aus));
	}

	private static void passt(List<String> aus, String muster) {
		// String.matches must cover the whole line, so patterns wrap the part of interest in .*.
		assertTrue(aus.stream().anyMatch(z -> z.matches(muster)), muster + " fehlt in:\n" + String.join("\n", aus));
	}

	@Test
	void vereinstischGruendetVerein() throws Exception {
		List<String> aus = mitDorf("look 2 64 0");
		passt(aus, "\\[Chat\\] .+ ist gegründet!");
		// The pattern accepts the fest one, two or three days ahead.
		passt(aus, "\\[Chat\\] Das Fest beginnt (morgen|in [23] Tagen)\\.");
		// The colours packet must name the founding table as centre.
		passt(aus, "\\[Paket\\] schuetzenfest:dorf_farben .*zentrum=BlockPos\\{x=2, y=64, z=0}.*");
	}

	@Test
	void listeZeigtDasDorf() throws Exception {
		List<String> aus = mitDorf("/schuetzendorf liste");
		hat(aus, "[Chat] Schützendörfer (1):");
		// The day count may be 1, 2 or 3, as in the founding message.
		passt(aus, "\\[Chat\\] .+ bei \\[2 64 0\\], Tage bis zum Fest: [123]");
	}

	@Test
	void infoZeigtTerminUndHinweis() throws Exception {
		List<String> aus = mitDorf("/schuetzendorf info");
		// A freshly founded club has held no fests.
		hat(aus, "[Chat] Feste bisher: 0");
		hat(aus, "[Chat] Rechtsklick auf den Vereinstisch öffnet das Menü.");
	}

	@Test
	void vorziehenLaesstDasFestBeginnen() throws Exception {
		// 20 ticks give the pulled-forward start time to be announced.
		List<String> aus = mitDorf("/schuetzendorf vorziehen", "tick 20");
		passt(aus, "\\[Chat\\] Das Fest in .+ beginnt sofort\\.");
		passt(aus, "\\[Chat\\] Das Schützenfest in .+ beginnt!");
		// The bell rings at the table's block centre, at volume 2.
		hat(aus, "[Ton] minecraft:bell_block bei 2.5 64.5 0.5, Lautstärke 2.00, Tonhöhe 1.00");
	}

	@Test
	void vorabendWirdAngesagt() throws Exception {
		// „Fest vorziehen“ im Menü legt den Termin auf morgen (steht er schon dort, bleibt er).
		List<String> aus = mitDorf("slot 5", "use 2 64 0", "click Fest vorziehen", "tick 20");
		// The eve notice is only expected once the date is moved to the next day.
		passt(aus, "\\[Chat\\] Morgen ist Schützenfest in .+!");
	}

	@Test
	void neuerTagBringtZuzug() throws Exception {
		// A full day is added between two waits so that the new day is processed.
		List<String> aus = mitDorf("tick 20", "/time add 24000", "tick 20", "entities");
		// Every villager in the entity list is counted, not only the newcomers, and the total must
		// be exactly five.
		assertEquals(5, aus.stream().filter(z -> z.contains(" minecraft:villager ")).count(), String.join("\n", aus));
	}

	@Test
	void ohneTischWirdDasDorfAufgeloest() throws Exception {
		// The ticks after breaking the table let the dissolution happen before the list is asked
		// for.
		List<String> aus = mitDorf("break 2 64 0", "tick 20", "/schuetzendorf liste");
		hat(aus, "[Chat] Hier gibt es kein Schützendorf.");
	}

	@Test
	void buchAufDemTischGibtFestschrift() throws Exception {
		List<String> aus = mitDorf("/give minecraft:book", "slot 1", "use 2 64 0", "inv");
		hat(aus, "[Chat] Du hast die Festschrift bekommen.");
		// The book becomes a written book in slot 1, where the plain book was held.
		passt(aus, "\\[Inventar\\] 1\\*: 1 minecraft:written_book .*");
	}

	@Test
	void tischOeffnetDasPraesidentenmenue() throws Exception {
		List<String> aus = mitDorf("slot 5", "use 2 64 0");
		// The menu packet carries the table as centre; the screen opened from it is the
		// president's.
		passt(aus, "\\[Paket\\] schuetzenfest:praesident_menue .*zentrum=BlockPos\\{x=2, y=64, z=0}.*");
		passt(aus, "\\[Bildschirm\\] .+ \\(PraesidentBildschirm\\)");
	}

	@Test
	void schleichenAmTischMeldetZumUmzug() throws Exception {
		List<String> aus = mitDorf("slot 5", "sneak on", "use 2 64 0");
		// With no banner held, sneaking at the table signs up for the first company.
		hat(aus, "[Chat] Du bist zum Umzug angemeldet: 1. Kompanie");
	}

	@Test
	void menueKnopfLaesstDasFestSofortBeginnen() throws Exception {
		List<String> aus = mitDorf("slot 5", "use 2 64 0", "click Fest sofort beginnen", "tick 20");
		// The button reaches the server as a SOFORT action, and the fest then starts as with the
		// command.
		passt(aus, "\\[Paket an Server\\] schuetzenfest:praesident_aktion .*art=SOFORT.*");
		passt(aus, "\\[Chat\\] Das Schützenfest in .+ beginnt!");
	}

	@Test
	void festschildNenntVereinUndTermin() throws Exception {
		List<String> aus = mitDorf("/give schuetzenfest:festschild", "slot 1", "place 8 64 8", "slot 5", "use 8 64 8");
		// The sign at 8 64 8 repeats what info shows for the club: the date and the number of
		// fests.
		passt(aus, "\\[Chat\\] Das Fest beginnt (morgen|in [23] Tagen)\\.");
		hat(aus, "[Chat] Feste bisher: 0");
	}

	@Test
	void routenstabSetztPunkteUndZeigtDieRoute() throws Exception {
		List<String> aus = mitDorf("/give schuetzenfest:routenstab", "slot 1", "use 10 63 0", "tick 5");
		hat(aus, "[Leiste] Punkt 1 gesetzt.");
		// The route is shown as a block update for a fence one above the clicked block.
		hat(aus, "[Paket] ClientboundBlockUpdatePacket[pos=BlockPos{x=10, y=64, z=0}, state=Block{minecraft:oak_fence}]");
	}

	@Test
	void routenstabWechseltImSchleichenDenModus() throws Exception {
		List<String> aus = mitDorf("/give schuetzenfest:routenstab", "slot 1", "sneak on", "use");
		// A sneaking use with no target switches the mode instead of setting a point.
		hat(aus, "[Leiste] Modus: Antreten");
	}

	@Test
	void routenstabMachtImAnzeigemodusDieMarschprobe() throws Exception {
		// Points at x 10 and x 30 make a 20-block route; four sneaking uses step through the
		// modes, and the last plain use runs the trial.
		List<String> aus = mitDorf("/give schuetzenfest:routenstab", "slot 1", "use 10 63 0", "tick 5", "use 30 63 0",
				"sneak on", "tick 5", "use", "tick 5", "use", "tick 5", "use", "tick 5", "use", "tick 5", "sneak off", "use");
		hat(aus, "[Leiste] Modus: Anzeigen");
		// Only the hint count varies, so it is matched with \d+.
		passt(aus, "\\[Chat\\] Probelauf: 20 Blöcke, 0 Halte, \\d+ Hinweise\\.");
	}

	@Test
	void maieStelltEinenMaibaum() throws Exception {
		List<String> aus = mitDorf("/give schuetzenfest:maie", "slot 1", "use 6 63 9", "look 6 64 9", "inv");
		hat(aus, "[Block] 6 64 9: Block{minecraft:birch_fence}");
		// No inventory line may still hold the maie, so placing it uses it up.
		assertTrue(aus.stream().noneMatch(z -> z.startsWith("[Inventar]") && z.contains("schuetzenfest:maie")), String.join("\n", aus));
	}

	@Test
	void schmuckkisteGibtDenSchmuck() throws Exception {
		// Ein Termin am nächsten Tag ist schon fertig geschmückt (Vorabend): dann ein neues Dorf.
		List<String> aus;
		// A date set for the next day is already decorated, so the session is repeated, at most
		// eight times in all, until another date comes up.
		int versuch = 0;
		do aus = mitDorf("/give schuetzenfest:routenstab", "slot 1", "use 10 63 0", "tick 5", "use 30 63 0", "tick 60",
				"slot 5", "use 1 64 -1", "inv");
		while (aus.contains("[Chat] Das Fest beginnt morgen.") && ++versuch < 8);
		// The number of places still open varies.
		passt(aus, "\\[Leiste\\] Hier ist dein Schmuck\\. Noch \\d+ Stellen offen\\.");
		passt(aus, "\\[Inventar\\] \\d+: 1 schuetzenfest:wimpelrolle .*");
	}

	@Test
	void praesidentOeffnetSeinMenue() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "entities", "use @3");
		// The converted village has its centre at -2 64 -2.
		passt(aus, "\\[Chat\\] .+ ist jetzt ein Schützendorf \\(\\[-2 64 -2\\]\\)\\.");
		passt(aus, "\\[Entity\\] @3 minecraft:villager .*");
		// Using the villager @3 opens the president's screen.
		passt(aus, "\\[Bildschirm\\] .+ \\(PraesidentBildschirm\\)");
	}

	@Test
	void buergerhalleWirdNachRueckfrageNeuGebaut() throws Exception {
		// The confirmation takes the centre's x and z from the conversion, -2 -2.
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/schuetzendorf buergerhalle",
				"/schuetzendorf buergerhalle bestaetigen -2 -2");
		// The first command only asks, and offers a [Neu bauen] link.
		passt(aus, "\\[Chat\\] Soll die Bürgerhalle von .+ neu gebaut werden\\? \\[Neu bauen\\]");
		passt(aus, "\\[Chat\\] Die Bürgerhalle von .+ steht\\.");
	}

	/** Eine drei Blöcke breite Straße von x -30 bis 30 bei z 4–6, ohne die Spalten in {@code ohne}. */
	private static Stream<String> strasse(int... ohne) {
		// 61 columns from -30 to 30, each three blocks deep, all on y 63; the excluded columns
		// leave a gap.
		return IntStream.rangeClosed(-30, 30).filter(x -> IntStream.of(ohne).noneMatch(o -> o == x)).boxed()
				.flatMap(x -> IntStream.rangeClosed(4, 6).mapToObj(z -> "/setblock " + x + " 63 " + z + " minecraft:dirt_path"));
	}

	@Test
	void strassenLiestDasNetzUndPflastert() throws Exception {
		List<String> aus = mitDorf(Stream.concat(strasse(), Stream.of("/schuetzendorf strassen", "look 0 63 5")).toArray(String[]::new));
		// The counts are tied to exactly this layout, so changing strasse changes them.
		passt(aus, "\\[Chat\\] Straßen von .+: 52 Blöcke, 0 Kreuzungen, 2 Abschnitte\\.");
		// The middle of the street becomes marching pavement.
		hat(aus, "[Block] 0 63 5: Block{schuetzenfest:marschpflaster}");
	}

	@Test
	void pruefenMeldetDieWegsicherung() throws Exception {
		// Columns 10 and 11 are left out, so the street is cut in two.
		List<String> aus = mitDorf(Stream.concat(strasse(10, 11), Stream.of("/schuetzendorf pruefen")).toArray(String[]::new));
		hat(aus, "[Chat] Wege geprüft: 1 gesichert, 0 unpassierbar.");
		// The gap is reported as filled at y 64, one above the street.
		hat(aus, "[Chat] Aufgefüllt bei [10 64 5]");
	}

	/** Umgewandeltes Dorf, Fest sofort, der Spieler hält das Programmheft offen; danach {@code weiter}-mal „Weiter“. */
	private static List<String> imFest(int weiter, String... zeilen) throws Exception {
		// Opens the booklet at once after the fest has started, 30 ticks after it was pulled
		// forward.
		Stream<String> vorher = Stream.of("/schuetzendorf umwandeln", "/schuetzendorf vorziehen", "tick 30",
				"/give schuetzenfest:programmheft", "slot 1", "use");
		// Every Weiter is followed by 40 ticks so that the step can take effect before the next
		// one.
		Stream<String> schritte = IntStream.range(0, weiter).boxed().flatMap(i -> Stream.of("click Weiter", "tick 40"));
		// Setup, steps and the extra lines run in this order in one session.
		return Konsole.sitzung(false, Stream.of(vorher, schritte, Stream.of(zeilen)).flatMap(x -> x).toArray(String[]::new));
	}

	@Test
	void programmheftRuftDenNaechstenSchritt() throws Exception {
		List<String> aus = imFest(1);
		hat(aus, "[Chat] Dorfpräsident gibt das Kommando: Antreten");
		// One Weiter calls the first step, Antreten.
		hat(aus, "[Chat] Festtag 1: Antreten");
	}

	@Test
	void antretenAmMarktStelltDieSpielerAuf() throws Exception {
		List<String> aus = imFest(2);
		hat(aus, "[Chat] Antreten auf dem Markt!");
		// The second Weiter lines the players up on the market.
		hat(aus, "[Chat] Angetreten bei Vorstand.");
	}

	@Test
	void teppichAmPlatzKommtImmerWieder() throws Exception {
		// a chunk sent anew overwrites the carpet, so it is sent again while the player is not on his place
		List<String> aus = imFest(2, "/schuetzenfest mitmarschieren", "tick 40");
		// imFest also prints "> tick 40", so lastIndexOf is needed to pick the wait after
		// mitmarschieren.
		List<String> danach = aus.subList(aus.lastIndexOf("> tick 40"), aus.size());
		// More than one non-air block update must follow, which shows that the carpet is sent
		// again.
		assertTrue(danach.stream().filter(z -> z.startsWith("[Paket] ClientboundBlockUpdatePacket[") && !z.endsWith("{minecraft:air}]"))
				.count() > 1, String.join("\n", aus));
	}

	@Test
	void fackelmarschStelltSichZumZapfenstreichAuf() throws Exception {
		// the Zapfenstreich begins at 19:00 at the earliest
		List<String> aus = imFest(3, "/time set 13000", "click Weiter", "tick 40");
		hat(aus, "[Chat] Aufstellung zum Fackelmarsch!");
		// Both the lining up and the Zapfenstreich must be announced.
		hat(aus, "[Chat] Großer Zapfenstreich!");
	}

	@Test
	void umzugBringtGastvereineMit() throws Exception {
		// at 9:00, so the march does not wait
		List<String> aus = Konsole.sitzung(false, "/time set 3000", "/schuetzendorf umwandeln", "/give schuetzenfest:routenstab", "slot 1",
				"use 0 63 10", "tick 5", "use 30 63 10", "tick 5", "use 60 63 10", "/schuetzendorf vorziehen", "tick 30",
				"/give schuetzenfest:programmheft", "slot 2", "use", "click Weiter", "tick 40", "click Weiter", "tick 40", "click Weiter");
		hat(aus, "[Chat] Der Umzug beginnt!");
		// Three comma-separated parts are required, so at least three names.
		passt(aus, "\\[Chat\\] Mit dabei: .+, .+, .+");
	}

	@Test
	void bannerInDerHandMeldetZurFahnenabordnung() throws Exception {
		// a banner of any colour, in either hand, puts the player in the flag section; without it the company
		List<String> aus = Konsole.sitzung(false, "/give minecraft:light_blue_banner", "slot 1", "/schuetzenfest mitmarschieren",
				"swap", "/schuetzenfest mitmarschieren", "swap", "slot 0", "/schuetzenfest mitmarschieren");
		// The banner counts in the main hand and, after the swap, in the off hand; switching to
		// slot 0 leaves it out of hand.
		assertEquals(2, aus.stream().filter("[Chat] Du bist zum Umzug angemeldet: Fahnenabordnung"::equals).count(), String.join("\n", aus));
		hat(aus, "[Chat] Du bist zum Umzug angemeldet: 1. Kompanie");
	}

	@Test
	void ohneRechteNurZumAnsehen() throws Exception {
		// a village the player did not found, and no operator: the staff refuses, the menu and the funds are read-only
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/give schuetzenfest:routenstab", "/deop Spieler", "slot 1",
				"use 10 63 0", "slot 0", "use @3", "screen", "scroll 5", "click Vereinskasse", "screen");
		// Using the staff is refused for a village the player did not found.
		hat(aus, "[Leiste] Dazu hast du keine Rechte.");
		passt(aus, "\\[Text\\] \\d+,\\d+ \"Nur ansehen – ändern darf nur der Präsident\\.\"");
		// The fund's button is drawn but marked inactive.
		passt(aus, "\\[Widget\\] Button \"Freibier ausgeben \\(\\d+ Wertmarken\\)\" bei \\d+,\\d+ \\(inaktiv\\)");
	}

	@Test
	void dorfKoenigUndHandbuchBleibenUeberDenNeustart() throws Exception {
		// Both sessions use the same folder, so the second starts from what the first stored.
		java.nio.file.Path ordner = java.nio.file.Files.createTempDirectory("spiel");
		List<String> vorher = Konsole.sitzung(ordner, List.of(), Stream.concat(Stream.of(GRUENDEN),
				Stream.of("/schuetzenfest koenig Spieler", "/schuetzendorf liste")).toArray(String[]::new));
		// The village line is taken from before the restart and must come back unchanged.
		String dorf = vorher.stream().filter(z -> z.contains(" bei [2 64 0], Tage bis zum Fest: ")).findFirst().orElseThrow();
		List<String> nachher = Konsole.sitzung(ordner, List.of(), "/schuetzendorf liste", "/schuetzenfest koenig", "inv");
		hat(nachher, dorf);
		hat(nachher, "[Chat] Schützenkönig ist Spieler (1).");
		// The handbook must appear exactly once in the inventory after the restart.
		assertEquals(1, nachher.stream().filter(z -> z.contains("minecraft:written_book \"Schützenfest-Handbuch\"")).count(), String.join("\n", nachher));
	}

	@Test
	void dorfstartWirdUmgebautWennDerSpielerNahekommt() throws Exception {
		// A plains village with its marketplace start is placed at x 400 to 434 and z 0 to 89,
		// away from the player.
		List<String> aus = Konsole.sitzung(false, "struktur village_plains 400 63 0 434 80 89 schuetzenfest:dorf/marktplatz_plains",
				"tick 40", "/schuetzendorf liste", "/tp 400 64 0", "tick 40", "/schuetzendorf liste");
		// The teleport line splits the output into before and after the player comes near.
		int nah = aus.indexOf("> /tp 400 64 0");
		// Before the approach the village is not yet a Schützendorf.
		assertTrue(aus.subList(0, nah).contains("[Chat] Hier gibt es kein Schützendorf."), String.join("\n", aus));
		// After the approach a village with its centre at 415 64 43, inside the placed area, is
		// listed.
		passt(aus, "\\[Chat\\] .+ bei \\[415 64 43\\], Tage bis zum Fest: [123]");
	}
}
