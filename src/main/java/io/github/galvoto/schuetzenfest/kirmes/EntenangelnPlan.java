package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Der Bauplan der Entenangeln-Bude: Wangen links und rechts, eine Rinne um eine Insel, dahinter die
 * Gewinnwand, darüber die Schildteile, Laternen und ein Plüschtier, und eine Markise als Dach.
 */
public final class EntenangelnPlan {

    public static final int BREITE = 7; // x 0..6
    public static final int HOEHE = 5; // y 0..4
    public static final int TIEFE = 4; // z 0..3

    public static final int RINNE_LINKS = 1; // x-Spalten der Rinne: 1..5
    public static final int RINNE_RECHTS = 5;
    /** Letzte Zeile (z) der Rinne. */
    public static final int RINNE_HINTEN = 2;

    /** Zeile (z) der Gewinnwand. */
    public static final int REGAL_Z = 3;

    /** Höhe der Schildteile und der Ausstattung. */
    public static final int SCHILD_Y = 3;
    /** Anzahl der Schildteile. */
    public static final int SCHILD_TEILE = 5;
    public static final int DACH_Y = 4;

    private EntenangelnPlan() {}

    /** Die Richtung der Rinne am Feld – ein Umlauf um die Insel. {@code null} = keine Rinne. */
    public static Bauplan.Richtung fluss(int x, int z) {
        boolean links = x == RINNE_LINKS;
        boolean rechts = x == RINNE_RECHTS;
        // The row checks come before the column checks, so corners follow the front or back row.
        if (x < RINNE_LINKS || x > RINNE_RECHTS || z < 0 || z > RINNE_HINTEN) return null;
        // Front row flows right and turns away at the right end. The back row flows left and turns
        // back at the left end. The sides close the loop.
        if (z == 0) return rechts ? Bauplan.Richtung.WEG : Bauplan.Richtung.RECHTS;
        if (z == RINNE_HINTEN) return links ? Bauplan.Richtung.HIN : Bauplan.Richtung.LINKS;
        if (links) return Bauplan.Richtung.HIN;
        if (rechts) return Bauplan.Richtung.WEG;
        // The inner fields x 2–4 at z = 1 carry no flow; stand() turns them into the island.
        return null;
    }

    /** Die Eckfelder der Rinne. */
    public static boolean ecke(int x, int z) {
        return (x == RINNE_LINKS || x == RINNE_RECHTS) && (z == 0 || z == RINNE_HINTEN);
    }

    public static Bauplan stand() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        // Wangen schließen den Bau seitlich.
        for (int y = 0; y < HOEHE - 1; y++) for (int z = 0; z < TIEFE; z++) {
            p.setze(0, y, z, Bauplan.Art.ENTENANGELN_WAND);
            p.setze(BREITE - 1, y, z, Bauplan.Art.ENTENANGELN_WAND);
        }
        // Die Rinne um die Insel.
        for (int x = 1; x <= 5; x++) for (int z = 0; z <= 2; z++) {
            Bauplan.Richtung r = fluss(x, z);
            if (r == null) p.setze(x, 0, z, Bauplan.Art.ENTENINSEL, Bauplan.Richtung.HIN);
            else p.setze(x, 0, z, ecke(x, z) ? Bauplan.Art.ENTENRINNE_ECKE : Bauplan.Art.ENTENRINNE, r);
        }
        // Die Gewinnwand mit Wand darüber, gegenüber die Schildteile.
        for (int x = 1; x < 6; x++) {
            for (int y = 0; y < SCHILD_Y; y++) p.setze(
                    x, y, REGAL_Z, new Bauplan.Teil(Bauplan.Art.GEWINNWAND, Bauplan.Richtung.HIN, null, (x + y) % 3));
            p.setze(x, SCHILD_Y, REGAL_Z, Bauplan.Art.ENTENANGELN_WAND);
            // x - 1 numbers the sign parts 0–4, matching SCHILD_TEILE and the TEIL range of
            // EntenangelnSchildBlock.
            p.setze(x, SCHILD_Y, 0, new Bauplan.Teil(Bauplan.Art.ENTENANGELN_SCHILD, Bauplan.Richtung.HIN, null, x - 1));
        }
        // Das Dach der Bude.
        for (int x = 0; x < BREITE; x++) for (int z = 0; z < TIEFE; z++)
            p.setze(x, DACH_Y, z, Bauplan.Art.KIRMES_MARKISE, Bauplan.Richtung.WEG);
        // Die Ausstattung: zwei Laternen, dazwischen ein Plüschtier.
        p.setze(1, SCHILD_Y, 1, Bauplan.Art.LATERNE);
        p.setze(BREITE - 2, SCHILD_Y, 1, Bauplan.Art.LATERNE);
        p.setze(BREITE / 2, SCHILD_Y, 1, new Bauplan.Teil(Bauplan.Art.PLUESCHTIER, Bauplan.Richtung.HIN, null, 0));
        return p;
    }
}
