/*
 * Checks when Tickaufholen.naechsterTick moves the planned tick time forward instead of keeping
 * it, with all times in nanoseconds.
 */
package io.github.galvoto.schuetzenfest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TickaufholenTest {
    /**
     * One millisecond in nanoseconds, so the times below read as milliseconds.
     */
    private static final long MS = 1_000_000L;

    @Test
    void nurBeiErhoehterTickrateUndUeber2sRueckstandSpringtDerPlan() {
        long plan = 1_000 * MS;
        // 25 ms per tick is 40 ticks a second, and 2500 ms behind is over 2 s, so the plan jumps
        // to the first argument.
        assertEquals(plan + 2_500 * MS, Tickaufholen.naechsterTick(plan + 2_500 * MS, plan, 25 * MS));
        assertEquals(plan, Tickaufholen.naechsterTick(plan + 2_000 * MS, plan, 25 * MS), "genau 2 s werden noch aufgeholt");
        assertEquals(plan, Tickaufholen.naechsterTick(plan + 9_000 * MS, plan, 50 * MS), "bei 20 Ticks je Sekunde bleibt der Plan");
    }
}
