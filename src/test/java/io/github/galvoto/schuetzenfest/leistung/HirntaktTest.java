/*
 * Checks Hirntakt: takt turns a squared distance into a period that grows with range, and
 * denktJetzt decides whether a given tick is a thinking one. It takes the sum of its first two
 * numbers against that period, or a fixed period of 20 when the flag is set.
 */
package io.github.galvoto.schuetzenfest.leistung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HirntaktTest {

    @Test
    void taktWaechstMitDerEntfernung() {
        // The arguments are squared block distances: 16 gives 1, 20 gives 2, just past 48 gives 4
        // and just past 96 gives 8.
        assertEquals(1, Hirntakt.takt(16 * 16));
        assertEquals(2, Hirntakt.takt(20 * 20));
        assertEquals(4, Hirntakt.takt(48 * 48 + 1));
        assertEquals(8, Hirntakt.takt(96 * 96 + 1));
    }

    @Test
    void phasenStreuenUeberDieIdUndMitfahrerDenkenAlle20Ticks() {
        // 60 blocks (3600 squared) gives period 4, so 2+6=8 thinks and 3+6=9 does not.
        assertTrue(Hirntakt.denktJetzt(2, 6, 60 * 60));
        assertFalse(Hirntakt.denktJetzt(3, 6, 60 * 60));
        // -7+3=-4 must still count as a multiple of 4.
        assertTrue(Hirntakt.denktJetzt(-7, 3, 60 * 60), "negative Summe bleibt im Takt");
        // With the flag set, the distance 0 does not matter and the period is 20: 17+3=20 thinks,
        // 18+3=21 does not.
        assertTrue(Hirntakt.denktJetzt(17, 3, 0, true));
        assertFalse(Hirntakt.denktJetzt(18, 3, 0, true));
    }
}
