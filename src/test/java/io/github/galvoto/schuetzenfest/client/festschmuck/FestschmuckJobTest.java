/*
 * Checks that the moving head draws nothing while off, and draws head and beam once used.
 */
package io.github.galvoto.schuetzenfest.client.festschmuck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class FestschmuckJobTest {
	@Test
	void movingHeadZeichnetKopfUndStrahlNurWennAn() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 1 66 1 schuetzenfest:moving_head", "render 1 66 1", "use 1 66 1", "render 1 66 1");
		String alles = String.join("\n", aus);
		// indexOf finds the first render, the one before use, and the line right after it must
		// report no submissions.
		assertEquals("[Render] 0 Einreichungen", aus.get(aus.indexOf("> render 1 66 1") + 1), alles);
		assertTrue(aus.contains("[Render] custom_geometry entity_cutout(schuetzenfest:textures/entity/moving_head_kopf.png) vertices=24"), alles);
		// The beam goes through its own additive render type without depth.
		assertTrue(aus.contains("[Render] custom_geometry schuetzenfest_additiv_ohne_tiefe vertices=192"), alles);
	}
}
