package io.github.galvoto.schuetzenfest.sanitaet;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Bauplan des Sanitaetszelts: Satteldach, Zeltwaende mit Kreuzen, vier Liegen,
 * ein Verbandschrank und eine Laterne unter dem First.
 */
public final class SanitaetsPlan {

    private SanitaetsPlan() {
    }

    public static final int BREITE = 7;
    public static final int TIEFE = 6;
    public static final int HOEHE = 6; // Firsthoehe; Wandhoehe darunter = WAND

    public static final int WAND = 2;      // Wandhoehe
    public static final int EINGANG_X = 3; // Eingang in der Vorderwand

    /** Positionen der Liegen, je zwei an jeder Seitenwand. */
    public static final int[] LIEGEN_X = {1, 5};
    public static final int[] LIEGEN_Z = {1, 3};
    public static final int SCHRANK_Z = 4; // Verbandschrank mittig an der Rueckwand

    /** Hoehe des Daches ueber Spalte x: Satteldach, Grat mittig. */
    static int dachY(int x) {
        // Gives 2, 3, 4, 5, 4, 3, 2 for x = 0..6. The lowest roof pieces sit directly on top of
        // the 2-block walls, and the ridge at 5 stays below HOEHE.
        return 2 + Math.min(x, BREITE - 1 - x);
    }

    public static Bauplan zelt() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        // The ridge column is the same as EINGANG_X.
        int grat = BREITE / 2; // 3

        for (int z = 0; z < TIEFE; z++) {
            // Dach: Stuecke zur Seite, Grat mittig
            for (int x = 0; x < grat; x++) {
                // Mirrored pieces: x and BREITE-1-x always get the same height.
                p.setze(x, dachY(x), z, Bauplan.Teil.von(Bauplan.Art.ZELTDACH, Bauplan.Richtung.RECHTS));
                p.setze(BREITE - 1 - x, dachY(x), z, Bauplan.Teil.von(Bauplan.Art.ZELTDACH, Bauplan.Richtung.LINKS));
            }
            p.setze(grat, dachY(grat), z, Bauplan.Art.ZELTPLANE);

            // Seitenwaende bis Wandhoehe
            for (int y = 0; y < WAND; y++) {
                // The crosses sit at y 1, z 3 on both side walls.
                boolean kreuz = y == 1 && z == SCHRANK_Z - 1; // Verbandskreuz an der Seitenwand
                p.setze(0, y, z, kreuz ? Bauplan.Art.SANI_KREUZ : Bauplan.Art.ZELTPLANE);
                p.setze(BREITE - 1, y, z, kreuz ? Bauplan.Art.SANI_KREUZ : Bauplan.Art.ZELTPLANE);
            }
        }
        // Front (z 0) and back (z 5) gables. Columns 0 and 6 are skipped because the side walls
        // already fill them. Each column is filled up to just below the roof.
        for (int ende : new int[]{0, TIEFE - 1}) {
            for (int x = 1; x < BREITE - 1; x++) {
                for (int y = 0; y < dachY(x); y++) {
                    // Leaves x 3 open at y 0 and 1 as the doorway.
                    if (ende == 0 && x == EINGANG_X && y < WAND) {
                        continue; // offener Eingang
                    }
                    // Verbandskreuz an Vorder- und Rueckwand, mittig unter dem Grat
                    boolean kreuz = x == grat && y == WAND + 1;
                    // The cross at x 3, y 3 sits on both gables, on the front one directly above
                    // the doorway.
                    p.setze(x, y, ende, kreuz ? Bauplan.Art.SANI_KREUZ : Bauplan.Art.ZELTPLANE);
                }
            }
        }

        // Vier Liegen, zur jeweiligen Seitenwand ausgerichtet
        for (int x : LIEGEN_X) {
            for (int z : LIEGEN_Z) {
                // Cots at (1,1), (1,3), (5,1) and (5,3), each facing its nearer side wall.
                p.setze(x, 0, z, Bauplan.Art.SANI_LIEGE,
                        x < grat ? Bauplan.Richtung.LINKS : Bauplan.Richtung.RECHTS);
            }
        }

        // Verbandschrank an der Rueckwand, zwischen den Liegen
        p.setze(grat, 0, SCHRANK_Z, Bauplan.Art.SANI_SCHRANK, Bauplan.Richtung.HIN);
        // Laterne unter dem First
        p.setze(grat, dachY(grat) - 1, 3, Bauplan.Art.LATERNE);
        return p;
    }
}
