package io.github.galvoto.schuetzenfest.festplatz;

/**
 * Der Bauplan für den Bierwagen.
 */
public final class BierwagenPlan {

    /** Breite, von links nach rechts. */
    public static final int BREITE = 11;
    /** Tief, von hinten nach vorn. */
    public static final int TIEFE = 5;

    /** Die Spalten der Seitenwände. */
    public static final int LINKS = 1;
    /**
     * With BREITE 11, walls at columns 1 and 9 leave columns 0 and 10 free for the turrets
     * (TURMSPALTEN = {0, 10}) and the side lanterns.
     */
    public static final int RECHTS = 9;

    /** Die Reihe an der Theke — und die hintere. */
    public static final int VORN = 1;
    /**
     * HINTEN is the last of the rows 0–4. Row 0, in front of VORN, holds the flap and the standing
     * tables.
     */
    public static final int HINTEN = 4;

    /** Wie hoch die Wände stehen. */
    public static final int WANDHOEHE = 3;

    /** Die Spalten der Theke. */
    public static final int THEKE_VON = 3;
    /**
     * front() places the counters starting at THEKE_VON, one per SORTEN entry, and never reads
     * THEKE_BIS. Five sorts fill columns 3 to 7.
     */
    public static final int THEKE_BIS = 7;

    /** Die Spalten, in denen Räder auf der Erde stehen. */
    public static final int[] RADSPALTEN = WagenPlan.RADSPALTEN;
    /** Die Tür in der Rückwand. */
    public static final int TUER_X = LINKS + (RECHTS - LINKS) / 2;
    /** Die Türmchen links und rechts außen. */
    public static final int[] TURMSPALTEN = {LINKS - 1, RECHTS + 1};

    /** Das Dach sitzt auf den Wänden. */
    public static final int DACH_Y = WANDHOEHE;

    /** Der Aufsatz über der Front: Reihen und Spalten. */
    public static final int AUFSATZ_REIHEN = 3;
    /**
     * 9 − 1 + 1 gives 9 columns, so AUFSATZ_TEILE is 27. The heights follow from this: TURM_OBEN
     * 4, KRONE_Y 5, HOEHE 6.
     */
    public static final int AUFSATZ_SPALTEN = RECHTS - LINKS + 1;
    /** Anzahl der Aufsatzteile. */
    public static final int AUFSATZ_TEILE = AUFSATZ_REIHEN * AUFSATZ_SPALTEN;

    /** Oberster Block der Türmchen. */
    public static final int TURM_OBEN = WANDHOEHE + 1;
    /** Höhe der Bierkrüge auf den Türmchen. */
    public static final int KRONE_Y = TURM_OBEN + 1;
    /** Gesamthöhe des Plans. */
    public static final int HOEHE = KRONE_Y + 1;

    /** Die Zapfreihe, in der Reihenfolge der Hähne. */
    public static final Getraenk[] SORTEN = {
            Getraenk.PILS, Getraenk.ALT, Getraenk.RADLER, Getraenk.ALKOHOLFREI, Getraenk.COLA
    };

    /** Welcher Teil der Klappe ein Block ist. */
    public static final int KLAPPE_MITTE = 0;
    public static final int KLAPPE_LINKS = 1;
    /**
     * These must match the TEIL values of BierwagenKlappeBlock.
     */
    public static final int KLAPPE_RECHTS = 2;

    private BierwagenPlan() {}

    /**
     * Form der Welle auf dem Aufsatz: Grundhöhe, Bogen zur Mitte, Tiefe und Zahl
     * der Wellen.
     */
    public static final double WELLE_GRUND = 5.55;
    public static final double WELLE_BOGEN = 0.3;
    public static final double WELLE_TIEFE = 0.1;
    /**
     * Worked values: at the centre the top edge is 5.55 + 0.3 + 0.1 = 5.95. At both ends it is
     * 5.55 + 0 − 0.1 = 5.45, because an odd WELLEN gives cos(±5π) = −1 on both sides.
     */
    public static final int WELLEN = 5;

    /**
     * Oberkante des Aufsatzes an Stelle {@code x}: ein Bogen, zur Mitte am höchsten,
     * mit aufgesetzten Wellen.
     */
    public static double aufsatzOberkante(double x) {
        // Mitte des Wagens und halbe Breite des Aufsatzes
        double mitte = BREITE / 2.0;
        double halb = AUFSATZ_SPALTEN / 2.0;
        // With mitte 5.5 and halb 4.5, x = 1 maps to t = −1 and x = 10 to t = 1. Beyond that
        // range, clamping holds the end height.
        double t = Math.clamp((x - mitte) / halb, -1, 1);
        return WELLE_GRUND + WELLE_BOGEN * (1 - t * t)
                + WELLE_TIEFE * Math.cos(WELLEN * Math.PI * t);
    }

    /**
     * Nummer des Aufsatzteils in {@code spalte} und {@code reihe}.
     */
    public static int aufsatzTeil(int spalte, int reihe) {
        // Numbered row by row: spalte 2, reihe 1 gives 11. This is valid only for spalte 0–8; a
        // larger spalte collides with the next row's numbers. The result runs from 0 to
        // AUFSATZ_TEILE − 1.
        return spalte + AUFSATZ_SPALTEN * reihe;
    }

    /**
     * Der komplette Bierwagen samt Kellner.
     */
    public static Bauplan bierwagen() {
        // The plan covers y 0 to 5, which is just enough for the mugs at KRONE_Y.
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        p.bodenUeberall();
        aufbau(p);
        front(p);
        einrichtung(p);
        dachUndAufsatz(p);
        licht(p);
        // The waiter stands at (5, 0, 2), one row behind the counter. einrichtung leaves column 5
        // free in row 3, so the way to the door stays open.
        p.stelle(TUER_X, 0, VORN + 1, "schuetzenfest:kellner");
        return p;
    }

    // ---- Der Kasten zusammen -----------------------------------------------

    private static void aufbau(Bauplan p) {
        for (int y = 0; y < WANDHOEHE; y++) {
            // The side walls fill only rows 2 and 3. The corners at VORN and HINTEN come from the
            // front and back loops.
            for (int z = VORN + 1; z < HINTEN; z++) {
                p.setze(LINKS, y, z, Bauplan.Art.BIERWAGEN_WAND);
                p.setze(RECHTS, y, z, Bauplan.Art.BIERWAGEN_WAND);
            }
            for (int x = LINKS; x <= RECHTS; x++) {
                // This expects RADSPALTEN to hold at least two columns. Above y 0, those columns
                // get wall.
                if (y == 0 && (x == RADSPALTEN[0] || x == RADSPALTEN[1])) {
                    p.setze(x, 0, HINTEN, Bauplan.Art.WAGENRAD, Bauplan.Richtung.WEG);
                    continue;
                }
                // Rückwand mit Tür in der Mitte, zwei Blöcke hoch.
                if (x == TUER_X && y < WANDHOEHE - 1) continue;
                // Column 5 stays open at y 0 and 1, leaving the door; y 2 above it is wall.
                p.setze(x, y, HINTEN, Bauplan.Art.BIERWAGEN_WAND);
            }
        }

        // Deichsel links am Wagen.
        p.setze(LINKS - 1, 0, VORN + 1, Bauplan.Art.DEICHSEL, Bauplan.Richtung.LINKS);
    }

    /**
     * Die Front: Wand, Räder, Theke mit Zapfsäulen, Klappe und Türmchen.
     */
    private static void front(Bauplan p) {
        // Only the end columns and the wheel columns get wall here. The columns between are left
        // for the counter, the taps and the flap.
        for (int y = 0; y < WANDHOEHE; y++)
            for (int x : new int[]{LINKS, RADSPALTEN[0], RADSPALTEN[1], RECHTS})
                p.setze(x, y, VORN, Bauplan.Art.BIERWAGEN_WAND);

        // The wheels, and the board below, are set on cells the wall loop has already filled.
        // Moving them above that loop changes which write comes last.
        for (int x : RADSPALTEN)
            p.setze(x, 0, VORN, Bauplan.Art.WAGENRAD, Bauplan.Richtung.HIN);

        // Die Tafel über dem linken Rad.
        p.setze(RADSPALTEN[0], 1, VORN, Bauplan.Art.GETRAENKETAFEL, Bauplan.Richtung.HIN);

        // Theke und Zapfsäule je Sorte.
        for (int i = 0; i < SORTEN.length; i++) {
            // The counter at y 0 and the tap at y 1 carry the same drink.
            p.setze(THEKE_VON + i, 0, VORN,
                    new Bauplan.Teil(Bauplan.Art.BIERWAGEN_THEKE, Bauplan.Richtung.HIN, SORTEN[i]));
            p.setze(THEKE_VON + i, 1, VORN,
                    new Bauplan.Teil(Bauplan.Art.SCHANKSAEULE, Bauplan.Richtung.HIN, SORTEN[i]));
        }

        // Die Klappe über die ganze Front: die Enden links und rechts, dazwischen die Mitte.
        for (int x = LINKS; x <= RECHTS; x++) {
            int teil = x == LINKS ? KLAPPE_LINKS : x == RECHTS ? KLAPPE_RECHTS : KLAPPE_MITTE;
            // The flap hangs at y 2 in row 0, in front of the front wall.
            p.setze(x, 2, VORN - 1,
                    new Bauplan.Teil(Bauplan.Art.BIERWAGEN_KLAPPE, Bauplan.Richtung.HIN, null, teil));
        }

        // Die beiden Türmchen, oben je ein Bierkrug, davor ein Stehtisch.
        for (int x : TURMSPALTEN) {
            // Each turret is five blocks, y 0 to TURM_OBEN = 4, with the mug on top at y 5.
            for (int y = 0; y <= TURM_OBEN; y++)
                p.setze(x, y, VORN, Bauplan.Art.BIERWAGEN_TURM);
            // The left mug turns LINKS and the right mug RECHTS, so both face outward.
            p.setze(x, KRONE_Y, VORN, Bauplan.Art.BIERKRUG,
                    x == TURMSPALTEN[0] ? Bauplan.Richtung.LINKS : Bauplan.Richtung.RECHTS);
            p.setze(x, 0, VORN - 1, Bauplan.Art.STEHTISCH);
        }
    }

    /** Die Einrichtung hinter der Theke. */
    private static void einrichtung(Bauplan p) {
        // Row 3 lies behind the waiter's row 2 and in front of the back wall at row 4.
        int z = VORN + 2;
        // Links die Kühlschränke übereinander.
        p.setze(LINKS + 1, 0, z, Bauplan.Art.FLASCHENKUEHLSCHRANK, Bauplan.Richtung.HIN);
        p.setze(LINKS + 1, 1, z, Bauplan.Art.FLASCHENKUEHLSCHRANK, Bauplan.Richtung.HIN);
        // Unten der Spüler, darüber die Gläserregale.
        p.setze(LINKS + 2, 0, z, Bauplan.Art.GLAESERSPUELER, Bauplan.Richtung.HIN);
        p.setze(LINKS + 2, 1, z, Bauplan.Art.GLAESERREGAL, Bauplan.Richtung.HIN);
        p.setze(LINKS + 3, 1, z, Bauplan.Art.GLAESERREGAL, Bauplan.Richtung.HIN);
        // Fässer und CO₂-Flasche, darüber die Likörregale.
        p.setze(LINKS + 3, 0, z, Bauplan.Art.BIERKEG);
        // The kegs at columns 4 and 6 leave column 5 between them free.
        p.setze(RECHTS - 3, 0, z, Bauplan.Art.BIERKEG);
        p.setze(RECHTS - 2, 0, z, Bauplan.Art.CO2_FLASCHE, Bauplan.Richtung.HIN);
        p.setze(RECHTS - 3, 1, z, Bauplan.Art.LIKOERREGAL, Bauplan.Richtung.HIN);
        p.setze(RECHTS - 2, 1, z, Bauplan.Art.LIKOERREGAL, Bauplan.Richtung.HIN);
        // Wertmarkenkasse ganz rechts.
        p.setze(RECHTS - 1, 0, z, Bauplan.Art.WERTMARKENKASSE);
    }


    /**
     * The Aufsatz fills x 1–9 and y 3–5 in row VORN. That is 27 parts, matching AUFSATZ_TEILE.
     */
    private static void dachUndAufsatz(Bauplan p) {
        // Flaches Dach über den hinteren Reihen, darüber vorn Luft.
        for (int x = 0; x < BREITE; x++) {
            // The roof spans the full width 0 to 10 over rows 2 to 4, reaching one column beyond
            // each side wall.
            for (int z = VORN + 1; z <= HINTEN; z++)
                p.setze(x, DACH_Y, z, Bauplan.Art.BIERWAGEN_DACH);
            // These are explicit air cells at y 4 over rows 2 and 3, behind the Aufsatz.
            for (int z = VORN + 1; z < VORN + 3; z++)
                p.setze(x, DACH_Y + 1, z, Bauplan.Art.LUFT);
        }

        // Der Aufsatz über der Front, Teil für Teil durchnumeriert.
        for (int reihe = 0; reihe < AUFSATZ_REIHEN; reihe++)
            for (int spalte = 0; spalte < AUFSATZ_SPALTEN; spalte++)
                p.setze(LINKS + spalte, DACH_Y + reihe, VORN,
                        new Bauplan.Teil(Bauplan.Art.BIERWAGEN_AUFSATZ, Bauplan.Richtung.HIN,
                                null, aufsatzTeil(spalte, reihe)));
    }

    private static void licht(Bauplan p) {
        // Laternen an beiden Seiten und vor der Tür.
        p.setze(LINKS - 1, 2, VORN + 1, Bauplan.Art.LATERNE);
        p.setze(RECHTS + 1, 2, VORN + 1, Bauplan.Art.LATERNE);
        // This lantern hangs at y 2 in row 3, above the free column in front of the door.
        p.setze(TUER_X, 2, VORN + 2, Bauplan.Art.LATERNE);
    }
}
