package io.github.galvoto.schuetzenfest.preisschiessen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The prize shooting through the console: the prize table command and its settings, and the prize paid when a part of the bird falls. */
class PreisschiessenJobTest {
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void preiseZeigtDieTabelle() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzenfest preise"),
				"[Chat] Preise beim Preisschießen:", "[Chat] Krone: 10 Wertmarken", "[Chat] linker Flügel: 4 Wertmarken");
	}

	@Test
	void einstellungsreiterAendertDiePreise() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzenfest einstellungen", "click Wertmarken", "click preisschiessen.je_teil.krone.wertmarken",
				"type 0", "click Speichern", "/schuetzenfest preise"), "[Chat] Einstellungen gespeichert.", "[Chat] Krone: 100 Wertmarken");
	}

	@Test
	void abgeschosseneKroneBringtPreisUndOrden() throws Exception {
		// a stand facing south: rest at 0 64 1, box on a mast at 0 70 10, fence round the mast foot, flag pole, roof;
		// the player aims from 0.5 64 0.5 at the crown's hit zone (3 hits)
		List<String> z = new ArrayList<>(List.of("/give schuetzenfest:gewehrauflage", "slot 1", "place 0 64 1"));
		for (int y = 64; y < 70; y++) z.add("/setblock 0 " + y + " 10 schuetzenfest:gittermast_segment");
		z.addAll(List.of("/give schuetzenfest:kugelfangkasten", "place 0 70 10",
				"/setblock 0 64 8 schuetzenfest:sicherheitszaun", "/setblock 0 64 12 schuetzenfest:sicherheitszaun",
				"/setblock 2 64 10 schuetzenfest:sicherheitszaun", "/setblock -2 64 10 schuetzenfest:sicherheitszaun",
				"/setblock 3 64 1 schuetzenfest:fahnenmast", "/setblock 0 68 0 schuetzenfest:schuetzenstand_dach",
				"/give schuetzenfest:holzvogel", "use 0 70 10", "/give schuetzenfest:schuetzengewehr", "/tp 0 64 0 0 -36.08"));
		for (int i = 0; i < 3; i++) z.addAll(List.of("use", "tick 12", "release", "tick 40"));
		z.add("inv");
		hat(Konsole.sitzung(false, z.toArray(String[]::new)),
				"[Chat] Spieler hat Krone abgeschossen!", "[Chat] Preis für Krone: 10 Wertmarken!",
				"[Chat] Du hast einen Orden bekommen: Preisschießen-Orden",
				"[Inventar] 2: 10 schuetzenfest:wertmarke \"Wertmarke\"",
				"[Inventar] 3: 1 schuetzenfest:orden_preisschiessen \"Preisschießen-Orden\"");
	}
}
