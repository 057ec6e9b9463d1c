package io.github.galvoto.schuetzenfest.client.fuhrpark;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Drawing the vehicles, whose bodies come from fahrzeuge.json. */
class FuhrparkJobTest {
	@Test
	void fahrzeugDesFuhrparksWirdGezeichnet() throws Exception {
		// the park arrives with the setup; its first vehicle is @4
		List<String> aus = Konsole.sitzung(false, "/schuetzendorf umwandeln", "/festaufbau jetzt", "tick 40", "render @4");
		assertTrue(aus.contains("[Render] model FahrzeugModell entity_cutout(schuetzenfest:textures/entity/fuhrpark/fahrzeuge.png) light=f00000"),
				String.join("\n", aus));
	}
}
