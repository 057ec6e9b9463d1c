package io.github.galvoto.schuetzenfest.gedraenge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class GedraengeJobTest {

	/** The beer wagon's barkeeper is on duty (no AI): a spectator on his spot is no crowd, he stays; the player in survival
	 *  steps onto him and he moves aside. */
	@Test
	void dorfbewohnerOhneKiWeichtDemSpielerAus() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:bierwagen_bausatz", "slot 1", "use 0 63 3",
				"/gamemode spectator", "/tp 0 64 5", "tick 6", "entities", "/gamemode survival", "tick 6", "entities");
		String alles = String.join("\n", aus);
		List<String> wirt = aus.stream().filter(z -> z.startsWith("[Entity] @3 ")).toList();
		assertEquals("[Entity] @3 minecraft:villager \"entity.minecraft.villager\" bei 0.5 64.0 5.5", wirt.get(0), alles);
		String[] w = wirt.get(1).split(" ");
		double dx = Double.parseDouble(w[w.length - 3]) - 0.5, dz = Double.parseDouble(w[w.length - 1]) - 5.5;
		assertTrue(Math.sqrt(dx * dx + dz * dz) >= 0.5, alles);
	}
}
