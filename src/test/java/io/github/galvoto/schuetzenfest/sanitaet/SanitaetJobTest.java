package io.github.galvoto.schuetzenfest.sanitaet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class SanitaetJobTest {

	@Test
	void bausatzStelltDasSanitaetszelt() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/give schuetzenfest:sanitaetszelt_bausatz", "slot 1", "use 0 63 3",
				"look 2 64 4", "look 0 64 7", "inv");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Leiste] Das Sanitätszelt steht!"), alles);
		assertTrue(aus.contains("[Block] 2 64 4: Block{schuetzenfest:sani_liege}[facing=east]"), alles);
		assertTrue(aus.contains("[Block] 0 64 7: Block{schuetzenfest:sani_schrank}[facing=north]"), alles);
		assertFalse(alles.contains("sanitaetszelt_bausatz \""), alles);
	}

	@Test
	void liegeZeigtHinweis() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/setblock 2 64 0 schuetzenfest:sani_liege", "slot 5", "use 2 64 0");
		assertTrue(aus.contains("[Leiste] Die Liege ist frei."), String.join("\n", aus));
	}
}
