/*
 * Checks RufKonto, a reputation account held as a value. mit adds a change for a given day, with
 * daily gains capped and losses taken in full; the value is kept within -100 to 100. erholt moves
 * only a negative value one step toward 0, and a house ban has an exclusive end that can only move
 * later.
 */
package io.github.galvoto.schuetzenfest.ruf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RufKontoTest {

    @Test
    void zugewinnIstJeTagGedeckeltVerlustWirktVoll() {
        // With 12 already gained on day 5, +10 adds only 3 and fills the day's count to the cap of
        // 15. A further +4 adds nothing, but on day 6 the full 10 counts (3 becomes 13).
        var k = new RufKonto(0, 5, 12, 0).mit(10, 5);
        assertEquals(3, k.wert());
        assertEquals(15, k.tagesPlus());
        assertEquals(3, k.mit(4, 5).wert(), "Deckel erreicht");
        assertEquals(13, k.mit(10, 6).wert(), "neuer Tag, neuer Deckel");
        // A loss is taken in full (3 - 30 = -27) and leaves the day's gain count at 15.
        var minus = k.mit(-30, 5);
        assertEquals(-27, minus.wert());
        assertEquals(15, minus.tagesPlus());
        // Any change on a new day resets the count, even a loss.
        assertEquals(0, k.mit(-1, 7).tagesPlus());
    }

    @Test
    void wertBleibtZwischenMinusUndPlusHundert() {
        // -95 - 25 is held at -100 and 95 + 15 at 100; gesetzt clamps as well.
        assertEquals(-100, new RufKonto(-95, 0, 0, 0).mit(-25, 0).wert());
        assertEquals(100, new RufKonto(95, 0, 0, 0).mit(15, 1).wert());
        assertEquals(100, RufKonto.NEU.gesetzt(150).wert());
    }

    @Test
    void nurSchlechterRufErholtSich() {
        assertEquals(-2, new RufKonto(-3, 0, 0, 0).erholt().wert());
        assertEquals(0, new RufKonto(0, 0, 0, 0).erholt().wert());
        assertEquals(5, new RufKonto(5, 0, 0, 0).erholt().wert());
    }

    @Test
    void hausverbotEndetExklusivUndWirdNieVerkuerzt() {
        // A ban until 1000 is active at 999 and over at 1000; asking for an end of 500 keeps 1000.
        var k = RufKonto.NEU.mitHausverbotBis(1000);
        assertTrue(k.hausverbot(999));
        assertFalse(k.hausverbot(1000));
        assertEquals(1000, k.mitHausverbotBis(500).hausverbotBis());
        assertFalse(RufKonto.NEU.hausverbot(0));
    }
}
