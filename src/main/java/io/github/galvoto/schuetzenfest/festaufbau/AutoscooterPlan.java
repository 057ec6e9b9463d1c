package io.github.galvoto.schuetzenfest.festaufbau;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

import java.util.ArrayList;
import java.util.List;

/** Bauplan der Autoscooter-Halle. */
public final class AutoscooterPlan {

    public static final int BREITE = 14;
    public static final int TIEFE = 20;
    public static final int HOEHE = 6;

    /** Höhen von Dach und Lichterreihe. */
    public static final int DACH_Y = 5;
    public static final int LICHT_Y = 4;

    public static final int EINSTIEG_X = 6;

    /** Anzahl der Wagen. */
    public static final int WAGEN = 6;

    private AutoscooterPlan() {
    }

    public static Bauplan halle() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        p.bodenUeberall();
        int letzteX = BREITE - 1;
        int letzteZ = TIEFE - 1;
        for (int x = 0; x < BREITE; x++) {
            for (int z = 0; z < TIEFE; z++) {
                boolean rand = x == 0 || z == 0 || x == letzteX || z == letzteZ;
                // The front row z = 0 gets a two-block gap at x = 6 and 7 in the 14-wide hall.
                boolean einstieg = z == 0 && (x == EINSTIEG_X || x == EINSTIEG_X + 1);

                // Bande am Rand mit Lücke für den Einstieg vorn, sonst Fahrbahn
                p.setze(x, 0, z, rand && !einstieg
                    ? Bauplan.Art.AUTOSCOOTER_BANDE : Bauplan.Art.AUTOSCOOTER_FAHRBAHN);

                // Dach aus Zeltplane
                p.setze(x, DACH_Y, z, Bauplan.Art.ZELTPLANE);
            }
        }

        // Gittermasten in den Ecken und in der Mitte der Längsseiten
        for (int[] m : new int[][]{{0, 0}, {letzteX, 0}, {0, TIEFE / 2}, {letzteX, TIEFE / 2}, {0, letzteZ}, {letzteX, letzteZ}}) {
            // Masts fill y = 1 to 4 and stop under the roof at DACH_Y = 5. With TIEFE 20 the
            // middle masts stand at z = 10.
            for (int y = 1; y < DACH_Y; y++) {
                p.setze(m[0], y, m[1], Bauplan.Art.GITTERMAST);
            }
        }

        // Lichterketten entlang der Tiefe in den Reihen aus LICHTER_REIHEN
        for (int z = 1; z < letzteZ; z++) {
            for (int x : LICHTER_REIHEN) {
                p.setze(x, LICHT_Y, z, Bauplan.Teil.girlande(Bauplan.Art.LICHTERKETTE, Bauplan.Richtung.RECHTS, z));
            }
        }

        // Grundlicht im Raster unter dem Dach
        for (int x = 4; x < BREITE - 3; x += 5) {
            for (int z = 3; z < TIEFE - 2; z += 5) {
                p.setze(x, LICHT_Y, z, Bauplan.Art.GRUNDLICHT);
            }
        }

        return p;
    }

    /**
     * Stellplätze der Wagen: abwechselnd links und rechts, in drei Reihen hintereinander.
     */
    public static List<Bauplan.Pos> wagenPlaetze() {
        List<Bauplan.Pos> plaetze = new ArrayList<>();
        for (int i = 0; i < WAGEN; i++) {
            // Even i go to x = 3 and odd i to x = 10. Each pair moves 5 back from z = 4: i = 5
            // gives (10, 0, 14).
            int x = i % 2 == 0 ? 3 : 10;
            int z = 4 + (i / 2) * 5;
            plaetze.add(new Bauplan.Pos(x, 0, z));
        }
        return plaetze;
    }

    /** x-Reihen der Lichterketten. */
    static final int[] LICHTER_REIHEN = {1, 3, 5, 8, 10, 12};
}
