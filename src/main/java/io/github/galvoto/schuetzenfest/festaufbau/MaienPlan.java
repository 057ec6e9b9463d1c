package io.github.galvoto.schuetzenfest.festaufbau;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Der Maienbaum des Schützenfests – seine Gestalt als Bauplan.
 *
 * <p>Ein gerader Stamm aus {@link Bauplan.Art#MAIE_STAMM Naturstämmen} in der Mitte, darüber
 * zwei volle Reihen Laub über die ganze Breite und obenauf ein einzelner Wipfelblock:</p>
 *
 * <pre>
 *   y=5 :    L
 *   y=4 :  L L L
 *   y=3 :  L L L
 *   y=2 :    S
 *   y=1 :    S
 *   y=0 :    S
 * </pre>
 *
 * <p>Reine Daten.</p>
 */
public final class MaienPlan {

    /** Breite in x: die gedrungene Krone. */
    public static final int BREITE = 3;

    /** Wie hoch der Stamm ragt, von unten gezählt. */
    public static final int STAMM_HOEHE = 3;

    /** Gesamthöhe: Stamm, plattes Dach und der eine Wipfel. */
    public static final int HOEHE = STAMM_HOEHE + 3;

    /** Die Mittellinie: hier steht der Stamm, und hier sitzt oben der Wipfel. */
    public static final int MITTE = (BREITE - 1) / 2;

    private MaienPlan() {
    }

    /** Die Krone symmetrisch: in der obersten Ebene nur das Mittelblatt, darunter ganz voll. */
    public static Bauplan maie() {
        // HOEHE is 3 + 3 = 6 and MITTE is (3 - 1) / 2 = 1; every block of the tree lies at z = 0.
        Bauplan p = new Bauplan(BREITE, HOEHE, MITTE);
        // Der Stamm in der Mitte.
        for (int y = 0; y < STAMM_HOEHE; y++) {
            // y runs 0 to 2, so the trunk ends just below the first leaf row at y = STAMM_HOEHE.
            p.setze(MITTE, y, 0, Bauplan.Art.MAIE_STAMM);
        }
        // Das Laubdach über die ganze Breite, darüber der Wipfel.
        for (int y = STAMM_HOEHE; y < HOEHE - 1; y++)
            for (int x = 0; x < BREITE; x++)
                p.setze(x, y, 0, Bauplan.Art.MAIE_LAUB);
        // The leaf loop stops at HOEHE - 1 = 5, so this top layer holds only the centre block.
        p.setze(MITTE, HOEHE - 1, 0, Bauplan.Art.MAIE_LAUB); // der eine Wipfelblock schaut aus dem Dach
        return p;
    }
}
