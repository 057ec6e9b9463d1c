package io.github.galvoto.schuetzenfest.client.festbesuch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class FestbesuchJobTest {
	@Test
	void eugensFotoLandetImScreenshotOrdner() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/festbesuch eugen", "use @3", "tick 3");
		String alles = String.join("\n", aus);
		assertTrue(aus.contains("[Paket] schuetzenfest:eugen_foto Foto[]"), alles);
		assertTrue(aus.stream().anyMatch(z -> z.matches("\\[Chat Client\\] Foto gespeichert: eugen_\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.png")), alles);
	}
}
