/*
 * Unit checks for EigenerTitel. Number, name and length are clamped or filled in on construction,
 * and JSON lists are read leniently and written back.
 */
package io.github.galvoto.schuetzenfest.festabend;

import static io.github.galvoto.schuetzenfest.festabend.EigenerTitel.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

class EigenerTitelTest {

	@Test
	void nummerUndDauerBegrenzt() {
		var t = new EigenerTitel(12, "  ", 5000);
		assertEquals(8, t.nummer());
		assertEquals("Eigener Titel 8", t.name());
		assertEquals(1800, t.sekunden());
		// The number is raised to 1, the name is trimmed, and a length of 0 is raised to 1.
		assertEquals(new EigenerTitel(1, "Polka", 1), new EigenerTitel(-3, " Polka ", 0));
		assertEquals(0, ausOrdner("abc", "x", 10).nummer());
	}

	@Test
	void jsonUeberspringtUngueltiges() {
		var liste = ausJson(JsonParser.parseString(
				"[{\"name\":\"A\"}, 7, {\"nummer\":9}, {\"nummer\":1,\"name\":\"B\"},"
						+ " {\"nummer\":3,\"sekunden\":\"x\"}, {\"name\":\"E\",\"sekunden\":20}]").getAsJsonArray());
		// Only A and E survive. The bare 7, the entries without a name, and B, which repeats
		// number 1, are all dropped. The numbers 1 and 6 match the two entries' positions in the
		// array.
		assertEquals(List.of(new EigenerTitel(1, "A", 180), new EigenerTitel(6, "E", 20)), liste);
		var json = alsJson(List.of(new EigenerTitel(2, "Z", 60), ausOrdner("h", "O", 9)));
		// The title made by ausOrdner does not survive the round trip.
		assertEquals(List.of(new EigenerTitel(2, "Z", 60)), ausJson(json));
	}
}
