/*
 * Plays fair features through as a player would. Each test feeds a command script to
 * Konsole.sitzung and searches the returned transcript for block states, entities, sounds,
 * messages, packets and inventory slots. hat wants one exact line, ohne wants a fragment in no
 * line, and passt wants a line matching a regex; each failure prints the whole transcript.
 * Entities are addressed by the @ ids that the listings print. Some checks compare positions
 * within the transcript, which relies on each command being echoed as a line starting with "> ".
 */
package io.github.galvoto.schuetzenfest.kirmes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Die Jobs der Kirmes, über die Konsole erreicht wie ein Spieler. */
class KirmesJobTest {
	/**
	 * Runs the commands as one session and returns the transcript that the checks below search.
	 */
	private static List<String> spiel(String... zeilen) throws Exception {
		return Konsole.sitzung(false, zeilen);
	}

	/**
	 * Needs an exact whole-line match, so the bracket prefix and every number must be written in
	 * full.
	 */
	private static void hat(List<String> aus, String zeile) {
		assertTrue(aus.contains(zeile), zeile + " fehlt in\n" + String.join("\n", aus));
	}

	/**
	 * Passes only if no line contains the fragment anywhere, so a short fragment such as an entity
	 * id rules out every line that mentions it.
	 */
	private static void ohne(List<String> aus, String teil) {
		assertTrue(aus.stream().noneMatch(z -> z.contains(teil)), teil + " steht in\n" + String.join("\n", aus));
	}

	@Test
	void fahrgeschaeftWirdAufgestelltUndNichtDoppelt() throws Exception {
		// The two items end up in slots 1 and 2: slot 1 places the ride, and slot 2 then tries the
		// same spot.
		List<String> aus = spiel("/give schuetzenfest:karussell 2", "slot 1", "use 0 63 3", "slot 2", "use 0 63 3", "entities", "inv");
		// The ride entity @3 stands centred on top of the clicked block 0 63 3.
		hat(aus, "[Entity] @3 schuetzenfest:karussell \"Karussell\" bei 0.5 64.0 3.5");
		hat(aus, "[Leiste] Hier ist kein Platz für das Fahrgeschäft.");
		// The refused placement consumes nothing, so slot 2 still holds one.
		hat(aus, "[Inventar] 2*: 1 schuetzenfest:karussell \"Karussell\"");
	}

	@Test
	void laufendesFahrgeschaeftSetztHuelleUndLicht() throws Exception {
		// A sneaking use starts the ride, 40 ticks pass before hull and light are looked up, and a
		// second sneaking use stops it.
		List<String> aus = spiel("/give schuetzenfest:karussell", "slot 1", "use 0 63 3", "sneak on", "use @3", "tick 40",
				"look 1 64 6", "look 6 66 3", "use @3", "look 6 66 3");
		hat(aus, "[Leiste] Karussell läuft!");
		hat(aus, "[Block] 1 64 6: Block{schuetzenfest:fahrgeschaeft_huelle}[hoehe=8]");
		hat(aus, "[Block] 6 66 3: Block{schuetzenfest:fahrgeschaeft_licht}[level=12,waterlogged=false]");
		hat(aus, "[Leiste] Karussell steht still.");
		// After stopping, the light block at 6 66 3 is gone.
		hat(aus, "[Block] 6 66 3: Block{minecraft:air}");
	}

	@Test
	void spielerSteigtInsFahrgeschaeft() throws Exception {
		// A plain use mounts the player, so the only check is that the player is no longer listed
		// at 0.5 64.0 0.5.
		List<String> aus = spiel("/give schuetzenfest:karussell", "slot 1", "use 0 63 3", "use @3", "entities");
		ohne(aus, "\"Spieler\" bei 0.5 64.0 0.5");
	}

	@Test
	void fahrgeschaeftWirdNurGeduecktAbgebaut() throws Exception {
		// The first attack, without sneaking, only shows a hint; the sneaking attack removes the
		// ride, plays the wood sound at its position and drops item entity @4 there.
		List<String> aus = spiel("/give schuetzenfest:karussell", "slot 1", "use 0 63 3", "attack @3", "sneak on", "attack @3", "entities");
		hat(aus, "[Leiste] Zum Abbauen beim Schlagen schleichen.");
		hat(aus, "[Ton] minecraft:wood_break bei 0.5 64.0 3.5, Lautstärke 1.00, Tonhöhe 0.80");
		ohne(aus, "schuetzenfest:karussell \"Karussell\" bei");
		hat(aus, "[Entity] @4 minecraft:item \"entity.minecraft.item\" bei 0.5 64.0 3.5");
	}

	/** Abgebaut gibt der Boxautomat sein Item einmal zurück, gleich welche Hälfte der Spieler abbaut. */
	@Test
	void abgebauterBoxautomatGibtSeinItemZurueck() throws Exception {
		// Both machines are placed from slot 1. The first is broken at its upper block 1 65 2 and
		// the second at its lower block -1 64 2, and the teleport between them plus 20 ticks let
		// the player collect whatever dropped.
		List<String> aus = spiel("/give schuetzenfest:boxautomat 2", "slot 1", "use 1 63 2", "use -1 63 2", "break 1 65 2", "break -1 64 2",
				"/tp 0 64 2", "tick 20", "inv", "entities");
		// Exactly the two placed items come back and no item entity is left lying, so neither
		// machine dropped twice.
		hat(aus, "[Inventar] 1*: 2 schuetzenfest:boxautomat \"Boxautomat\"");
		ohne(aus, "minecraft:item");
	}

	@Test
	void autoscooterBausatzBautHalleMitWagenUndKulisse() throws Exception {
		// One kit use builds the hall and spawns several entities, among them car @8 and the
		// backdrop @9; the barrier block at 2 64 -10 is then broken.
		List<String> aus = spiel("/give schuetzenfest:autoscooter_bausatz", "slot 1", "use 0 63 -10", "entities",
				"look 2 64 -10", "break 2 64 -10", "tick 20", "entities");
		hat(aus, "[Leiste] Der Autoscooter steht!");
		hat(aus, "[Entity] @8 schuetzenfest:autoscooter \"Autoscooter\" bei -2.5 64.1 4.5");
		hat(aus, "[Entity] @9 schuetzenfest:autoscooter_kulisse \"Autoscooter-Kulisse\" bei 1.0 64.0 -10.0");
		// For the order check below to pass, the backdrop line may appear only before the echoed
		// break command, so the listing taken after the break and 20 ticks must lack it.
		hat(aus, "[Block] 2 64 -10: Block{schuetzenfest:autoscooter_bande}");
		// ohne die Bande am Anker räumt sich die Kulisse ab
		assertTrue(aus.lastIndexOf("[Entity] @9 schuetzenfest:autoscooter_kulisse \"Autoscooter-Kulisse\" bei 1.0 64.0 -10.0")
				< aus.indexOf("> break 2 64 -10"), String.join("\n", aus));
	}

	@Test
	void autoscooterNimmtEinenFahrerAuf() throws Exception {
		// use @3 seats the player in car @3, and a sneaking attack on @4 breaks the other car.
		List<String> aus = spiel("/give schuetzenfest:autoscooter_bausatz", "slot 1", "use 0 63 -10", "use @3",
				"sneak on", "attack @4", "entities");
		hat(aus, "[Entity] @1 minecraft:player \"Spieler\" bei 4.5 64.4 -5.5");
		// The break sound plays at car @4's position, -2.5 64.1 -5.5.
		hat(aus, "[Ton] minecraft:metal_break bei -2.5 64.1 -5.5, Lautstärke 1.00, Tonhöhe 1.00");
		ohne(aus, "@4 schuetzenfest:autoscooter");
	}

	private static void passt(List<String> aus, String muster) {
		// Uses String.matches, so the pattern has to cover the whole line, with brackets and dots
		// escaped.
		assertTrue(aus.stream().anyMatch(z -> z.matches(muster)), muster + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void schiessbudeVerkauftEineRundeUndWertetSieAus() throws Exception {
		// Three tokens are given, and using the counter at 0 64 6 buys a round; with the view on
		// the target at 0 65 9, the five uses ten ticks apart fire the five shots.
		List<String> aus = spiel("/give schuetzenfest:schiessbude_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke 3",
				"use 0 64 6", "slot 2", "use", "look 0 65 9", "tick 10", "use", "tick 10", "use", "tick 10", "use", "tick 10", "use", "inv");
		hat(aus, "[Leiste] Bezahlt! Du hast 5 Schuss.");
		hat(aus, "[Leiste] Treffer! 1 Treffer, 4 Schuss.");
		// A target that was hit reports getroffen=true in its block state.
		hat(aus, "[Block] 0 65 9: Block{schuetzenfest:schiessbude_ziel}[facing=north,getroffen=true,motiv=scheibe]");
		hat(aus, "[Chat] 2 von 5 getroffen – eine Kirmesrose! (Für 2 Wertmarken fehlt nicht viel.)");
		// The round cost one of the three tokens, so 2 remain in slot 1, and the 2 hits earned a
		// Kirmesrose in slot 2.
		hat(aus, "[Inventar] 1: 2 schuetzenfest:wertmarke \"Wertmarke\"");
		hat(aus, "[Inventar] 2*: 1 schuetzenfest:kirmesrose \"Kirmesrose\"");
	}

	@Test
	void schaustellerVerkauftEinLosDasAufgerissenWird() throws Exception {
		// The booth's vendor is @3; using him with one token buys a Los, and the following plain
		// use tears it open.
		List<String> aus = spiel("/give schuetzenfest:losbude_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke",
				"use @3", "use", "inv");
		hat(aus, "[Leiste] Ein Los gekauft. Rechtsklick zum Aufreißen!");
		// Any of the three outcome texts passes.
		passt(aus, "\\[Leiste\\] (Niete!|Gewonnen|Hauptgewinn).*");
		ohne(aus, "schuetzenfest:los \"Los\"");
	}

	@Test
	void greifarmGreiftNachDreiKnoepfen() throws Exception {
		// Three uses on the machine at 0 64 7, 15 ticks apart, are the three button presses, and
		// 200 ticks then cover the trip out and back.
		List<String> aus = spiel("/give schuetzenfest:greifarm_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke",
				"use 0 64 7", "tick 15", "use 0 64 7", "tick 15", "use 0 64 7", "tick 200", "look 0 65 7");
		hat(aus, "[Leiste] Der Greifarm fährt los!");
		hat(aus, "[Leiste] Der Greifarm fährt zurück.");
		passt(aus, "\\[Leiste\\] (Daneben gegriffen\\.|Gewonnen: .*!)");
		// Whatever was caught, the upper block must be back in phase bereit at x=0, z=0 with no
		// prey.
		hat(aus, "[Block] 0 65 7: Block{schuetzenfest:greifarmautomat}[facing=north,half=upper,phase=bereit,x=0,z=0,beute=keine]");
	}

	@Test
	void boxautomatZaehltDenFaustschlag() throws Exception {
		// The claw kit also builds the punching machine at -2 64 7: use starts a round and attack
		// is the punch.
		List<String> aus = spiel("/give schuetzenfest:greifarm_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke",
				"use -2 64 7", "attack -2 64 7", "inv");
		hat(aus, "[Leiste] Jetzt hauen!");
		// Only the form of the score message is checked, and the token must be spent.
		passt(aus, "\\[Leiste\\] \\d+ Punkte – .*");
		ohne(aus, "schuetzenfest:wertmarke \"Wertmarke\"");
	}

	@Test
	void lukasHammerSchlaegtAufDenAmboss() throws Exception {
		// After placing the kit, using 0 64 6, breaking 0 63 4 and teleporting onto it, a token is
		// given, use is held for 20 ticks and then released.
		List<String> aus = spiel("/give schuetzenfest:lukas_bausatz", "slot 1", "use 0 63 5", "use 0 64 6", "break 0 63 4", "/tp 0 63 4",
				"/give schuetzenfest:wertmarke", "use", "tick 20", "release", "inv");
		hat(aus, "[Leiste] Halt die rechte Maustaste und lass im richtigen Moment los!");
		// The release lands the hammer, and the anvil sound plays at 0.5 64.5 6.5.
		hat(aus, "[Ton] minecraft:anvil_land bei 0.5 64.5 6.5, Lautstärke 0.50, Tonhöhe 1.60");
		passt(aus, "\\[Leiste\\] \\d+ – .*");
		ohne(aus, "schuetzenfest:wertmarke \"Wertmarke\"");
	}

	@Test
	void lukasSkalaHatImmerUntenDenSchlitten() throws Exception {
		// der Fuß abgebaut, dann ein neuer Fuß darunter gesetzt
		List<String> aus = spiel("/give schuetzenfest:lukas_skala 3", "slot 1", "place 3 64 3", "place 3 65 3", "break 3 64 3",
				"look 3 65 3", "place 3 64 3", "look 3 65 3");
		// With the foot gone, 3 65 3 is the lowest segment and carries the sled; once a new foot
		// is placed below it, it loses that flag.
		hat(aus, "[Block] 3 65 3: Block{schuetzenfest:lukas_skala}[facing=north,schlitten=true,schub=0,faellt=false,laeutet=false]");
		hat(aus, "[Block] 3 65 3: Block{schuetzenfest:lukas_skala}[facing=north,schlitten=false,schub=0,faellt=false,laeutet=false]");
	}

	@Test
	void entenangelnBeisstNachDemAuswurf() throws Exception {
		// One token and a use on 0 64 4 cast the line; within 80 ticks a duck bites, and the token
		// is gone.
		List<String> aus = spiel("/give schuetzenfest:entenangeln_bausatz", "slot 1", "use 0 63 3", "/give schuetzenfest:wertmarke",
				"use 0 64 4", "tick 80", "inv");
		hat(aus, "[Leiste] Angel ausgeworfen.");
		hat(aus, "[Leiste] Da beißt eine an! Schnell!");
		ohne(aus, "schuetzenfest:wertmarke \"Wertmarke\"");
	}

	@Test
	void erdbeersektMachtAngeheitert() throws Exception {
		// Drinking from slot 1 uses the bottle up, and within 40 ticks a motion packet is sent for
		// id 1, the id the player is listed under as @1.
		List<String> aus = spiel("/give schuetzenfest:erdbeersekt", "slot 1", "use", "tick 40", "inv");
		ohne(aus, "schuetzenfest:erdbeersekt \"Erdbeersekt\"");
		passt(aus, "\\[Paket\\] ClientboundSetEntityMotionPacket\\[id=1, .*");
	}

	@Test
	void quietscheenteQuietscht() throws Exception {
		List<String> aus = spiel("/give schuetzenfest:quietscheente", "slot 1", "use");
		// The regex allows pitches from 1.80 to 2.19 at a fixed volume of 0.80.
		passt(aus, "\\[Ton\\] minecraft:slime_squish bei 0\\.5 64\\.5 0\\.5, Lautstärke 0\\.80, Tonhöhe (1\\.[89]|2\\.[01])\\d");
	}

	@Test
	void einstellungenSetzenDenPreisDerSchiessbude() throws Exception {
		// Sets schiessbude_preis to 0 through the settings screen, then tries to buy at the booth
		// with 3 tokens.
		List<String> aus = spiel("/schuetzenfest einstellungen", "click Kirmes", "click schiessbude_preis", "type 0", "click Speichern",
				"/give schuetzenfest:schiessbude_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke 3", "use 0 64 6");
		hat(aus, "[Chat] Einstellungen gespeichert.");
		// An entered 0 does not make the round free: the booth then asks for 10 tokens, more than
		// the 3 given.
		hat(aus, "[Leiste] Eine Runde kostet 10 Wertmarken.");
	}

	@Test
	void kirmesmenueOeffnetSichFuerEinFahrgeschaeft() throws Exception {
		// Opening the menu for polyp sends the current state with empty song lists and then the
		// open packet, and the screen's heading at 150,46 names the ride.
		List<String> aus = spiel("/schuetzenfest kirmesmenue polyp", "screen");
		passt(aus, "\\[Paket\\] schuetzenfest:kirmesmusik_stand Stand\\[lieder=\\[\\], listen=\\[\\], serverMillis=\\d+, darfAendern=true\\]");
		hat(aus, "[Paket] schuetzenfest:kirmesmusik_oeffnen Oeffnen[fahrgeschaeft=polyp]");
		hat(aus, "[Bildschirm] Kirmes (KirmesMenueBildschirm)");
		hat(aus, "[Text] 150,46 \"Polyp: eigene Musik\"");
	}

	@Test
	void riesenradWaechstMitDemDorf() throws Exception {
		List<String> zeilen = new java.util.ArrayList<>(List.of("/give schuetzenfest:riesenrad", "slot 1", "use 0 63 8"));
		// The 40 villagers stand on an 8 by 5 grid, two blocks apart from -30 -30, so i = 9 lands
		// at -28 64 -28; 40 is where RiesenradGroesse.fuer switches from KLEIN to MITTEL.
		for (int i = 0; i < 40; i++) zeilen.add("/summon minecraft:villager " + (i % 8 * 2 - 30) + " 64 " + (i / 8 * 2 - 30));
		zeilen.add("tick 600");
		List<String> aus = spiel(zeilen.toArray(String[]::new));
		// After 600 ticks the wheel has grown: the tusch plays at its base at volume 2, and the
		// message reports 12 gondolas.
		hat(aus, "[Ton] schuetzenfest:fest.tusch bei 0.5 64.0 8.5, Lautstärke 2.00, Tonhöhe 1.00");
		hat(aus, "[Leiste] Das Riesenrad hat jetzt 12 Gondeln.");
	}

	@Test
	void musikexpressLegtSeinPodestUndRaeumtEsWeg() throws Exception {
		// One tick after placing, a bottom slab lies at 3 64 8; the sneaking attack removes the
		// ride and the slab with it.
		List<String> aus = spiel("/give schuetzenfest:musikexpress", "slot 1", "use 0 63 8", "tick 1", "look 3 64 8", "sneak on", "attack @3", "look 3 64 8");
		hat(aus, "[Block] 3 64 8: Block{minecraft:smooth_stone_slab}[type=bottom]");
		hat(aus, "[Block] 3 64 8: Block{minecraft:air}");
	}

	@Test
	void freefallLaesstErstUntenEinsteigenUndBremstHoerbar() throws Exception {
		// A sneaking use starts the ride. After 200 ticks a plain use is refused because the ride
		// is still running, and within 400 more ticks the brake sound plays at 0.5 68.0 8.5.
		List<String> aus = spiel("/give schuetzenfest:freefall_tower", "slot 1", "use 0 63 8", "sneak on", "use @3", "sneak off",
				"tick 200", "use @3", "tick 400");
		hat(aus, "[Leiste] Warte, bis die Fahrt vorbei ist.");
		hat(aus, "[Ton] minecraft:fire_extinguish bei 0.5 68.0 8.5, Lautstärke 1.00, Tonhöhe 0.70");
	}

	@Test
	void kinderkarussellKlingeltFuerDenMitfahrer() throws Exception {
		// Two plain uses make the ride's bell ring at 0.5 69.5 8.5.
		List<String> aus = spiel("/give schuetzenfest:kinderkarussell", "slot 1", "use 0 63 8", "use @3", "use @3");
		hat(aus, "[Ton] minecraft:bell_block bei 0.5 69.5 8.5, Lautstärke 0.70, Tonhöhe 1.70");
	}

	@Test
	void lichtOhneFahrgeschaeftVerlischt() throws Exception {
		// A light block set with no ride nearby is gone within 100 ticks.
		List<String> aus = spiel("/setblock 5 64 5 schuetzenfest:fahrgeschaeft_licht", "tick 100", "look 5 64 5");
		hat(aus, "[Block] 5 64 5: Block{minecraft:air}");
	}

	@Test
	void huelleOhneFahrgeschaeftRaeumtSichAb() throws Exception {
		// A hull block set on its own is gone after 2400 ticks.
		List<String> aus = spiel("/setblock 6 64 6 schuetzenfest:fahrgeschaeft_huelle", "tick 2400", "look 6 64 6");
		hat(aus, "[Block] 6 64 6: Block{minecraft:air}");
	}

	@Test
	void budenlichterVerschwindenMitDerTheke() throws Exception {
		// Breaking the counter at 0 64 6 and waiting 20 ticks leaves the vendor @3 standing at 0.5
		// 64.0 7.5, while no entity @4 remains.
		List<String> aus = spiel("/give schuetzenfest:losbude_bausatz", "slot 1", "use 0 63 5", "break 0 64 6", "tick 20", "entities");
		hat(aus, "[Entity] @3 minecraft:villager \"entity.minecraft.villager\" bei 0.5 64.0 7.5");
		ohne(aus, "[Entity] @4 ");
	}

	@Test
	void suesswarenthekeZeigtDieKarte() throws Exception {
		List<String> aus = spiel("/give schuetzenfest:suesswaren_bausatz", "slot 1", "use 0 63 5", "use 0 64 6");
		hat(aus, "[Chat] Süßwaren – Karte:");
		hat(aus, "[Chat]  • Lebkuchenherz – 4 Wertmarken (Zum Verschenken.)");
	}

	@Test
	void lebkuchenherzWirdVerschenkt() throws Exception {
		// auch an den Schausteller, ohne dass er dafür ein Los verkauft
		List<String> aus = spiel("/give schuetzenfest:losbude_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:lebkuchenherz",
				"/give schuetzenfest:wertmarke", "sneak on", "use @3", "inv");
		hat(aus, "[Leiste] Der Dorfbewohner freut sich über das Lebkuchenherz.");
		ohne(aus, "schuetzenfest:lebkuchenherz \"Lebkuchenherz\"");
		ohne(aus, "schuetzenfest:los \"Los\"");
	}

	@Test
	void dorfbewohnerFahrenMit() throws Exception {
		// A sneaking use starts the ride, and three villagers are summoned beside it; after 400
		// ticks one of @4 to @6 must be listed at a height from 65 to 69.
		List<String> aus = spiel("/give schuetzenfest:karussell", "slot 1", "use 0 63 8", "sneak on", "use @3",
				"/summon minecraft:villager 6 64 14", "/summon minecraft:villager 7 64 14", "/summon minecraft:villager 6 64 15",
				"tick 400", "entities");
		// auf einem Sitz, über dem Boden
		passt(aus, "\\[Entity\\] @[456] minecraft:villager \".*\" bei [-\\d.]+ 6[5-9]\\.\\d [-\\d.]+");
	}

	@Test
	void autoscooterNebenDerBahnSpringtZurueck() throws Exception {
		// The kit's entities end at @9, so the loose car placed at 9 63 0 becomes @10.
		List<String> aus = spiel("/give schuetzenfest:autoscooter_bausatz", "slot 1", "use 0 63 -10", "/give schuetzenfest:autoscooter",
				"use 9 63 0", "tick 20", "entities");
		// It is first set down at 9.5 64.0 0.5 with the metal sound, and after 20 ticks it stands
		// at 5.5 64.1 1.5.
		hat(aus, "[Ton] minecraft:metal_place bei 9.5 64.0 0.5, Lautstärke 1.00, Tonhöhe 1.00");
		// auf die nächste freie Fahrbahn, nicht an die Bande
		hat(aus, "[Entity] @10 schuetzenfest:autoscooter \"Autoscooter\" bei 5.5 64.1 1.5");
	}

	@Test
	void musikexpressFaehrtNachTuschRueckwaerts() throws Exception {
		// A sneaking use starts the ride and a plain one then enters it; within 510 ticks the
		// tusch plays at 0.5 66.0 8.5, and the message announces the reverse run.
		List<String> aus = spiel("/give schuetzenfest:musikexpress", "slot 1", "use 0 63 8", "sneak on", "use @3", "sneak off", "use @3", "tick 510");
		hat(aus, "[Ton] schuetzenfest:fest.tusch bei 0.5 66.0 8.5, Lautstärke 1.50, Tonhöhe 1.00");
		hat(aus, "[Leiste] Und jetzt rückwärts!");
	}

	@Test
	void boxautomatGibtDieMarkeNachAblaufZurueck() throws Exception {
		// The punching machine is started but never hit; after 210 ticks it gives up, and the
		// token is back in slot 1.
		List<String> aus = spiel("/give schuetzenfest:greifarm_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke",
				"use -2 64 7", "tick 210", "inv");
		hat(aus, "[Leiste] Zu langsam!");
		hat(aus, "[Inventar] 1*: 1 schuetzenfest:wertmarke \"Wertmarke\"");
	}

	@Test
	void schaustellerAnDerSchiessbudeVerkauftEineRunde() throws Exception {
		// Using the booth's vendor @3 with the single token in slot 1 sells a round and leaves the
		// rifle in that slot.
		List<String> aus = spiel("/give schuetzenfest:schiessbude_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke", "use @3", "inv");
		hat(aus, "[Leiste] Bezahlt! Du hast 5 Schuss.");
		hat(aus, "[Inventar] 1*: 1 schuetzenfest:luftgewehr \"Luftgewehr\"");
	}

	@Test
	void fischthekeZeigtDieKarte() throws Exception {
		List<String> aus = spiel("/give schuetzenfest:fischbude_bausatz", "slot 1", "use 0 63 4", "use 0 64 4");
		hat(aus, "[Chat] Fischbude – Karte:");
		hat(aus, "[Chat]  • Matjesbrötchen – 3 Wertmarken (Gegen den Kater.)");
	}

	@Test
	void suessUndFischverkaeuferHandelnZuIhrenPreisen() throws Exception {
		// each sells its own goods at the prices of its price list (the trading itself is the Kellner's test)
		hat(spiel("/give schuetzenfest:suesswaren_bausatz", "slot 1", "use 0 63 5", "slot 8", "use @3", "screen"),
				"[Widget] Button \"4 Wertmarke → 1 Lebkuchenherz\" bei 93,118");
		// The two kits are checked in separate sessions, each showing its own offer as a trade
		// button.
		hat(spiel("/give schuetzenfest:fischbude_bausatz", "slot 1", "use 0 63 5", "slot 8", "use @3", "screen"),
				"[Widget] Button \"3 Wertmarke → 1 Matjesbrötchen\" bei 93,52");
	}

	@Test
	void spielerSteigtBeimSchleichenAus() throws Exception {
		// wer schon fährt, steigt nicht noch einmal ein; Schleichen bringt ihn an den Ausstieg
		List<String> aus = spiel("/give schuetzenfest:karussell", "slot 1", "use 0 63 3", "use @3", "use @3", "entities", "keys sneak",
				"tick 1", "entities");
		// The second use while riding returns PASS on the server.
		hat(aus, "[Host] use @3: Server PASS");
		// Seated, the player is at 0.5 65.0 0.4; one tick after the sneak key the player is one
		// block lower at z -2.1, 2.5 blocks from the seat.
		hat(aus, "[Entity] @1 minecraft:player \"Spieler\" bei 0.5 65.0 0.4");
		hat(aus, "[Entity] @1 minecraft:player \"Spieler\" bei 0.5 64.0 -2.1");
	}

	@Test
	void autoscooterFaehrtNachDenTasten() throws Exception {
		// use @3 seats the player in car @3; the keys are then forward for 10 ticks, forward and
		// left for 10, and none for 20.
		List<String> aus = spiel("/give schuetzenfest:autoscooter_bausatz", "slot 1", "use 0 63 -10", "use @3", "use @4", "keys forward",
				"tick 10", "entities", "keys forward left", "tick 10", "entities", "keys", "tick 20", "entities");
		// schon im Wagen: kein Umsteigen
		hat(aus, "[Host] use @4: Server PASS");
		// After ten forward ticks car @3 is at 4.5 -4.7, ten ticks with left bring it to 5.7 -2.9,
		// and once released it ends at 6.7 -2.4, the last line listed for @3.
		hat(aus, "[Entity] @3 schuetzenfest:autoscooter \"Autoscooter\" bei 4.5 64.1 -4.7");
		hat(aus, "[Entity] @3 schuetzenfest:autoscooter \"Autoscooter\" bei 5.7 64.1 -2.9");
		// ohne Tasten rollt er aus und bleibt stehen
		assertTrue(aus.stream().filter(z -> z.startsWith("[Entity] @3 ")).toList().getLast().endsWith("bei 6.7 64.1 -2.4"), String.join("\n", aus));
	}

	@Test
	void gewinnBleibtBeiVollemInventarLiegen() throws Exception {
		// 34 volle Stapel Papier: nur die Wertmarken haben noch Platz
		List<String> aus = spiel("/give schuetzenfest:losbude_bausatz", "slot 1", "use 0 63 5", "/give schuetzenfest:wertmarke 2",
				"/give minecraft:paper 2176", "use @3", "tick 20", "entities", "use @3", "tick 1", "entities", "inv");
		// The first Los finds no room and lies as item @5 at 0.5 64.0 0.5.
		hat(aus, "[Entity] @5 minecraft:item \"entity.minecraft.item\" bei 0.5 64.0 0.5");
		hat(aus, "[Inventar] 35: 64 minecraft:paper \"item.minecraft.paper\"");
		// die letzte Marke macht den Platz frei: das zweite Los kommt dorthin, das liegende dazu
		hat(aus, "[Inventar] 1*: 2 schuetzenfest:los \"Los\"");
		// Splitting the transcript at the last echoed "> use @3" separates the listing taken
		// before the second purchase from the one taken after it.
		int zweiter = aus.lastIndexOf("> use @3");
		assertTrue(aus.subList(aus.indexOf("> tick 20"), zweiter).contains("[Entity] @5 minecraft:item \"entity.minecraft.item\" bei 0.5 64.0 0.5")
				&& !aus.subList(zweiter, aus.size()).contains("[Entity] @5 minecraft:item \"entity.minecraft.item\" bei 0.5 64.0 0.5"), String.join("\n", aus));
	}
}
