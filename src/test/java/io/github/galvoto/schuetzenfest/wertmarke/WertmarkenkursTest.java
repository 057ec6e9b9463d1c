/*
 * Tests Wertmarkenkurs arithmetic in both directions, and that negative counts and overflow are
 * rejected.
 */
package io.github.galvoto.schuetzenfest.wertmarke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class WertmarkenkursTest {

    @Test
    void tauschRechnetInBeideRichtungenDerRestBleibt() {
        // 3 emeralds at 4 marks each give 12.
        assertEquals(12, Wertmarkenkurs.STANDARD.markenFuer(3));
        // 10 marks buy 2 emeralds; the other 2 marks are left over.
        assertEquals(2, Wertmarkenkurs.STANDARD.emeraldsFuer(10));
    }

    @Test
    void negativeAnzahlUndUeberlaufWerdenAbgelehnt() {
        assertThrows(IllegalArgumentException.class, () -> Wertmarkenkurs.STANDARD.markenFuer(-1));
        assertThrows(IllegalArgumentException.class, () -> Wertmarkenkurs.STANDARD.emeraldsFuer(-1));
        // Integer.MAX_VALUE / 32 is 67108863, and × 64 that gives 4294967232, which is more than
        // an int holds.
        assertThrows(ArithmeticException.class, () -> new Wertmarkenkurs(64).markenFuer(Integer.MAX_VALUE / 32));
    }
}
