package io.github.galvoto.schuetzenfest.festaufbau;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Bauplan eines Lichtmasts: vier Gittermast-Blöcke, oben eine Lukas-Laterne.
 */
public final class LichtmastPlan {
    public static final int MAST_HOEHE = 4;
    /** …plus die Laterne auf der Spitze. */
    public static final int HOEHE = MAST_HOEHE + 1;

    private LichtmastPlan() {
    }

    /** Der Mast für den Bauplan – die Drehung ist egal (die Form sieht gleich aus). */
    public static Bauplan mast() {
        // A 1×5×1 plan: mast blocks at y 0..3 and the lantern at y 4, which is MAST_HOEHE.
        Bauplan p = new Bauplan(1, HOEHE, 1);
        for (int y = 0; y < MAST_HOEHE; y++) {
            p.setze(0, y, 0, Bauplan.Art.GITTERMAST);
        }
        p.setze(0, MAST_HOEHE, 0, Bauplan.Art.LUKAS_LATERNE);
        return p;
    }
}
