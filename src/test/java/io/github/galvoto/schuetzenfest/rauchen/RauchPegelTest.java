/*
 * Checks RauchPegel, a smoke level stored with the tick it was last set. jetzt lowers it by 1 per
 * 2400 ticks and never below 0; geraucht first lowers it, then adds one smoke, capped at 8; stufe
 * and hustChance derive coughing from the level at a tick.
 */
package io.github.galvoto.schuetzenfest.rauchen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RauchPegelTest {

    @Test
    void pegelFaelltJe2400TicksUmEinsUndNieUnterNull() {
        var pegel = new RauchPegel(3.0, 1000);
        // 1200 ticks after tick 1000 is half a step: 3.0 - 0.5 = 2.5.
        assertEquals(2.5, pegel.jetzt(2200), 1e-9);
        // A time before the stored tick does not raise the level.
        assertEquals(3.0, pegel.jetzt(500), 1e-9, "eine fruehere Zeit hebt den Pegel nicht");
        // Four steps from 3.0 would give -1, which is held at 0; after three steps it is exactly 0
        // and counts as empty.
        assertEquals(0.0, pegel.jetzt(1000 + 4 * 2400), 1e-9);
        assertTrue(pegel.leer(1000 + 3 * 2400));
    }

    @Test
    void rauchenRechnetVomAbgebautenWertUndDeckeltBeiAcht() {
        // The level falls from 3.0 to 2.0 by tick 2400, and one smoke brings it back to 3.0; the
        // new tick is stored.
        var pegel = new RauchPegel(3.0, 0).geraucht(2400);
        assertEquals(3.0, pegel.wert(), 1e-9);
        assertEquals(2400, pegel.zuletzt());
        // 7.5 + 1 is capped at 8.
        assertEquals(8.0, new RauchPegel(7.5, 0).geraucht(0).wert(), 1e-9);
    }

    @Test
    void hustenstufenSindAbIhrerSchwelleErreicht() {
        // The levels start at 2.5 for stage 1 and 4.5 for stage 2; 2.4 stays at 0.
        assertEquals(0, new RauchPegel(2.4, 0).stufe(0));
        assertEquals(1, new RauchPegel(2.5, 0).stufe(0));
        assertEquals(2, new RauchPegel(4.5, 0).stufe(0));
        // 4.5 falls to 3.5 after 2400 ticks, which is stage 1.
        assertEquals(1, new RauchPegel(4.5, 0).stufe(2400), "nach einem Abbau-Takt nur noch Husten");
        // These are exact comparisons with no tolerance: 3.0 gives 0.06 and 6.0 gives 0.15.
        assertEquals(0.06, new RauchPegel(3.0, 0).hustChance(0));
        assertEquals(0.15, new RauchPegel(6.0, 0).hustChance(0));
    }
}
