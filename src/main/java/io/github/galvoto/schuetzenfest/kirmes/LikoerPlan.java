package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Der Bauplan des Likörstandes.
 *
 * <p>{@code x} läuft über die Breite: an den Ecken die Riesenflaschen, dazwischen
 * Fässer und Theke. {@code z} läuft in die Tiefe: vorn die Theke, dahinter der
 * Kellner, hinten die Regale. Über dem Dach steht das Schild, dessen Oberkante einer
 * Wellenlinie folgt.
 */
public final class LikoerPlan {

    private LikoerPlan() {}

    // --- Maße ----------------------------------------------------------------------

    public static final int BREITE = 7;
    public static final int TIEFE = 4;

    /** Höhe des Dachs über dem Boden. */
    public static final int DACH_Y = 3;

    // --- Wo die Theke steht --------------------------------------------------------

    /** Die Front: Theke und Fässer. */
    public static final int THEKE_Z = 0;

    /** Der Kellner einen Block hinter der Theke. */
    public static final int KELLNER_Z = THEKE_Z + 1;

    /** Die Regale an der Rückwand. */
    public static final int RUECKWAND_Z = KELLNER_Z + 2;

    // --- Der Behang über der Theke -------------------------------------------------

    /** Höhe des Behangs über der Theke. */
    public static final int BEHANG_Y = THEKE_Z + 2;

    // --- Das Schild ----------------------------------------------------------------

    /** Das Schild an der Front: drei Reihen zu je sieben Teilen, ab Dachhöhe. */
    public static final int SCHILD_Y = DACH_Y;
    public static final int SCHILD_Z = 0;
    public static final int SCHILD_REIHEN = 3;
    /**
     * 7 × 3 = 21 parts. This must match TEIL's range of 0 to 20 in LikoerSchildBlock.
     */
    public static final int SCHILD_TEILE = BREITE * SCHILD_REIHEN;

    // --- Die Wellenlinie -----------------------------------------------------------
    //
    // Mitte über dem Dach, Hub und Wellenlänge in Blöcken.

    public static final double WELLE_MITTE = 2.55D;
    public static final double WELLE_HUB = 0.4D;
    public static final double WELLE_LAENGE = 3.5D;

    /** Oberkante des Schilds an der Stelle {@code x}, in Blöcken über dem Boden. */
    public static double schildOberkante(double x) {
        // The cosine peaks at the middle (x = 3.5) and, with wavelength 3.5, again at both edges,
        // reaching 3 + 2.55 + 0.4 = 5.95. The troughs at x = 1.75 and 5.25 reach 5.15, so the top
        // stays below HOEHE 6.
        return DACH_Y + WELLE_MITTE + WELLE_HUB * Math.cos(2 * Math.PI * (x - BREITE / 2.0D) / WELLE_LAENGE);
    }

    /** Gesamthöhe in Blöcken. */
    public static final int HOEHE = 6;

    public static Bauplan likoerstand() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        // Mittlere Spalte.
        int mitte = BREITE / 2;

        // Unterbau bis unter das Dach: vorn an den Ecken die Riesenflaschen, an den
        // Seiten Wände, hinten die Regale.
        for (int y = 0; y < DACH_Y; y++) {
            // The last argument is the height y (0 to 2), so each bottle block knows which of its
            // three pieces it is.
            p.setze(0, y, THEKE_Z, new Bauplan.Teil(Bauplan.Art.LIKOER_RIESENFLASCHE, Bauplan.Richtung.HIN, null, y));
            p.setze(BREITE - 1, y, THEKE_Z,
                    new Bauplan.Teil(Bauplan.Art.LIKOER_RIESENFLASCHE, Bauplan.Richtung.HIN, null, y));
            for (int z = 1; z < TIEFE; z++) {
                p.setze(0, y, z, Bauplan.Art.LIKOER_WAND);
                p.setze(BREITE - 1, y, z, Bauplan.Art.LIKOER_WAND);
            }
            for (int x = 1; x < BREITE - 1; x++) {
                p.setze(x, y, RUECKWAND_Z, Bauplan.Art.LIKOER_REGAL, Bauplan.Richtung.HIN);
            }
        }

        // Vorn: ein Fass links, daneben die dreiteilige Theke.
        p.setze(1, 0, THEKE_Z, Bauplan.Art.LIKOER_FASS, Bauplan.Richtung.HIN);
        // x runs from 2 to 4, giving three counter parts numbered 0 to 2.
        for (int x = 2; x < BREITE - 2; x++) {
            p.setze(x, 0, THEKE_Z, new Bauplan.Teil(Bauplan.Art.LIKOER_THEKE, Bauplan.Richtung.HIN, null,
                    x - 2));
        }
        // Der Behang über der Theke, in der Mitte ein eigenes Stück.
        for (int x = 1; x < BREITE - 1; x++) {
            // Only the middle column (x = 3) gets variant 1.
            p.setze(x, BEHANG_Y, THEKE_Z,
                    new Bauplan.Teil(Bauplan.Art.LIKOER_BEHANG, Bauplan.Richtung.HIN, null,
                            x == mitte ? 1 : 0));
        }
        // Das zweite Fass rechts.
        p.setze(BREITE - 2, 0, THEKE_Z, Bauplan.Art.LIKOER_FASS, Bauplan.Richtung.HIN);

        for (int x = 0; x < BREITE; x++) {
            // Die Markise über dem Stand.
            for (int z = 1; z < TIEFE; z++) {
                // The awning leaves z = 0 free, because the sign stands there at the same height.
                p.setze(x, DACH_Y, z, Bauplan.Art.LIKOER_MARKISE, Bauplan.Richtung.WEG);
            }

            // Das Schild an der Front; jedes Teil kennt seine Nummer (Spalte + Breite × Reihe).
            for (int j = 0; j < SCHILD_REIHEN; j++) {
                int y = SCHILD_Y + j;
                // Part numbers run from 0 (bottom left) to 20 (top right).
                p.setze(x, y, SCHILD_Z,
                        new Bauplan.Teil(Bauplan.Art.LIKOER_SCHILD, Bauplan.Richtung.HIN, null, x + BREITE * j));
            }
        }

        // Zwei Laternen unter dem Dach, links und rechts.
        p.setze(1, THEKE_Z + 2, THEKE_Z + 1, Bauplan.Art.LATERNE);
        p.setze(BREITE - 2, THEKE_Z + 2, THEKE_Z + 1, Bauplan.Art.LATERNE);

        // Und der Kellner hinter der Theke.
        p.stelle(mitte, 0, THEKE_Z + 1, "schuetzenfest:kellner");
        return p;
    }
}
