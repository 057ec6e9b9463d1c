/*
 * Checks that a new player starts with the handbook as a written book in slot 0 of the inventory.
 */
package io.github.galvoto.schuetzenfest.handbuch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class HandbuchJobTest {

	@Test
	void handbuchBeimErstenBeitritt() throws Exception {
		// The session's own first join is what hands out the book; only the inventory is listed.
		List<String> aus = Konsole.sitzung(false, "inv");
		assertTrue(aus.contains("[Inventar] 0*: 1 minecraft:written_book \"Schützenfest-Handbuch\""), String.join("\n", aus));
	}
}
