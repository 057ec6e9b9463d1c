package io.github.galvoto.schuetzenfest.client.anzeige;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class AnzeigeJobTest {
	/** The client tab "Anzeige": switching the stand display off and saving hides the HUD although the stand data still arrives. */
	@Test
	void anzeigeReiterBlendetStandHudAus() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 1 64 1 schuetzenfest:gewehrauflage", "/schuetzenfest einstellungen",
				"click options.off", "click Speichern", "tick 10", "hud");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Paket] schuetzenfest:stand_anzeige ") && z.contains("lage=UNFERTIG")), alles);
		assertTrue(aus.stream().noneMatch(z -> z.startsWith("[HUD] schuetzenfest:stand_anzeige ")), alles);
	}

	/** The fest begins at once; 30 blocks east of the club table the guide points right (the player faces south) with the distance. */
	@Test
	void festfuehrerHudZeigtWegZumTreffpunkt() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 2 schuetzenfest:vereinstisch", "use 2 64 2", "use 2 64 2",
				"click Fest sofort beginnen", "/tp 32 64 2", "tick 40", "hud");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Paket] schuetzenfest:festfuehrer ") && z.contains("ziel=Optional[Ziel[x=2.5, z=2.5]]")), alles);
		assertTrue(aus.contains("[HUD] schuetzenfest:festfuehrer 127,145 \"→ 30 m\""), alles);
		assertTrue(aus.contains("[HUD] schuetzenfest:festfuehrer 127,155 \"Die Festwiese wird aufgebaut.\""), alles);
	}
}
