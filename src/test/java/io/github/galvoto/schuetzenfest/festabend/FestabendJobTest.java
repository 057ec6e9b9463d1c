/*
 * Most tests first place the DJ desk at 2 64 0 and use it, then add blocks, entities, ticks or
 * commands and look for exact lines or line starts. The lines checked include chat, the action
 * bar, block states, packets, voice output and the client screen. Entities are addressed by their
 * @ number in order of appearance, and a second player is driven with "as Gast".
 */
package io.github.galvoto.schuetzenfest.festabend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Die Jobs des Festabends, über die Konsole erreicht wie ein Spieler. */
class FestabendJobTest {
	/**
	 * The desk always goes at 2 64 0, and the later use and look lines address it by these
	 * coordinates.
	 */
	private static final String PULT = "/setblock 2 64 0 schuetzenfest:dj_pult";

	private static List<String> spiel(String... zeilen) throws Exception {
		return Konsole.sitzung(false, zeilen);
	}

	private static void hat(List<String> aus, String zeile) {
		assertTrue(aus.contains(zeile), zeile + " fehlt in\n" + String.join("\n", aus));
	}

	/**
	 * Only the start of a line is compared, for lines whose tail varies, such as packets that
	 * carry ids.
	 */
	private static void hatAnfang(List<String> aus, String anfang) {
		assertTrue(aus.stream().anyMatch(z -> z.startsWith(anfang)), anfang + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void djPultSpieltDieTitelDurchBisAus() throws Exception {
		// The look right after the first use shows title 0 lit in the bunt scene. The further uses
		// step on until the desk goes out.
		List<String> aus = spiel(PULT, "use 2 64 0", "look 2 64 0", "use 2 64 0", "use 2 64 0", "use 2 64 0", "use 2 64 0", "use 2 64 0");
		hat(aus, "[Leiste] Es läuft: Augen verlieren");
		hatAnfang(aus, "[Paket] schuetzenfest:lautsprecher_start Start[anlage=festabend:minecraft:overworld:");
		hat(aus, "[Block] 2 64 0: Block{schuetzenfest:dj_pult}[facing=north,lit=true,szene=bunt,titel=0]");
		// nach dem letzten der fünf Titel geht das Pult aus
		hat(aus, "[Leiste] Pult aus.");
	}

	@Test
	void djPultWechseltMitSchleichenDieSzene() throws Exception {
		// Using the desk while sneaking switches the light scene instead of the title. The block
		// therefore stays lit but leaves szene=bunt.
		List<String> aus = spiel(PULT, "slot 8", "use 2 64 0", "sneak on", "use 2 64 0", "look 2 64 0");
		hatAnfang(aus, "[Leiste] Lichtszene: ");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Block] 2 64 0: ") && z.contains("lit=true") && !z.contains("szene=bunt")),
				String.join("\n", aus));
	}

	@Test
	void livestreamLeitetDieStimmeAufDieBoxen() throws Exception {
		// With no speaker placed, the voice goes to a single channel.
		List<String> aus = spiel("/schuetzenfest livestream", PULT, "use 2 64 0", "tick 20", "speak");
		hat(aus, "[Chat] Livestream an.");
		hat(aus, "[Leiste] Mikrofon an.");
		hat(aus, "[Stimme] Paket umgeleitet (abgebrochen), 1 Kanäle");
		hat(aus, "[Stimme] LocationalAudioChannel festzelt_dj: +1 (1 gesamt)");
	}

	@Test
	void livestreamNimmtHoechstensVierBoxen() throws Exception {
		// Five speakers stand four blocks apart, but only four channels are used.
		List<String> aus = spiel("/schuetzenfest livestream", PULT, "/setblock 6 64 0 schuetzenfest:lautsprecher",
				"/setblock 10 64 0 schuetzenfest:lautsprecher", "/setblock 14 64 0 schuetzenfest:lautsprecher",
				"/setblock 18 64 0 schuetzenfest:lautsprecher", "/setblock 22 64 0 schuetzenfest:lautsprecher", "use 2 64 0",
				"tick 20", "speak");
		hat(aus, "[Stimme] Paket umgeleitet (abgebrochen), 4 Kanäle");
	}

	@Test
	void liederListetDenLeerenOrdner() throws Exception {
		List<String> aus = spiel("/schuetzenfest lieder");
		hatAnfang(aus, "[Chat] Keine eigenen Lieder im Ordner ");
	}

	@Test
	void liederNeuladenBestaetigt() throws Exception {
		hat(spiel("/schuetzenfest lieder neuladen"), "[Chat] Die eigenen Lieder werden neu geladen.");
	}

	@Test
	void songwunschOhnePultWirdAbgewiesen() throws Exception {
		hat(spiel("/schuetzenfest songwunsch"), "[Chat] Hier ist kein Pult in der Nähe.");
	}

	@Test
	void songwunschKommtAufDieListe() throws Exception {
		// Clicking the song name sends lied=2 to the server. The list on the screen then shows the
		// song with the name of the player who wished for it.
		List<String> aus = spiel(PULT, "use 2 64 0", "/schuetzenfest songwunsch", "click Egon der Esel", "screen");
		hat(aus, "[Bildschirm] Wunsch an den DJ (SongwunschBildschirm)");
		hat(aus, "[Paket an Server] schuetzenfest:songwunsch_aktion Aktion[pult=BlockPos{x=2, y=64, z=0}, lied=2]");
		hat(aus, "[Leiste] Dein Wunsch ist notiert.");
		hat(aus, "[Text] 109,140 \"1. Egon der Esel – Spieler\"");
	}

	@Test
	void zeltbarometerZeigtDieStimmung() throws Exception {
		List<String> aus = spiel(PULT, "use 2 64 0", "/setblock 4 64 0 schuetzenfest:zeltbarometer", "use 4 64 0");
		// Right after the desk is switched on, the mood reads 0.
		hat(aus, "[Leiste] Stimmung: 0 – flau");
	}

	@Test
	void getrunkeneGlaeserHebenDieStimmung() throws Exception {
		// ohne Getränke steht das Barometer nach dieser Zeit auf 6
		List<String> aus = spiel(PULT, "use 2 64 0", "/give schuetzenfest:pils 3", "slot 1", "sneak on", "use", "tick 33", "use",
				"tick 33", "use", "tick 33", "sneak off", "/setblock 4 64 0 schuetzenfest:zeltbarometer", "tick 600", "slot 8", "use 4 64 0");
		// After the three pils are used while sneaking, 33 ticks apart, the reading after 600 more
		// ticks is 15.
		hat(aus, "[Leiste] Stimmung: 15 – locker");
	}

	@Test
	void lichtGehtPerKlickAn() throws Exception {
		List<String> aus = spiel("/setblock 6 64 0 schuetzenfest:nebelmaschine", "use 6 64 0", "look 6 64 0");
		hat(aus, "[Leiste] Licht an.");
		// A click lights the lamp without any redstone, so powered stays false.
		hat(aus, "[Block] 6 64 0: Block{schuetzenfest:nebelmaschine}[facing=north,lit=true,powered=false,szene=bunt]");
	}

	@Test
	void schlagzeugBuchtDieBandUndSieSpieltAuf() throws Exception {
		// Using the drum kit books the band, with the keyboard and microphone stand placed beside
		// it. The lines after 40 and then 140 more ticks show the drummer entity, the band's
		// speaker start and the first sung line.
		List<String> aus = spiel(PULT, "/setblock 4 64 0 schuetzenfest:schlagzeug", "/setblock 5 64 0 schuetzenfest:keyboard",
				"/setblock 6 64 0 schuetzenfest:mikrofonstaender", "use 4 64 0", "tick 40", "entities", "tick 140");
		hat(aus, "[Leiste] Die Band ist gebucht.");
		hat(aus, "[Chat] Die Band spielt auf!");
		hatAnfang(aus, "[Entity] @3 minecraft:villager \"Schlagzeuger\"");
		hatAnfang(aus, "[Paket] schuetzenfest:lautsprecher_start Start[anlage=band:");
		hat(aus, "[Leiste] Sänger: ♪ Die Fahnen wehen, die Trommel ruft ♪");
	}

	@Test
	void musikerNimmtSongwuenscheAn() throws Exception {
		// The booked drummer is entity @3. Using it opens the song request for the band, and the
		// data packet for it carries band=true.
		List<String> aus = spiel(PULT, "/setblock 4 64 0 schuetzenfest:schlagzeug", "use 4 64 0", "tick 40", "slot 8", "use @3");
		hatAnfang(aus, "[Paket] schuetzenfest:songwunsch Daten[pult=BlockPos{x=2, y=64, z=0}, band=true,");
		hat(aus, "[Bildschirm] Wunsch an die Band (SongwunschBildschirm)");
	}

	@Test
	void movingHeadWechseltImTaktDieFarbe() throws Exception {
		List<String> aus = spiel("/setblock 2 64 0 schuetzenfest:moving_head", "slot 8", "use 2 64 0", "tick 10", "look 2 64 0");
		// After 10 ticks the moving head has switched to colour 4 and points down.
		hat(aus, "[Block] 2 64 0: Block{schuetzenfest:moving_head}[facing=north,lit=true,powered=false,szene=bunt,kopf=unten,farbe=4,traverse=false] mit MovingHeadBlockEntity");
	}

	@Test
	void zeltfeierHoltDorfbewohnerZumPult() throws Exception {
		// After 200 ticks, the villager summoned at 12 64 12 must stand within x 0 to 5 and z −3
		// to 3 of the desk.
		List<String> aus = spiel(PULT, "use 2 64 0", "/summon villager 12 64 12", "tick 200", "entities");
		// der Gast geht vom Rand zum Pult bei 2 64 0
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Entity\\] @3 minecraft:villager .* bei [0-5]\\.\\d+ 64\\.0 -?[0-3]\\.\\d+")),
				String.join("\n", aus));
	}

	@Test
	void zeltfeierOhneStehplatzUndFreieBank() throws Exception {
		// the player takes the only bench and stone walls in the pult, so the guest finds no place; the server ticks on
		List<String> aus = spiel("/setblock 2 64 5 schuetzenfest:bierbank", "slot 5", "use 2 64 5", PULT,
				"/setblock 1 64 0 stone", "/setblock 3 64 0 stone", "/setblock 2 64 1 stone", "/setblock 2 64 -1 stone",
				"use 2 64 0", "/summon villager 6 64 8", "tick 60");
		// The only check is that all 60 ticks run.
		hat(aus, "[Host] 60 Ticks, Spielzeit 60, Tageszeit 60");
	}

	@Test
	void zapfenstreichSperrtDasPult() throws Exception {
		// Starting the fest at the Zapfenstreich locks the desk that is already playing.
		List<String> aus = spiel(PULT, "use 2 64 0", "/schuetzenfest start zapfenstreich", "use 2 64 0");
		hat(aus, "[Chat] Großer Zapfenstreich!");
		hat(aus, "[Leiste] Das Pult ist gerade gesperrt.");
	}

	@Test
	void kehrausSpieltDasLetzteLied() throws Exception {
		// Moving on from the evening tent phase while the desk plays brings the last song.
		List<String> aus = spiel("/schuetzenfest start festzelt_abend", PULT, "use 2 64 0", "/schuetzenfest weiter");
		hat(aus, "[Chat] Das letzte Lied!");
	}

	@Test
	void kroenungsballMachtDasLichtWarm() throws Exception {
		// In day 4's evening phase, the red scene light at 4 66 2 is replaced by the warm one.
		List<String> aus = spiel(PULT, "/setblock 4 66 2 schuetzenfest:szenenlicht_rot", "use 2 64 0", "/schuetzenfest tag 4",
				"/schuetzenfest phase festzelt_abend", "look 4 66 2");
		hat(aus, "[Chat] Der Krönungsball beginnt!");
		hat(aus, "[Block] 4 66 2: Block{schuetzenfest:szenenlicht_warm}[level=0,waterlogged=false]");
	}

	@Test
	void gesetzteUndAbgebauteBoxenAendernDieAnlage() throws Exception {
		List<String> aus = spiel(PULT, "use 2 64 0", "/give schuetzenfest:lautsprecher", "slot 1", "place 6 64 0", "tick 20",
				"break 6 64 0", "tick 20");
		// Both packets share this prefix. The speaker list first holds the placed box, and after
		// the box is broken it holds the desk itself.
		String anlage = "[Paket] schuetzenfest:lautsprecher_anlage Anlage[anlage=festabend:minecraft:overworld:549755813952, hoch=[BlockPos{x=";
		hat(aus, anlage + "6, y=64, z=0}], bass=[]]");
		// ohne Box spielt das Pult selbst
		hat(aus, anlage + "2, y=64, z=0}], bass=[]]");
	}

	@Test
	void polonaiseZiehtDenMitspielerHinterher() throws Exception {
		// too early at the default mood of 70; from 1 on the second player joins in behind the first, is pulled after him and leaves by sneaking
		List<String> aus = spiel(PULT, "use 2 64 0", "join Gast", "slot 8", "use @3", "/schuetzenfest konsole setzen festabend polonaise_ab 1",
				"tick 60", "as Gast slot 8", "as Gast use @1", "/tp 3 64 0", "tick 2", "as Gast sneak on", "tick 2");
		hat(aus, "[Leiste] Für die Polonaise ist die Stimmung noch zu flau. Ab 70 geht's los.");
		hat(aus, "[Chat] Gast hängt sich an dich: Du führst die Polonaise an!");
		hat(aus, "[Gast] [Chat] Du hängst hinter Spieler.");
		// After the leader teleports to 3 64 0, the guest receives a pull of 0.32 along x.
		hat(aus, "[Gast] [Paket] ClientboundSetEntityMotionPacket[id=3, motion=(0.32, 0.0, 0.0)]");
		hat(aus, "[Gast] [Chat] Du hast die Polonaise verlassen.");
		hat(aus, "[Chat] Die Polonaise ist zu Ende.");
	}

	@Test
	void redstoneSchaltetDasLicht() throws Exception {
		// the signal switches the lamp on; a click overrules a steady signal; losing the signal switches it off
		List<String> aus = spiel("/setblock 6 64 0 schuetzenfest:nebelmaschine", "/setblock 7 64 0 minecraft:redstone_block", "look 6 64 0",
				"use 6 64 0", "look 6 64 0", "use 6 64 0", "break 7 64 0", "look 6 64 0");
		hat(aus, "[Block] 6 64 0: Block{schuetzenfest:nebelmaschine}[facing=north,lit=true,powered=true,szene=bunt]");
		hat(aus, "[Block] 6 64 0: Block{schuetzenfest:nebelmaschine}[facing=north,lit=false,powered=true,szene=bunt]");
		hat(aus, "[Block] 6 64 0: Block{schuetzenfest:nebelmaschine}[facing=north,lit=false,powered=false,szene=bunt]");
	}

	@Test
	void sitzendeSchunkelnMitDemSprung() throws Exception {
		List<String> aus = spiel("/setblock 2 64 3 schuetzenfest:bierbank", "slot 5", "use 2 64 3", "jump", PULT, "use 2 64 0", "jump",
				"tick 40", "entities", "keys jump", "tick 5", "keys");
		// ohne Feier ein Hinweis; mit Feier schaltet ein Sprung an, gehaltenes Springen zählt als ein Druck
		hat(aus, "[Leiste] Ohne Feier kein Schunkeln.");
		hat(aus, "[Leiste] Schunkeln an.");
		// der Sitz schwingt im Takt zur Seite
		hat(aus, "[Entity] @3 schuetzenfest:sitz \"Sitz\" bei 2.4 64.6 3.5");
		assertTrue(aus.stream().filter("[Leiste] Schunkeln aus."::equals).count() == 1, String.join("\n", aus));
	}

	@Test
	void polonaiseZumBandlied() throws Exception {
		// sechs Gäste (@3 bis @8), von denen drei von vier mittanzen; der Schlagzeuger (@9) nimmt den Wunsch an
		List<String> aus = spiel(PULT, "/setblock 4 64 0 schuetzenfest:schlagzeug", "/setblock 2 64 5 schuetzenfest:bierbank",
				"/setblock 3 64 5 schuetzenfest:bierbank", "/setblock 4 64 5 schuetzenfest:bierbank", "/summon villager 6 64 8",
				"/summon villager 7 64 8", "/summon villager 8 64 8", "/summon villager 6 64 9", "/summon villager 7 64 9",
				"/summon villager 8 64 9", "use 2 64 0", "use 4 64 0", "tick 40", "slot 8", "use @9", "click >",
				"click Dreihundertsechzig Grad", "click Schließen", "tick 4200", "use @3", "use @4", "use @5", "use @6", "use @7", "use @8");
		// After 4200 ticks, at least one of the player's uses on the six guests must attach the
		// player behind a dancer.
		hat(aus, "[Chat] Polonaise! Die Band spielt Dreihundertsechzig Grad.");
		hatAnfang(aus, "[Chat] Du hängst hinter ");
	}
}
