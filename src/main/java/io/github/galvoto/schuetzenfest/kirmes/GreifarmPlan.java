package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Greifautomaten-Stand zum Aufbauen (7 breit, 5 hoch, 4 tief): Seitenwaende, eine
 * leuchtende Rueckwand, eine Reihe Automaten mit Ausgabebox, Schild, Markise und
 * zwei Laternen.
 */
public final class GreifarmPlan {
    public static final int BREITE = 7;
    public static final int HOEHE = 5;
    public static final int TIEFE = 4;
    /** Z-Zeile der Automaten. */
    public static final int AUTOMATEN_Z = 2;
    /** Anzahl der Greifautomaten. */
    public static final int AUTOMATEN = 4;
    /** X der Ausgabebox. */
    public static final int BOX_X = 5;
    /** Hoehe des Schilds. */
    public static final int SCHILD_Y = 3;
    /**
     * One part per X from 1 to 5, numbered 0 to 4.
     */
    public static final int SCHILD_TEILE = 5;
    // Die Markise liegt ueber der ganzen Grundflaeche.
    public static final int DACH_Y = 4;
    /** Die Rueckwand: 5 breit, 20 Teile. */
    public static final int RUECKWAND_BREITE = 5;
    /**
     * 5 wide times 4 rows, numbered 0 to 19.
     */
    public static final int RUECKWAND_TEILE = 20;

    private GreifarmPlan() {}

    public static Bauplan stand() {
        var b = new Bauplan(BREITE, HOEHE, TIEFE);
        // Seitenwaende.
        for (int y = 0; y < TIEFE; y++) {
            for (int z = 0; z < TIEFE; z++) {
                b.setze(0, y, z, Bauplan.Art.GREIFARM_WAND);
                b.setze(BREITE - 1, y, z, Bauplan.Art.GREIFARM_WAND);
            }
            // Rueckwand, Teile zeilenweise durchnummeriert.
            for (int x = 1; x < BREITE - 1; x++)
                b.setze(x,
                        y,
                        TIEFE - 1,
                        new Bauplan.Teil(
                                Bauplan.Art.GREIFARM_RUECKWAND, Bauplan.Richtung.HIN, null, x - 1 + RUECKWAND_BREITE * y));
        }
        // X runs from 1 to 5. BOX_X is the last column, which leaves four machines, matching
        // AUTOMATEN. automat is true only at BOX_X.
        for (int x = 1; x < BREITE - 1; x++) {
            // Eine Reihe Automaten, ganz rechts die Ausgabebox, je zwei Bloecke hoch.
            var automat = x == BOX_X;
            // Lower half at y 0 and upper half at y 1, both facing HIN.
            b.setze(x,
                    0,
                    AUTOMATEN_Z,
                    automat ? Bauplan.Art.BOX_UNTEN : Bauplan.Art.GREIFARM_UNTEN,
                    Bauplan.Richtung.HIN);
            b.setze(x,
                    1,
                    AUTOMATEN_Z,
                    automat ? Bauplan.Art.BOX_OBEN : Bauplan.Art.GREIFARM_OBEN,
                    Bauplan.Richtung.HIN);
            // Darueber je eine Lichterkette.
            b.setze(x, 2, AUTOMATEN_Z, Bauplan.Art.LICHTERKETTE_WAND, Bauplan.Richtung.HIN);
            // Das Schild in fuenf Teilen.
            b.setze(x,
                    SCHILD_Y,
                    0,
                    new Bauplan.Teil(Bauplan.Art.GREIFARM_SCHILD, Bauplan.Richtung.HIN, null, x - 1));
        }
        // Markise ueber der ganzen Flaeche.
        for (int x = 0; x < BREITE; x++)
            for (int z = 0; z < TIEFE; z++)
                b.setze(x, DACH_Y, z, Bauplan.Art.KIRMES_MARKISE, Bauplan.Richtung.WEG);
        // Zwei Laternen unter der Markise.
        b.setze(1, 3, 1, Bauplan.Art.LATERNE);
        // At x 1 and x 5, one row below the awning.
        b.setze(BREITE - 2, 3, 1, Bauplan.Art.LATERNE);
        return b;
    }
}
