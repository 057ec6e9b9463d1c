/*
 * Runs scripted console sessions for the king's commands through Konsole.sitzung and checks the
 * output lines it returns. Each test crowns or queries in a fixed order of commands, then looks
 * for expected chat and inventory lines. The helper hat only checks that each line is present, so
 * the order of lines and any extra lines are not checked.
 */
package io.github.galvoto.schuetzenfest.koenig;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** The king's commands through the console: crowning a player and asking who reigns, the court's overview, inviting a second player. */
class KoenigJobTest {
	/**
	 * Each missing line fails with the whole session output attached, so the failure shows what
	 * was printed instead.
	 */
	private static void hat(List<String> aus, String... zeilen) {
		for (String z : zeilen) assertTrue(aus.contains(z), z + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void koenigKroentUndNenntDenKoenig() throws Exception {
		// Asking before and after the crowning checks both the no-king answer and the named king
		// with his count (1); the final 'inv' lists slot 1, where the medal is expected.
		hat(Konsole.sitzung(false, "/schuetzenfest koenig", "/schuetzenfest koenig Spieler", "/schuetzenfest koenig", "inv"),
				"[Chat] Es gibt zurzeit keinen Schützenkönig.", "[Chat] Spieler ist zum Schützenkönig gekrönt!",
				"[Chat] Du hast einen Orden bekommen: Königsschuss-Orden", "[Chat] Schützenkönig ist Spieler (1).",
				"[Inventar] 1: 1 schuetzenfest:orden_koenigsschuss \"Königsschuss-Orden\"",
				// no village with a fest meadow: the king's disc goes into the inventory
				"[Chat] Die Königsscheibe liegt in deinem Inventar.");
	}

	@Test
	void hofstaatZeigtDenHofDesKoenigs() throws Exception {
		// The first hofstaat call comes before any crowning and must be refused; the same command
		// after the crowning shows a free queen slot and an empty retinue out of 8.
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest hofstaat", "/schuetzenfest koenig Spieler", "/schuetzenfest hofstaat");
		hat(aus, "[Chat] Es gibt keinen König.", "[Chat] Du bist König! Stell deinen Hofstaat zusammen: [Hofstaat]",
				"[Chat] Hofstaat von König Spieler (Platz 5)", "[Chat] Königin: frei", "[Chat] Gefolge (0 von 8):");
	}

	@Test
	void hofstaatLaedtEinenMitspielerEin() throws Exception {
		// The order is the point: Gast accepts with no invitation, tries a king-only command, is
		// invited as queen and declines, then is invited to the retinue and accepts. Lines run 'as
		// Gast' come back with the [Gast] prefix.
		List<String> aus = Konsole.sitzung(false, "join Gast", "/schuetzenfest koenig Spieler", "as Gast /schuetzenfest hofstaat annehmen",
				"as Gast /schuetzenfest hofstaat gefolge Spieler", "/schuetzenfest hofstaat koenigin Gast", "as Gast /schuetzenfest hofstaat ablehnen",
				"/schuetzenfest hofstaat gefolge Gast", "as Gast /schuetzenfest hofstaat annehmen", "as Gast /schuetzenfest hofstaat");
		hat(aus, "[Gast] [Chat] Du hast keine Einladung.", "[Gast] [Chat] Das darf nur der König.",
				"[Gast] [Chat] König Spieler lädt dich in den Hofstaat ein, als Königin. [Annehmen] [Ablehnen]",
				"[Gast] [Chat] Du hast abgelehnt.", "[Chat] Gast möchte nicht Königin werden.",
				"[Chat] Gast ist jetzt Gefolge, Platz 4.", "[Gast] [Chat] Gefolge (1 von 8):", "[Gast] [Chat]   Gast (Platz 4)");
	}
}
