/*
 * Checks festive evening sounds and the band on the client, by matching exact sound and render
 * lines.
 */
package io.github.galvoto.schuetzenfest.client.festabend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class FestabendJobTest {
	@Test
	void lautsprecherMusikSpieltAufDemClient() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 3 schuetzenfest:dj_pult", "use 3 64 3");
		String alles = String.join("\n", aus);
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Paket] schuetzenfest:lautsprecher_start ")), alles);
		// Position, volume and pitch are pinned exactly, so any change to how the part is placed
		// or mixed breaks this line.
		assertTrue(aus.contains("[Ton] schuetzenfest:band.lied.augen_verlieren.hoch bei 3.5 64.5 3.5, Lautstärke 0.51, Tonhöhe 1.00 (Client)"), alles);
		// The bass part must be started on the client too, although at volume 0.00.
		assertTrue(aus.contains("[Ton] schuetzenfest:band.lied.augen_verlieren.bass bei 0.5 65.6 0.5, Lautstärke 0.00, Tonhöhe 1.00 (Client)"), alles);
	}

	/** A booked band: the drummer's instrument comes through the renderer mixin into BandInstrumentSchicht. */
	@Test
	void bandInstrumentSchichtZeichnetDasSchlagzeug() throws Exception {
		// The drum kit is set three blocks east of the desk before it is used; the render then
		// looks at entity @3.
		List<String> aus = Konsole.sitzung(false, "/setblock 3 64 3 schuetzenfest:dj_pult", "/setblock 6 64 3 schuetzenfest:schlagzeug",
				"use 6 64 3", "tick 10", "render @3");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Chat] Die Band spielt auf!"), alles);
		// The instrument layer is expected in draw order 20.
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Render] [order 20] model BandInstrumentModell entity_cutout(schuetzenfest:textures/entity/band/instrumente.png)")), alles);
	}
}
