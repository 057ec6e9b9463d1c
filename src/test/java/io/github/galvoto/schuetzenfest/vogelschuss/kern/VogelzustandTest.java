/*
 * Tests Vogelzustand on the standard template: a ray test that finds the first bird part hit, and
 * the fixed order in which parts may fall, with the body last.
 */
package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class VogelzustandTest {

    @Test
    void strahlTrifftDieKroneVonVorn() {
        var vogel = new Vogelzustand(Vogelvorlage.STANDARD);
        // Ray from (0, 2.25, 2) along minus z, reaching at most 10 units.
        var treffer = vogel.erstesTeilImStrahl(0, 2.25, 2, 0, 0, -1, 10).orElseThrow();
        assertEquals(VogelTeil.KRONE, treffer.teil());
        assertTrue(treffer.t() > 2 && treffer.t() < 2.6, "Eintritt knapp hinter der Vorderkante: " + treffer.t());
        // A ray only 1 unit long ends before it reaches the crown.
        assertEquals(Optional.empty(), vogel.erstesTeilImStrahl(0, 2.25, 2, 0, 0, -1, 1), "maxT begrenzt den Strahl");
        // The same start aimed along plus z hits nothing.
        assertEquals(Optional.empty(), vogel.erstesTeilImStrahl(0, 2.25, 2, 0, 0, 1, 10), "nach hinten kein Treffer");
    }

    @Test
    void teileFallenInDerPflichtreiheUndDerRumpfZuletzt() {
        var vogel = new Vogelzustand(Vogelvorlage.STANDARD);
        assertEquals(Optional.of(VogelTeil.KRONE), vogel.naechstesTeil());
        assertFalse(vogel.freigegeben(VogelTeil.FLUEGEL_LINKS));
        assertFalse(vogel.freigegeben(VogelTeil.RUMPF));
        // Three hits of damage are enough to bring down the crown.
        var ergebnis = vogel.treffer(VogelTeil.KRONE, 3);
        assertTrue(ergebnis.abgefallen());
        assertEquals(Optional.of(VogelTeil.FLUEGEL_LINKS), vogel.naechstesTeil());
        for (VogelTeil teil : new VogelTeil[] {VogelTeil.FLUEGEL_LINKS, VogelTeil.FLUEGEL_RECHTS, VogelTeil.ZEPTER, VogelTeil.REICHSAPFEL}) {
            // 99 damage brings down each of the remaining parts in order, leaving only the body.
            vogel.treffer(teil, 99);
        }
        assertTrue(vogel.nurNochRumpf());
        assertTrue(vogel.freigegeben(VogelTeil.RUMPF));
        // Hitting a part that has already fallen has no effect.
        assertTrue(vogel.treffer(VogelTeil.KRONE, 1).wirkungslos());
    }
}
