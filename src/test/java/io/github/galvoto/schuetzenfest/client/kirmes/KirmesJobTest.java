package io.github.galvoto.schuetzenfest.client.kirmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class KirmesJobTest {
	/** The booth lights draw the model's cubes themselves (ModellZeichner through the ModelPartZugriff accessor). */
	@Test
	void suesswarenLichterZeichnenIhreWuerfel() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/summon schuetzenfest:suesswaren_lichter 8 64 8", "render @3");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Render] custom_geometry entity_cutout(schuetzenfest:textures/entity/kirmes/suesswaren_kulisse.png) vertices=128"), alles);
		assertTrue(aus.contains("[Render] custom_geometry eyes(schuetzenfest:textures/entity/kirmes/suesswaren_leuchtschrift.png) vertices=8"), alles);
	}

	/** Up on the freefall tower the rider is over 30 blocks above its music (range 30): riding, it plays on and is not started again below. */
	@Test
	void mitfahrerHoertSeinFahrgeschaeftBisObenDurch() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:freefall_tower", "slot 1", "use 0 63 8", "use @3", "sneak on", "use @3",
				"sneak off", "tick 360", "entities", "tick 360");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Entity] @1 minecraft:player \"Spieler\" bei -0.4 101.1 6.5"), alles);
		assertEquals(1, aus.stream().filter(z -> z.startsWith("[Ton] schuetzenfest:kirmes.musik.freefall_tower ")).count(), alles);
	}
}
