package io.github.galvoto.schuetzenfest.festplatz;

/** Der Bauplan des Imbisswagens. */
public final class ImbissPlan {

    private ImbissPlan() {
    }

    // ---- Aufbau ----

    /** Schilder-Raster: 9 Spalten, 3 Reihen. */
    public static final int SCHILD_X = 1;        // linke Spalte des Rasters
    public static final int SCHILD_SPALTEN = 9;
    public static final int SCHILD_REIHEN = 3;
    /**
     * 9 × 3 = 27 pieces. ImbissSchildBlock.TEIL takes its range 0..26 from this, and each piece's
     * number is spalte + SCHILD_SPALTEN * reihe.
     */
    public static final int SCHILD_TEILE = SCHILD_SPALTEN * SCHILD_REIHEN;

    public static final int SCHILD_Y = 3;        // Unterkante der Reihe 0
    public static final int HOEHE = 6;

    /** Höhen der beiden Türme am Rand und des Giebels dazwischen. */
    public static final double TURM_HOCH = 2.1;
    public static final double TURM_SPITZE = 3.0;
    public static final double TURM_BREITE = 1.0;
    public static final double GIEBEL_SEITE = 1.6;
    public static final double GIEBEL_MITTE = 2.8;

    /** Z der drei Zeilen: Theke, Wirt, Rückwand. */
    public static final int THEKE_Z = 1;
    public static final int WIRT_Z = 2;
    public static final int RUECKWAND_Z = 3;

    /** Die fünf Geräte der Theke, in ihrer Reihenfolge am Tresen. */
    static final Bauplan.Art[] THEKE = {
        Bauplan.Art.IMBISS_POMMESWANNE,
        Bauplan.Art.IMBISS_WURSTVITRINE,
        Bauplan.Art.IMBISS_THEKE,
        Bauplan.Art.IMBISS_HOLZKOHLEGRILL,
        Bauplan.Art.IMBISS_SAUCENBAR,
    };

    /** Motive der Bildtafeln. */
    public static final int MOTIV_CURRYWURST = 0;
    public static final int MOTIV_BRATWURST = 1;
    public static final int MOTIV_POMMES = 2;
    public static final int MOTIVE = 3;

    // ---- Das Schild ----

    /**
     * Wie hoch das Schild an der Raster-Position {@code bx} reicht: an beiden
     * Rändern je ein Turm mit Spitze, dazwischen ein Giebel, der zur Mitte hin
     * ansteigt.
     */
    public static double schildOberkante(double bx) {
        double aussen = SCHILD_X;
        // In grid units aussen = 1 and rechts = 8, so the towers cover bx ≤ 1 and bx ≥ 8 and the
        // gable lies strictly between them.
        double rechts = SCHILD_SPALTEN - 1;

        // At exactly bx = 1 or bx = 8 the tower branch wins, giving 2.1 rather than the gable's
        // 1.6.
        if (bx <= aussen || bx >= rechts) {
            // Turm: Spitze in der Mitte der Randspalte.
            double mitte = bx <= aussen ? aussen - 0.5 : rechts + 0.5;
            // t runs from 0 at the tower centre (0.5 or 8.5) to 1 half a column away. For example,
            // bx = 0.75 gives t = 0.5 and a height of 2.55.
            double t = Math.min(1.0, Math.abs(bx - mitte) / 0.5);
            return TURM_HOCH + (TURM_SPITZE - TURM_HOCH) * (1.0 - t);
        }

        // halb = 3.5 and the centre is 4.5. bx = 4.5 gives 2.8, and bx = 2.75 gives t = 0.5 and a
        // height of 2.2.
        double halb = (rechts - aussen) / 2.0;
        double t = Math.abs(bx - (aussen + rechts) / 2.0) / halb;
        return GIEBEL_SEITE + (GIEBEL_MITTE - GIEBEL_SEITE) * (1.0 - t);
    }

    /**
     * Ob an Raster-Spalte {@code spalte}, Reihe {@code reihe} (0 = untere) ein
     * Schildstück sitzt: nur dort, wo die Kontur über die Reihe hinausragt.
     */
    public static boolean schildStueck(int spalte, int reihe) {
        double hoechste = 0;
        // Samples 32 midpoints across the column [spalte, spalte + 1) and keeps the highest
        // contour point.
        for (int i = 0; i < 32; i++) {
            hoechste = Math.max(hoechste, schildOberkante(spalte + (i + 0.5) / 32.0));
        }
        // The 0.02 margin leaves a row empty when the contour only grazes it. Column 1 peaks near
        // 1.94, so it gets rows 0 and 1 but no row 2.
        return hoechste > reihe + 0.02;
    }

    // ---- Der Bausatz ----

    public static Bauplan imbisswagen() {
        Bauplan p = WagenPlan.grundwagen(Bauplan.Art.LEUCHTSCHILD_IMBISS);

        p.entferne(5, 4, 1);

        // Die Lichterkette an der Vorderwand macht dem Schild Platz.
        for (int x = 1; x <= 9; x++) {
            Bauplan.Teil t = p.an(x, 2, 0);
            // Only light-chain parts are removed; empty cells and any other part in this row stay
            // as they are.
            if (t != null && t.art() == Bauplan.Art.LICHTERKETTE_WAND) p.entferne(x, 2, 0);
        }

        // Das Schild, Stück für Stück; jedes Stück kennt seine Nummer im Raster.
        for (int reihe = 0; reihe < SCHILD_REIHEN; reihe++) {
            for (int spalte = 0; spalte < SCHILD_SPALTEN; spalte++) {
                if (schildStueck(spalte, reihe)) {
                    // The grid number spalte + 9 * reihe becomes the piece's data value and must
                    // stay within TEIL's range of 0..26.
                    p.setze(SCHILD_X + spalte, SCHILD_Y + reihe, 0,
                        new Bauplan.Teil(Bauplan.Art.IMBISS_SCHILD, Bauplan.Richtung.HIN, null,
                            spalte + SCHILD_SPALTEN * reihe));
                }
            }
        }

        // Der Tresen mit seinen fünf Geräten.
        for (int i = 0; i < THEKE.length; i++) {
            // The five devices go to x = 3..7 in array order, so the order of THEKE decides their
            // positions.
            p.setze(3 + i, 0, THEKE_Z, THEKE[i], Bauplan.Richtung.HIN);
        }
        // Speisekarte und Bildtafeln über den Radspalten.
        int links = WagenPlan.RADSPALTEN[0], rechts = WagenPlan.RADSPALTEN[1];
        p.setze(links, 1, THEKE_Z, Bauplan.Art.SPEISEKARTE, Bauplan.Richtung.HIN);
        p.setze(links, 2, THEKE_Z, new Bauplan.Teil(Bauplan.Art.IMBISS_BILDTAFEL, Bauplan.Richtung.HIN, null, MOTIV_BRATWURST));
        p.setze(rechts, 1, THEKE_Z, new Bauplan.Teil(Bauplan.Art.IMBISS_BILDTAFEL, Bauplan.Richtung.HIN, null, MOTIV_POMMES));
        p.setze(rechts, 2, THEKE_Z, new Bauplan.Teil(Bauplan.Art.IMBISS_BILDTAFEL, Bauplan.Richtung.HIN, null, MOTIV_CURRYWURST));
        // Schwenkgrill und Fritteuse mit Abzugshauben.
        p.setze(3, 0, WIRT_Z, Bauplan.Art.SCHWENKGRILL);
        p.setze(7, 0, WIRT_Z, Bauplan.Art.FRITTEUSE);
        p.setze(3, 2, WIRT_Z, Bauplan.Art.IMBISS_ABZUGSHAUBE, Bauplan.Richtung.HIN);
        p.setze(7, 2, WIRT_Z, Bauplan.Art.IMBISS_ABZUGSHAUBE, Bauplan.Richtung.HIN);

        // Die Rückwand: Kühlschränke außen, dazwischen Arbeitsplatte und Wandregal; die Mitte bleibt frei.
        for (int x = 2; x < 9; x++) {
            // x = 5 is skipped on both levels, so the back wall has no part in the middle column.
            if (x == 5) continue;
            boolean aussen = x == 2 || x == 8;
            p.setze(x, 0, RUECKWAND_Z, aussen ? Bauplan.Art.IMBISS_KUEHLSCHRANK : Bauplan.Art.IMBISS_ARBEITSPLATTE, Bauplan.Richtung.HIN);
            p.setze(x, 1, RUECKWAND_Z, aussen ? Bauplan.Art.IMBISS_KUEHLSCHRANK : Bauplan.Art.IMBISS_WANDREGAL, Bauplan.Richtung.HIN);
        }
        p.setze(7, 5, WIRT_Z, Bauplan.Art.ABZUGSROHR);

        // Der Wirt steht mittig hinter dem Tresen.
        p.stelle(5, 0, WIRT_Z, "schuetzenfest:imbisswirt");
        return p;
    }
}
