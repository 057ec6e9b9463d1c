package io.github.galvoto.schuetzenfest.client.kleidung;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class KleidungJobTest {
	/** The renderer mixin carries Willi's outfit into the render state; the uniform layer draws it over the villager. */
	@Test
	void dorfUniformSchichtZeichnetWillisOutfit() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/festbesuch willi pink", "render @3");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Render] [order 10] model VillagerModel entity_cutout(schuetzenfest:textures/entity/villager/fashion_willi/pink.png) light=f00000"), alles);
	}
}
