/*
 * Pins the ring score from 10 at the centre (8, 8) down to 0 at a distance of 4, consistent with
 * one ring lost per full 0.4.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SchiesskellerWertungTest {

    @Test
    void ringeFallenJeVierZehntelPixelVonDerMitteAb() {
        assertEquals(10, SchiesskellerWertung.ringe(8, 8));
        assertEquals(10, SchiesskellerWertung.ringe(8.39, 8));
        // A distance of 0.5 holds one full 0.4, so 9.
        assertEquals(9, SchiesskellerWertung.ringe(8, 8.5));
        assertEquals(9, SchiesskellerWertung.ringe(8, 7.5), "symmetrisch");
        assertEquals(1, SchiesskellerWertung.ringe(8, 11.99));
        // 4.0 is exactly ten steps, which gives 0.
        assertEquals(0, SchiesskellerWertung.ringe(12, 8), "der Rand ist daneben");
    }
}
