package io.github.galvoto.schuetzenfest.gewehr;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The Schützengewehr through the console: held too briefly it refuses, held long enough it shoots (here without a stand). */
class GewehrJobTest {
	@Test
	void gewehrSchiesstErstNachDemAnschlag() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:schuetzengewehr", "slot 1",
				"use", "tick 3", "release", "use", "tick 12", "release");
		String alles = String.join("\n", aus);
		int frueh = aus.indexOf("[Leiste] Zu früh! Das Gewehr ist noch nicht geladen.");
		int klick = aus.indexOf("[Ton] schuetzenfest:gewehr.klick bei 0.5 64.0 0.5, Lautstärke 0.60, Tonhöhe 1.40");
		assertTrue(frueh >= 0 && klick > frueh, alles);
		assertTrue(aus.contains("[Leiste] Hier ist kein Schießstand. (unbekanntes Ziel)"), alles);
	}
}
