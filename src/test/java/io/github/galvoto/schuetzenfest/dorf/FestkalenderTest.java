/*
 * Unit checks for Festkalender that pin every random draw to one end of its range, so that each
 * scheduled day comes out as an exact number. They cover the first and next dates, moving a date
 * forward, the eve test and how a day change is classified.
 */
package io.github.galvoto.schuetzenfest.dorf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galvoto.schuetzenfest.dorf.Festkalender.Wechsel;

import java.util.OptionalLong;
import java.util.random.RandomGenerator;

import org.junit.jupiter.api.Test;

class FestkalenderTest {

    /** Zieht immer das untere oder obere Ende der Spanne. */
    private static RandomGenerator ende(boolean oben) {
        // Only nextLong must be written for a RandomGenerator. The two bounded nextInt overrides
        // return either the lowest value or the exclusive bound minus one, which is the largest
        // value.
        return new RandomGenerator() {
            public long nextLong() { return 0; }
            public int nextInt(int bis) { return oben ? bis - 1 : 0; }
            public int nextInt(int von, int bis) { return oben ? bis - 1 : von; }
        };
    }

    @Test
    void termineStreuenUmDenTaktAberNieVorFestendeOderMorgen() {
        var k = Festkalender.STANDARD;
        assertEquals(6, k.ersterTermin(5, ende(false)));
        assertEquals(8, k.ersterTermin(5, ende(true)));
        assertEquals(28, k.naechsterTermin(20, 21, ende(false)));
        assertEquals(32, k.naechsterTermin(20, 21, ende(true)));
        // Today is 35 here. Even the high end of the spread from 20, which gives 32 in the line
        // above, is raised to 36, the day after today.
        assertEquals(36, k.naechsterTermin(20, 35, ende(true)), "nie vor morgen");
        assertEquals(24, new Festkalender(5, 4, 3).naechsterTermin(20, 21, ende(false)), "nie vor Festende");
    }

    @Test
    void vorziehenVorabendUndTagwechsel() {
        assertEquals(OptionalLong.of(6), Festkalender.vorziehen(9, 5));
        assertEquals(OptionalLong.empty(), Festkalender.vorziehen(6, 5));
        assertTrue(Festkalender.istVorabend(6, 5));
        assertFalse(Festkalender.istVorabend(5, 5));
        // Long.MIN_VALUE is passed as the previous day when no day was checked before.
        assertEquals(Wechsel.ERSTE_PRUEFUNG, Festkalender.wechsel(Long.MIN_VALUE, 3));
        assertEquals(Wechsel.NEUER_TAG, Festkalender.wechsel(3, 4));
        assertEquals(Wechsel.ZURUECK, Festkalender.wechsel(3, 2));
    }
}
