/*
 * Builds the block plan of a toilet trailer as a grid of cells, each holding a block kind and an
 * optional facing. toilettenwagen fills it in steps: chassis, wall ring, roof, entrances, then the
 * women's and men's interiors. Later steps write to cells that earlier ones filled, such as doors
 * and windows in the wall ring or wheels in the chassis edge, so reordering the calls changes
 * which entry is set last. The constants are plan coordinates and are shared by the steps.
 */
package io.github.galvoto.schuetzenfest.festplatz;

/**
 * Der Toilettenwagen: Damen- und Herrenseite in einem Koffer auf einem Anhänger.
 *
 * <p>Plangröße 11×6×7 ({@link #BREITE}×{@link #HOEHE}×{@link #TIEFE}).
 * X nach rechts, Y nach oben, Z nach hinten.</p>
 */
public final class ToilettenwagenPlan {

    /**
     * The box spans x 1 to 9 and z 1 to 6; x 0 takes the drawbar and z 0 the stairs in front.
     * Heights run from 0 to 5: floor 0, walls 1 to 3, roof 4, roof fittings 5.
     */
    public static final int BREITE = 11;
    public static final int HOEHE = 6;
    public static final int TIEFE = 7;

    /** Außenwände des Koffers links und rechts. */
    public static final int LINKS = 1;
    public static final int RECHTS = 9;

    /** Außenwände des Koffers vorn und hinten. */
    public static final int VORN = 1;
    public static final int HINTEN = 6;

    /** Höhe des Dachs. */
    public static final int DACH = 4;

    /** Eingangstüren in der Vorderwand und die Trennwand zwischen beiden Seiten. */
    public static final int TUER_DAMEN = 3;
    public static final int TUER_HERREN = 7;
    /**
     * x 5 lies midway between the doors at x 3 and x 7.
     */
    public static final int TRENNWAND = 5;

    /** Räder unter Vorder- und Rückwand. */
    public static final int[] RAEDER = {4, 6};

    /** Kabinen der Damen und die Kabine der Herren. */
    public static final int[] KABINEN_DAMEN = {2, 4};
    /**
     * x of the men's cabin; the two constants below are the z rows for cabin doors and toilets.
     */
    public static final int KABINE_HERREN = 6;
    public static final int KABINENTUER_Z = 4;
    public static final int KLO_Z = 5;

    /** Urinale an der Innenwand der Herrenseite. */
    public static final int URINAL_X = 8;

    /** Tiefe der Urinale. */
    public static final int[] URINALE_Z = {2, 3};

    /** Ein Waschtisch je Seite. */
    public static final int[] WASCHTISCHE = {2, 6};

    /** Fenster in Vorder- und Rückwand. */
    public static final int[] FENSTER = {2, 4, 6, 8};

    private ToilettenwagenPlan() {
    }

    /**
     * Order matters because later steps place blocks on cells set by earlier ones.
     */
    public static Bauplan toilettenwagen() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        fahrgestell(p);
        koffer(p);
        dach(p);
        eingaenge(p);
        damen(p);
        herren(p);
        return p;
    }

    /** Richtung, in die ein Randblock nach außen zeigt. */
    static Bauplan.Richtung aussen(int x, int z) {
        // Front and back are tested first, so a corner such as (1, 1) faces HIN. Any cell not on
        // those rows and not at x 1 gets RECHTS, so the result only makes sense for edge cells.
        if (z == VORN) {
            return Bauplan.Richtung.HIN;
        }
        if (z == HINTEN) {
            return Bauplan.Richtung.WEG;
        }
        return x == LINKS ? Bauplan.Richtung.LINKS : Bauplan.Richtung.RECHTS;
    }

    /**
     * True on the outline of the box, false inside it and outside it.
     */
    static boolean rand(int x, int z) {
        return x == LINKS || x == RECHTS || z == VORN || z == HINTEN;
    }

    private static void fahrgestell(Bauplan p) {
        for (int x = LINKS; x <= RECHTS; x++) {
            for (int z = VORN; z <= HINTEN; z++) {
                // The four corners get supports, the rest of the outline gets chassis, and the
                // inside gets floor.
                boolean ecke = (x == LINKS || x == RECHTS) && (z == VORN || z == HINTEN);
                if (ecke) {
                    p.setze(x, 0, z, Bauplan.Art.WC_STUETZE, aussen(x, z));
                } else if (rand(x, z)) {
                    p.setze(x, 0, z, Bauplan.Art.WC_FAHRGESTELL, aussen(x, z));
                } else {
                    p.setze(x, 0, z, Bauplan.Art.WC_BODEN);
                }
            }
        }
        // Wheels replace chassis edge cells at x 4 and x 6 on the front and back rows.
        for (int x : RAEDER) {
            p.setze(x, 0, VORN, Bauplan.Art.WAGENRAD, Bauplan.Richtung.HIN);
            p.setze(x, 0, HINTEN, Bauplan.Art.WAGENRAD, Bauplan.Richtung.WEG);
        }
        // Drawbar at x 0, z = (1 + 6) / 2 = 3 by integer division.
        p.setze(0, 0, (VORN + HINTEN) / 2, Bauplan.Art.DEICHSEL, Bauplan.Richtung.LINKS);
    }

    private static void koffer(Bauplan p) {
        // Wall ring at y 1 to 3, just below the roof.
        for (int y = 1; y < DACH; y++) {
            for (int x = LINKS; x <= RECHTS; x++) {
                for (int z = VORN; z <= HINTEN; z++) {
                    if (rand(x, z)) {
                        boolean ecke = (x == LINKS || x == RECHTS) && (z == VORN || z == HINTEN);
                        p.setze(x, y, z, ecke ? Bauplan.Art.WC_ECKE : Bauplan.Art.WC_WAND,
                                aussen(x, z));
                    }
                }
            }
        }
        // Fenster oben in allen Außenwänden.
        for (int x : FENSTER) {
            // Windows replace wall cells in the top wall row at x 2, 4, 6 and 8; the side windows
            // sit at z 3.
            p.setze(x, 3, VORN, Bauplan.Art.WC_FENSTER, Bauplan.Richtung.HIN);
            p.setze(x, 3, HINTEN, Bauplan.Art.WC_FENSTER, Bauplan.Richtung.WEG);
        }
        p.setze(LINKS, 3, (VORN + HINTEN) / 2, Bauplan.Art.WC_FENSTER, Bauplan.Richtung.LINKS);
        p.setze(RECHTS, 3, (VORN + HINTEN) / 2, Bauplan.Art.WC_FENSTER, Bauplan.Richtung.RECHTS);

        // Je eine Tür vorn für Damen und Herren.
        for (int x : new int[]{TUER_DAMEN, TUER_HERREN}) {
            // Each door takes two rows, y 1 and 2, in the front wall.
            p.setze(x, 1, VORN, Bauplan.Art.TUER_UNTEN, Bauplan.Richtung.WEG);
            p.setze(x, 2, VORN, Bauplan.Art.TUER_OBEN, Bauplan.Richtung.WEG);
        }
        // Schildwände neben den Türen, dazwischen ein Wegweiser.
        p.setze(2, 2, VORN, Bauplan.Art.WC_SCHILDWAND_DAMEN, Bauplan.Richtung.HIN);
        p.setze(8, 2, VORN, Bauplan.Art.WC_SCHILDWAND_HERREN, Bauplan.Richtung.HIN);
        p.setze(5, 2, VORN, Bauplan.Art.WC_WEGWEISER, Bauplan.Richtung.HIN);
        // Serviceklappen hinten und links.
        p.setze(URINAL_X, 1, HINTEN, Bauplan.Art.WC_SERVICEKLAPPE, Bauplan.Richtung.WEG);
        // z = (4 + 5) / 2 = 4 by integer division, beside the women's cabin doors.
        p.setze(LINKS, 1, (KABINENTUER_Z + KLO_Z) / 2, Bauplan.Art.WC_SERVICEKLAPPE,
                Bauplan.Richtung.LINKS);
    }

    private static void dach(Bauplan p) {
        for (int x = LINKS; x <= RECHTS; x++) {
            for (int z = VORN; z <= HINTEN; z++) {
                // Outline cells of the roof get trim, and the inner cells get roof.
                if (rand(x, z)) {
                    p.setze(x, DACH, z, Bauplan.Art.WC_DACHBLENDE, aussen(x, z));
                } else {
                    p.setze(x, DACH, z, Bauplan.Art.WC_DACH);
                }
            }
        }
        // Leuchtschild mittig, je ein Lüfter über beiden Seiten.
        p.setze(5, DACH + 1, VORN, Bauplan.Art.LEUCHTSCHILD_WC, Bauplan.Richtung.HIN);
        p.setze(3, DACH + 1, KABINENTUER_Z, Bauplan.Art.WC_DACHLUEFTER, Bauplan.Richtung.HIN);
        p.setze(7, DACH + 1, KABINENTUER_Z, Bauplan.Art.WC_DACHLUEFTER, Bauplan.Richtung.HIN);
    }

    private static void eingaenge(Bauplan p) {
        // Treppe mit Geländer und Vordach vor jeder Tür.
        for (int x : new int[]{TUER_DAMEN, TUER_HERREN}) {
            // VORN − 1 is z 0, in front of the box; railings at x ± 1 give x 2 and 4 for the
            // women's side and x 6 and 8 for the men's side, with the canopy at y 3.
            p.setze(x, 0, VORN - 1, Bauplan.Art.WC_TREPPE, Bauplan.Richtung.HIN);
            p.setze(x - 1, 0, VORN - 1, Bauplan.Art.WC_GELAENDER, Bauplan.Richtung.HIN);
            p.setze(x + 1, 0, VORN - 1, Bauplan.Art.WC_GELAENDER, Bauplan.Richtung.HIN);
            p.setze(x, 3, VORN - 1, Bauplan.Art.WC_VORDACH, Bauplan.Richtung.HIN);
        }
    }

    private static void kabine(Bauplan p, int x) {
        // A cabin at column x: a door at z 4, the toilet behind it at z 5, and a ceiling light
        // above the toilet at y 3.
        p.setze(x, 1, KABINENTUER_Z, Bauplan.Art.WC_KABINENTUER_UNTEN, Bauplan.Richtung.WEG);
        p.setze(x, 2, KABINENTUER_Z, Bauplan.Art.WC_KABINENTUER_OBEN, Bauplan.Richtung.WEG);
        p.setze(x, 1, KLO_Z, Bauplan.Art.TOILETTE, Bauplan.Richtung.HIN);
        p.setze(x, 3, KLO_Z, Bauplan.Art.WC_DECKENLEUCHTE);
    }

    private static void kabinenwand(Bauplan p, int x) {
        // A two-high wall along z 4 and 5 that separates cabins.
        for (int y = 1; y <= 2; y++) {
            for (int z = KABINENTUER_Z; z <= KLO_Z; z++) {
                p.setze(x, y, z, Bauplan.Art.WC_INNENWAND);
            }
        }
    }

    private static void waschtisch(Bauplan p, int x) {
        // Fixed at z 2, the first row inside the front wall.
        p.setze(x, 1, 2, Bauplan.Art.WC_WASCHTISCH, Bauplan.Richtung.WEG);
        p.setze(x, 2, 2, Bauplan.Art.WC_SPIEGEL, Bauplan.Richtung.WEG);
    }

    private static void damen(Bauplan p) {
        waschtisch(p, WASCHTISCHE[0]);
        // Papierkorb und Händetrockner neben dem Waschtisch.
        p.setze(4, 1, 2, Bauplan.Art.WC_PAPIERKORB, Bauplan.Richtung.WEG);
        p.setze(4, 2, 2, Bauplan.Art.WC_HAENDETROCKNER, Bauplan.Richtung.WEG);
        // Women's cabins at x 2 and 4, with the wall at x 3 between them and a light at (3, 3, 3).
        for (int x : KABINEN_DAMEN) {
            kabine(p, x);
        }
        kabinenwand(p, 3);
        p.setze(3, 3, 3, Bauplan.Art.WC_DECKENLEUCHTE);
        // Trennwand zwischen Damen- und Herrenseite.
        for (int y = 1; y < DACH; y++) {
            // Partition at x 5, y 1 to 3, with z running from WASCHTISCHE[0], which is 2, up to 5
            // before the back wall.
            for (int z = WASCHTISCHE[0]; z < HINTEN; z++) {
                p.setze(TRENNWAND, y, z, Bauplan.Art.WC_INNENWAND);
            }
        }
    }

    private static void herren(Bauplan p) {
        waschtisch(p, WASCHTISCHE[1]);
        // Urinale an der Innenwand.
        for (int z : URINALE_Z) {
            // Urinals at x 8, z 2 and 3, facing left toward the room.
            p.setze(URINAL_X, 1, z, Bauplan.Art.WC_URINAL, Bauplan.Richtung.LINKS);
        }
        kabine(p, KABINE_HERREN);
        // The wall at x 7 separates the cabin at x 6 from the inner wall at x 8.
        kabinenwand(p, 7);
        p.setze(7, 3, 3, Bauplan.Art.WC_DECKENLEUCHTE);
        // Fills x 8 at z 4 and 5 up to y 3, behind the urinals at z 2 and 3.
        for (int y = 1; y < DACH; y++) {
            for (int z = KABINENTUER_Z; z <= KLO_Z; z++) {
                p.setze(URINAL_X, y, z, Bauplan.Art.WC_INNENWAND);
            }
        }
    }
}
