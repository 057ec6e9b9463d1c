package io.github.galvoto.schuetzenfest.festaufbau;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The festival setup: the /festaufbau commands and the setup that starts by itself before the date. */
class FestaufbauJobTest {
	private static void passt(List<String> aus, String... muster) {
		for (String m : muster) assertTrue(aus.stream().anyMatch(z -> z.matches(m)), m + "\n" + String.join("\n", aus));
	}

	@Test
	void statusKenntNurDoerfer() throws Exception {
		passt(Konsole.sitzung(false, "/festaufbau status", "/schuetzendorf umwandeln", "/festaufbau status"),
				"\\[Chat\\] Hier in der Nähe ist kein Schützendorf\\.", "\\[Chat\\] In .* wird gerade nichts auf- oder abgebaut\\.");
	}

	@Test
	void aufbauBeginntVonSelbstZumFest() throws Exception {
		// the first date is drawn at random; brought forward, the fest runs at once and the village hosts it
		passt(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/schuetzendorf vorziehen", "tick 200"),
				"\\[Chat\\] In .* wird die Festwiese aufgebaut \\(bei 44 64 -7\\)\\.", "\\[Chat\\] Die Festwiese in .* steht!");
	}

	@Test
	void jetztBeginntDenAufbauUndFertigBeendetIhn() throws Exception {
		// the finished site includes the shooting stand (rest at 88 64 22) with a bird in its box
		passt(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/festaufbau jetzt", "/festaufbau status", "/festaufbau fertig", "/festaufbau status",
				"/tp 87 64 22", "/schuetzenfest stand pruefen 88 64 22", "/schuetzenfest vogel status"),
				"\\[Chat\\] Der Aufbau in .* hat begonnen\\.", "\\[Chat\\] Aufbau in .* bei 44 64 -7: 0 % fertig, 0 Helfer\\.",
				"\\[Chat\\] Der Aufbau in .* ist fertig: [1-9]\\d* Blöcke gesetzt\\.", "\\[Chat\\] Aufbau in .*: 100 % fertig, 0 Helfer\\.",
				"\\[Chat\\] Der Schießstand ist vollständig\\.", "\\[Chat\\] Vogel bei 98, 72, 22:");
	}

	@Test
	void hierBautVorDemSpielerAuf() throws Exception {
		passt(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tp 30 64 -30", "/festaufbau hier"),
				"\\[Chat\\] In .* wird die Festwiese aufgebaut \\(bei 30 64 -28\\)\\.");
	}

	@Test
	void abbauRaeumtDieFestwiese() throws Exception {
		passt(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/festaufbau abbau", "/festaufbau jetzt", "/festaufbau fertig", "/festaufbau abbau",
				"/festaufbau status"),
				"\\[Chat\\] In .* gibt es nichts abzubauen\\.", "\\[Chat\\] In .* wird die Festwiese abgebaut\\.",
				"\\[Chat\\] Abbau in .* bei 44 64 -7: 0 % fertig, 0 Helfer\\.");
	}

	@Test
	void festwiesenplanKommtVomPraesidentenUndWirdGespeichert() throws Exception {
		// the president (@3) sits in the hall; his menu's "Festwiese planen" lies below the fold
		passt(Konsole.sitzung(false, "/schuetzendorf umwandeln", "/tp 114 64 -1", "use @3", "scroll 5", "click Festwiese planen", "click Speichern"),
				"\\[Paket\\] schuetzenfest:festwiesenplan_karte Karte\\[zentrum=BlockPos\\{x=-2, y=64, z=-2\\}.*",
				"\\[Bildschirm\\] Festwiese .* \\(FestwiesenplanBildschirm\\)",
				"\\[Paket an Server\\] schuetzenfest:festwiesenplan_speichern Speichern\\[zentrum=BlockPos\\{x=-2, y=64, z=-2\\}, standard=false.*",
				"\\[Chat\\] Festwiesenplan gespeichert\\.");
	}
}
