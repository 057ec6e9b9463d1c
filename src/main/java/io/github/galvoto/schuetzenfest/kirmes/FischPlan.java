package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Der Plan der Fischbude.
 *
 * <pre>
 *         x = 0   1   2   3   4   5   6
 *   z=0      [W] [V] [T] [T] [T] [F] [W]   Vitrine, Theke, Fritteuse; darüber das Schild
 *   z=1      [W]             (K)     [W]   K = Verkäufer bei x=3
 *   z=2      [W]                     [W]
 *   z=3      [W] [N] [N] [N] [N] [N] [W]   Rückwand aus Netz
 *   Markise: y=3 über z=1..3, Laternen bei (1, 2, 1) und (5, 2, 1)
 *   Schild:  y=3..5 in z=0, über die ganze Breite
 * </pre>
 *
 * <p>Die Oberkante des Schildes ist gewellt (siehe {@link #schildOberkante}).</p>
 */
public final class FischPlan {

    private FischPlan() {}

    public static final int BREITE = 7;
    public static final int TIEFE = 4;
    /** Die Höhe der Markise. */
    public static final int DACH_Y = 3;
    /** Die unterste Reihe des Schildes. */
    public static final int SCHILD_Y = 3;
    public static final int SCHILD_Z = 0;
    public static final int SCHILD_REIHEN = 3;
    /** Die Teile des Schildes: sieben Spalten in drei Reihen. */
    public static final int SCHILD_TEILE = 21;
    /**
     * The sign's three rows at y = 3..5 reach the top of the plan, whose height is 6.
     */
    public static final int HOEHE = 6;
    public static final int THEKE_Z = 0;
    public static final int VERKAEUFER_Z = 1;
    public static final int RUECKWAND_Z = 3;
    /** Die mittlere Höhe der Welle über der untersten Schildreihe. */
    public static final double WELLE_MITTE = 2.6;
    /** Wie weit die Welle nach oben und unten ausschlägt. */
    public static final double WELLE_HUB = 0.32;
    /** Die Wellenlänge: drei Wellen über die Breite der Bude. */
    public static final double WELLE_LAENGE = BREITE / 3.0;

    /** Die Höhe der gewellten Oberkante des Schildes über der Stelle {@code bx}, in Blöcken. */
    public static double schildOberkante(double bx) {
        // x measures from the middle of the booth (3.5), so the wave peaks in the centre.
        double x = bx - BREITE / 2.0;
        // Example: at the middle, 3 + 2.6 + 0.32 = 5.92. At 3.5 ± 1.167 the cosine is −1, giving
        // 5.28. The edge therefore stays within the top sign row.
        return SCHILD_Y + WELLE_MITTE + WELLE_HUB * Math.cos(Math.PI * 2 * x / WELLE_LAENGE);
    }

    public static Bauplan fischbude() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        int mitte = BREITE / 2;

        // Die Seitenwände ganz, dazwischen die Rückwand aus Netz, drei Blöcke hoch.
        for (int y = 0; y < 3; y++) {
            for (int z = 0; z < TIEFE; z++) {
                p.setze(0, y, z, Bauplan.Art.FISCH_WAND);
                p.setze(BREITE - 1, y, z, Bauplan.Art.FISCH_WAND);
            }
            for (int x = 1; x < BREITE - 1; x++) {
                Bauplan.Art a = Bauplan.Art.FISCH_NETZWAND;
                p.setze(x, y, RUECKWAND_Z, a, Bauplan.Richtung.HIN);
            }
        }

        // Vorn: Vitrine, Theke, Fritteuse.
        p.setze(1, 0, THEKE_Z, Bauplan.Art.FISCH_VITRINE, Bauplan.Richtung.HIN);
        // The counter covers x = 2..4, between the display case at x = 1 and the fryer at x = 5.
        for (int x = 2; x < BREITE - 2; x++) {
            p.setze(x, 0, THEKE_Z, Bauplan.Art.FISCH_THEKE, Bauplan.Richtung.HIN);
        }
        p.setze(BREITE - 2, 0, THEKE_Z, Bauplan.Art.FISCH_FRITTEUSE, Bauplan.Richtung.HIN);

        // Markise über dem hinteren Teil, Schild über der Theke; jedes Schildteil kennt seine Nummer.
        for (int x = 0; x < BREITE; x++) {
            // The awning covers z = 1..3 only, because z = 0 holds the sign rows above the
            // counter.
            for (int z = 1; z < TIEFE; z++) {
                p.setze(x, DACH_Y, z, Bauplan.Art.FISCH_MARKISE, Bauplan.Richtung.WEG);
            }
            for (int reihe = 0; reihe < SCHILD_REIHEN; reihe++) {
                p.setze(x, SCHILD_Y + reihe, SCHILD_Z,
                        new Bauplan.Teil(Bauplan.Art.FISCH_SCHILD, Bauplan.Richtung.HIN, null, x + BREITE * reihe));
            }
        }

        p.setze(1, 2, 1, Bauplan.Art.LATERNE);
        p.setze(5, 2, 1, Bauplan.Art.LATERNE);

        // The vendor stands behind the middle counter block at (3, 0, 1).
        p.stelle(mitte, 0, VERKAEUFER_Z, "schuetzenfest:fischverkaeufer");

        return p;
    }
}
