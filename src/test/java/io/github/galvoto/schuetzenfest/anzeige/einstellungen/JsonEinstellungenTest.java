/*
 * Checks JsonEinstellungen on one fixed object: flach turns it into dotted paths with types and
 * text values, and setzen checks a new value against the old value's type before writing it.
 */
package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import static io.github.galvoto.schuetzenfest.anzeige.einstellungen.JsonEinstellungen.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

class JsonEinstellungenTest {
	/**
	 * Gson's lenient parser accepts the single quotes; the underscore key, the dotted key and the
	 * mixed list are the entries flach must leave out.
	 */
	final com.google.gson.JsonObject j = JsonParser.parseString(
			"{'a':{'n':3,'f':1.5,'an':true},'_x':1,'p.q':2,'l':['x','y'],'m':[1,'y'],'t':'hi'}").getAsJsonObject();

	@Test
	void flachUeberspringtVersteckte() {
		assertEquals(List.of(new Eintrag("a.n", Typ.ZAHL, "3"), new Eintrag("a.f", Typ.ZAHL, "1.5"),
				new Eintrag("a.an", Typ.SCHALTER, "true"), new Eintrag("l", Typ.LISTE, "x, y"),
				new Eintrag("t", Typ.TEXT, "hi")), flach(j));
	}

	@Test
	void setzenPrueftDenAltenTyp() {
		String vorher = j.toString();
		assertEquals(Optional.of("keine ganze Zahl"), setzen(j, "a.n", "3.5"));
		assertEquals(Optional.of("keine Zahl"), setzen(j, "a.f", "drei"));
		assertEquals(Optional.of("kein Schalter"), setzen(j, "a.an", "ja"));
		// Unknown keys, a path through a text, a hidden key and a mixed list are all refused as
		// unbekannt.
		for (String p : List.of("a.neu", "t.x", "_x", "m")) {
			assertEquals(Optional.of("unbekannt"), setzen(j, p, "1"), p);
		}
		assertEquals(Optional.of("zu lang"), setzen(j, "t", "x".repeat(257)));
		// None of the refused calls may have changed the object.
		assertEquals(vorher, j.toString());
		// Accepted input is trimmed, 4.0 counts as whole, a comma is read as decimal point, and
		// empty list items are dropped.
		setzen(j, "a.n", " 4.0 ");
		setzen(j, "a.f", "2,5");
		setzen(j, "l", "a,, b ");
		assertEquals(Optional.of(4), ganzzahl(j, "a.n"));
		assertEquals(Optional.empty(), ganzzahl(j, "a.f"));
		assertEquals("{\"n\":4,\"f\":2.5,\"an\":true}", j.get("a").toString());
		assertEquals("[\"a\",\"b\"]", j.get("l").toString());
	}
}
