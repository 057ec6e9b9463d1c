/*
 * Checks Raucher, a villager's smoking state held as a value. neu rolls whether he smokes and what
 * he starts with; anzuenden, ausmachen, bekommt, vomSpieler and nachschub return the new state, or
 * the same instance when nothing changes. wurf fixes the random source so each roll is a known
 * number.
 */
package io.github.galvoto.schuetzenfest.rauchen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.random.RandomGenerator;

import org.junit.jupiter.api.Test;

class RaucherTest {

    /** Zieht immer den angegebenen Wurf und das obere Ende jeder Spanne. */
    private static RandomGenerator wurf(double d) {
        // nextLong() is RandomGenerator's only abstract method, so it must be given; the other two
        // fix what the tests draw.
        return new RandomGenerator() {
            public long nextLong() { return 0; }
            public double nextDouble() { return d; }
            // bis - 1 is the largest value of the half-open range from von to bis.
            public long nextLong(long von, long bis) { return bis - 1; }
        };
    }

    @Test
    void neuWuerfeltRaucherMitVorratUndErsteZigaretteSpaetestensNach4800Ticks() {
        // A roll of 0.34 makes a smoker and 0.35 does not. With the top of each range drawn, he
        // holds 4 and his first cigarette is due at 1000 + 4800 = 5800.
        var raucher = Raucher.neu(wurf(0.34), 1000, 3);
        assertTrue(raucher.raucher());
        assertEquals(4, raucher.vorrat());
        assertEquals(5800, raucher.naechste());
        var nichtraucher = Raucher.neu(wurf(0.35), 1000, 3);
        assertFalse(nichtraucher.raucher());
        assertEquals(0, nichtraucher.vorrat());
    }

    @Test
    void anzuendenBrenntZweihundertTicksUndDiePauseBeginntDanach() {
        // Lit at 1000: supply drops from 3 to 2 and the cigarette burns until 1200. The next is
        // due 3600 after the burn ends, at 4800.
        var r = new Raucher(true, 3, 0, 1000, 0, 0).anzuenden(1000, 3600);
        assertEquals(2, r.vorrat());
        assertEquals(1200, r.rauchtBis());
        assertEquals(4800, r.naechste());
        // The burn end is exclusive: smoking at 1199, not at 1200.
        assertTrue(r.raucht(1199));
        assertFalse(r.raucht(1200));
        var zuFrueh = new Raucher(true, 3, 0, 1000, 0, 0);
        // Before naechste (999 < 1000), lighting returns the very same instance.
        assertSame(zuFrueh, zuFrueh.anzuenden(999, 3600));
        assertFalse(r.ausmachen(1000).raucht(1000));
    }

    @Test
    void schenkenNurAbZweiUndBekommenNurMitLeeremVorrat() {
        // Giving needs at least 2 cigarettes, no burn still running (20 > 10) and the pause from
        // the fifth field to be over (11 > 10).
        assertFalse(new Raucher(true, 1, 0, 0, 0, 0).kannSchenken(10));
        assertTrue(new Raucher(true, 2, 0, 0, 0, 0).kannSchenken(10));
        assertFalse(new Raucher(true, 5, 20, 0, 0, 0).kannSchenken(10), "nicht waehrend er raucht");
        assertFalse(new Raucher(true, 5, 0, 0, 11, 0).kannSchenken(10), "nicht in der Schenkpause");
        assertFalse(new Raucher(false, 1, 0, 0, 0, 0).kannBekommen(0));
        // With none left and the next cigarette far off at 10000, receiving one at 1000 gives a
        // supply of 1 and pulls naechste forward to 1200.
        var bekommen = new Raucher(true, 0, 0, 10_000, 0, 0).bekommt(1000);
        assertEquals(1, bekommen.vorrat());
        assertEquals(1200, bekommen.naechste(), "naechste Zigarette rueckt vor");
        // A cigarette from the player on top of 10 leaves 10.
        assertEquals(10, new Raucher(true, 10, 0, 0, 0, 0).vomSpieler().vorrat(), "Vorrat hoechstens zehn");
    }

    @Test
    void nachschubEinmalJeDorftagAufMindestensVier() {
        // Restocking compares the day with the sixth field. The same day 5 returns the same
        // instance; day 6 raises 1 to 4, keeps 7 at 7 and never restocks a non-smoker.
        var r = new Raucher(true, 1, 0, 0, 0, 5);
        assertSame(r, r.nachschub(5));
        assertEquals(4, r.nachschub(6).vorrat());
        assertEquals(7, new Raucher(true, 7, 0, 0, 0, 5).nachschub(6).vorrat());
        var nichtraucher = new Raucher(false, 0, 0, 0, 0, 5);
        assertSame(nichtraucher, nichtraucher.nachschub(9));
    }
}
