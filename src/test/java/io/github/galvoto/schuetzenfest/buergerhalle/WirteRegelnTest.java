/*
 * Pins the host rules: when a midnight at time 18000 or a later 24000 step lies between two clock
 * readings, how long a greeting waits, the tab limit, when a drink is on the house, and how saying
 * numbers wrap and avoid a repeat.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WirteRegelnTest {

    @Test
    void sperrstundeKommtWennEineMitternachtUeberschrittenWird() {
        assertTrue(WirteRegeln.mitternachtVorbei(17_999, 18_000), "genau Mitternacht zaehlt");
        assertFalse(WirteRegeln.mitternachtVorbei(17_000, 17_999));
        // 30000 is below the next midnight at 42000.
        assertFalse(WirteRegeln.mitternachtVorbei(18_000, 30_000), "die eben vergangene zaehlt nicht doppelt");
        // 42000 is the midnight after 18000, reached exactly.
        assertTrue(WirteRegeln.mitternachtVorbei(20_000, 42_000));
        assertFalse(WirteRegeln.mitternachtVorbei(42_000, 1_000), "zurueckgestellte Uhr");
    }

    @Test
    void grussDeckelUndKurzerAufsHaus() {
        assertTrue(WirteRegeln.darfGruessen(0, null));
        // 4599 is 3599 after the last greeting; 3600 is the first gap that allows one.
        assertFalse(WirteRegeln.darfGruessen(4599, 1000L));
        assertTrue(WirteRegeln.darfGruessen(4600, 1000L));
        // 9 is the highest count that may still go on the tab.
        assertTrue(WirteRegeln.darfAnschreiben(9));
        assertFalse(WirteRegeln.darfAnschreiben(10));
        assertFalse(WirteRegeln.kurzerAufsHaus(0));
        assertFalse(WirteRegeln.kurzerAufsHaus(4));
        assertTrue(WirteRegeln.kurzerAufsHaus(6));
    }

    @Test
    void spruchnummerBleibtImBereichUndWiederholtSichNicht() {
        // Consistent with the first number wrapped into 0..7 plus one: -3 wraps to 5, giving 6.
        assertEquals(6, WirteRegeln.nummer(-3, 8, 0));
        // 2 gives 3, which equals the last one, so the next number, 4, is returned.
        assertEquals(4, WirteRegeln.nummer(2, 8, 3));
        // 7 gives 8, equal to the last, and the step past 8 wraps to 1.
        assertEquals(1, WirteRegeln.nummer(7, 8, 8), "von acht zurueck auf eins");
        assertEquals(1, WirteRegeln.nummer(0, 1, 1), "bei nur einem Spruch bleibt er");
    }
}
