package io.github.galvoto.schuetzenfest.client.festabend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class FestabendJobTest {
	@Test
	void songwunschBildschirmSchicktWunsch() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 3 schuetzenfest:dj_pult", "use 3 64 3", "/schuetzenfest songwunsch",
				"click Komm nach Haus", "screen");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Bildschirm] Wunsch an den DJ (SongwunschBildschirm)"), alles);
		assertTrue(aus.contains("[Paket an Server] schuetzenfest:songwunsch_aktion Aktion[pult=BlockPos{x=3, y=64, z=3}, lied=1]"), alles);
		assertTrue(aus.contains("[Leiste] Dein Wunsch ist notiert."), alles);
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Text\\] \\d+,\\d+ \"1\\. Komm nach Haus – Spieler\"")), alles);
	}

	@Test
	void lautsprecherMusikSpieltAufDemClient() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 3 schuetzenfest:dj_pult", "use 3 64 3");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Paket] schuetzenfest:lautsprecher_start ")), alles);
		assertTrue(aus.contains("[Ton] schuetzenfest:band.lied.augen_verlieren.hoch bei 3.5 64.5 3.5, Lautstärke 0.51, Tonhöhe 1.00 (Client)"), alles);
		assertTrue(aus.contains("[Ton] schuetzenfest:band.lied.augen_verlieren.bass bei 0.5 65.6 0.5, Lautstärke 0.00, Tonhöhe 1.00 (Client)"), alles);
	}

	/** A booked band: the drummer's instrument comes through the renderer mixin into BandInstrumentSchicht. */
	@Test
	void bandInstrumentSchichtZeichnetDasSchlagzeug() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 3 schuetzenfest:dj_pult", "/setblock 6 64 3 schuetzenfest:schlagzeug",
				"use 6 64 3", "tick 10", "render @3");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Chat] Die Band spielt auf!"), alles);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Render] [order 20] model BandInstrumentModell entity_cutout(schuetzenfest:textures/entity/band/instrumente.png)")), alles);
	}
}
