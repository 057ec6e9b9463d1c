/*
 * Covers the age stages by fests lived, the table of former kings and their terms, the side offset
 * of a place of honour, and the birth fest assigned to members who join late.
 */
package io.github.galvoto.schuetzenfest.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galvoto.schuetzenfest.generation.GenerationsRegeln.Stufe;
import io.github.galvoto.schuetzenfest.koenig.Koenigshistorie;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class GenerationsRegelnTest {
    /**
     * Fixed ids that differ only in their low bits, so the maps and lists below compare by value.
     */
    private static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3);

    @Test
    void zweiFesteKindDannDreiFesteJungschuetze() {
        // One fest lived gives KIND, 2 to 4 give JUNGSCHUETZE, and 5 gives SCHUETZE.
        assertEquals(Stufe.KIND, GenerationsRegeln.stufe(1));
        assertEquals(Stufe.JUNGSCHUETZE, GenerationsRegeln.stufe(2));
        assertEquals(Stufe.JUNGSCHUETZE, GenerationsRegeln.stufe(4));
        assertEquals(Stufe.SCHUETZE, GenerationsRegeln.stufe(5));
        // erlebt(3, 5) yields 0 rather than a negative count.
        assertEquals(0, GenerationsRegeln.erlebt(3, 5), "nie negativ");
    }

    @Test
    void altkoenigeMitHoechsterAmtszeitOhneDenAmtierenden() {
        // The crowning order is A, B, A, C at 0 to 3, so C is reigning and left out. Each value is
        // one more than that king's last crowning: A last at 2 gives 3, B at 1 gives 2.
        var historie = Koenigshistorie.LEER.kroenen(A, "a", 0).kroenen(B, "b", 1).kroenen(A, "a", 2).kroenen(C, "c", 3);
        var alt = GenerationsRegeln.altkoenige(historie);
        assertEquals(Map.of(A, 3, B, 2), alt);
        // nachAmtszeit sorts by that value in ascending order, so B with 2 comes before A with 3.
        assertEquals(List.of(B, A), GenerationsRegeln.nachAmtszeit(alt));
        // Crowning A again at 4 drops A from the table and adds C, last crowned at 3, with 4.
        assertEquals(Map.of(B, 2, C, 4), GenerationsRegeln.altkoenige(historie.kroenen(A, "a", 4)));
        assertEquals(-5.0, GenerationsRegeln.ehrenplatzSeitlich(2, 1.5));
    }

    @Test
    void nachtraeglichGeboreneSindNieKinderUndEtwaJederSiebteIstJungschuetze() {
        int jung = 0;
        for (int i = 0; i < 2000; i++) {
            // 2000 varied ids are built from i times a fixed multiplier and the complement of i.
            // Each late joiner must have lived 2 to 14 fests at fest 7, so none is a child.
            // Between 200 and 400 of them, about one in seven, must be young shooters.
            var id = new UUID(i * 0x5DEECE66DL, ~i);
            int erlebt = GenerationsRegeln.erlebt(7, GenerationsRegeln.geborenBeiNachtraeglich(id, 7));
            assertTrue(erlebt >= 2 && erlebt <= 14, "erlebt " + erlebt);
            var stufe = GenerationsRegeln.stufe(erlebt);
            assertNotEquals(Stufe.KIND, stufe);
            if (stufe == Stufe.JUNGSCHUETZE) jung++;
        }
        assertTrue(jung > 200 && jung < 400, "Jungschuetzen: " + jung);
    }
}
