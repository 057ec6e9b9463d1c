package io.github.galvoto.schuetzenfest.koenig;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The king's command through the console: crowning a player and asking who reigns. */
class KoenigJobTest {
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void koenigKroentUndNenntDenKoenig() throws Exception {
		hat(Konsole.sitzung(false, "/schuetzenfest koenig", "/schuetzenfest koenig Spieler", "/schuetzenfest koenig", "inv"),
				"[Chat] Es gibt zurzeit keinen Schützenkönig.", "[Chat] Spieler ist zum Schützenkönig gekrönt!",
				"[Chat] Du hast einen Orden bekommen: Königsschuss-Orden", "[Chat] Schützenkönig ist Spieler (1).",
				"[Inventar] 1: 1 schuetzenfest:orden_koenigsschuss \"Königsschuss-Orden\"");
	}
}
