/*
 * Checks that a summoned wooden bird is drawn with its model and texture.
 */
package io.github.galvoto.schuetzenfest.client.vogelschuss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class VogelschussJobTest {
	@Test
	void holzvogelRendererZeichnetDenVogel() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/summon schuetzenfest:holzvogel 4 64 4", "render @3");
		String alles = String.join("\n", aus);
		// Light f00000 is pinned as well, so a change in lighting breaks this line.
		assertTrue(aus.contains("[Render] model HolzvogelVogelModell entity_cutout(schuetzenfest:textures/entity/holzvogel/holzvogel.png) light=f00000"), alles);
	}
}
