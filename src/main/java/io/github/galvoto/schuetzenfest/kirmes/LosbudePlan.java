package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Der Bauplan der Losbude.
 */
public final class LosbudePlan {

    private LosbudePlan() {}

    /** Die Breite des Ladens in Blöcken. */
    public static final int BREITE = 9;

    /** Die Tiefe des Ladens in Blöcken. */
    public static final int TIEFE = 6;

    /** Die Ebene des Markisendachs. */
    public static final int DACH_Y = 3;

    /** Die unterste Ebene des Schilds über der Markise. */
    public static final int SCHILD_Y = 4;

    /**
     * With SCHILD_Y = 4 the three sign rows fill heights 4 to 6, the top of the plan (HOEHE = 7).
     * SCHILD_TEILE must stay BREITE * SCHILD_REIHEN = 27 because LosbudenSchildBlock.TEIL takes
     * its range from it.
     */
    public static final int SCHILD_REIHEN = 3;

    /** Anzahl der Schildteile ({@link #BREITE} je Reihe). */
    public static final int SCHILD_TEILE = 27;

    /** Die Höhe des Ladens in Blöcken. */
    public static final int HOEHE = 7;

    /** Die Tiefe der Theke, von vorn gezählt. */
    public static final int THEKE_Z = 1;

    public static final int GEWINNE_HAENGEN_Z = 1;

    public static final int SCHAUSTELLER_Z = 2;

    public static final int REGAL_Z = 3;

    /** Höhe des Lichtbands über der Unterkante des Schilds. */
    public static final double BAND_HOEHE = 0.55;

    /** Höhe des Bogens über der Unterkante des Schilds an den Seiten bzw. in der Mitte. */
    public static final double BOGEN_SEITE = 1.5;
    public static final double BOGEN_MITTE = 1.8;

    /** Maße der Türme über dem Schild. */
    public static final double TURM_BREITE = 1.0;
    public static final double TURM_HOEHE = 2.0;

    /**
     * Die Oberkante des Bogens über dem Schild als Parabel, in der Mitte
     * (x = 4,5) am höchsten.
     *
     * @param x  Querstelle in Blöcken
     * @return Höhe der Bogen-Oberkante über dem Boden, in Blöcken
     */
    public static double bogenOberkante(double x) {
        // The constants are tied to the sign. 5.8 is SCHILD_Y + BOGEN_MITTE and 3.5 is half the
        // span from x = 1 to x = 8. Example: x = 4.5 gives 5.8, and x = 1 or 8 gives 5.8 - 0.3 =
        // 5.5 = SCHILD_Y + BOGEN_SEITE. Outside 1..8 the curve keeps falling.
        double t = (x - 4.5) / 3.5;          // 0 in der Mitte, ±1 an den Seiten
        return 5.8 - (BOGEN_MITTE - BOGEN_SEITE) * t * t;             // nach unten geschwungen
    }

    /** Die Thekenreihe von links nach rechts. */
    private static final Bauplan.Art[] THEKE = {
            Bauplan.Art.LOSBUDE_ROSENEIMER, Bauplan.Art.LOSBUDE_KLEINGEWINNE,
            Bauplan.Art.LOSBUDE_LOSEIMER, Bauplan.Art.LOSBUDE_THEKE,
            Bauplan.Art.LOSBUDE_LOSEIMER, Bauplan.Art.LOSBUDE_KLEINGEWINNE,
            Bauplan.Art.LOSBUDE_ROSENEIMER
    };

    /** Motive der Hauptgewinne je Reihe hinter der Theke; -1 bleibt leer. */
    private static final int[][] HAUPTGEWINNE = {
            {1, 0, 2, -1, 3, 0, 1},
            {3, -1, 2, -1, 0, -1, 3},
            {0, 2, 3, 1, 3, 2, 0},
    };

    /**
     * The front lies at z = 0 and the plush wall at z = TIEFE - 1. No two setze calls below target
     * the same cell, so the sections can be built in any order.
     */
    public static Bauplan losbude() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        int mitte = BREITE / 2;

        // Säulen vorn, Seitenwände und die Plüschwand hinten.
        for (int y = 0; y < DACH_Y; y++) {
            p.setze(0, y, 0, new Bauplan.Teil(Bauplan.Art.LOSBUDE_SAEULE, Bauplan.Richtung.HIN, null, y));
            p.setze(BREITE - 1, y, 0, new Bauplan.Teil(Bauplan.Art.LOSBUDE_SAEULE, Bauplan.Richtung.HIN, null, y));
            for (int z = 1; z < TIEFE; z++) {
                p.setze(0, y, z, Bauplan.Art.LOSBUDE_WAND);
                p.setze(BREITE - 1, y, z, Bauplan.Art.LOSBUDE_WAND);
            }
            for (int x = 1; x < BREITE - 1; x++) {
                // The two lower rows alternate motifs 0 and 1 as a checkerboard. The top row (y =
                // 2) alternates 2 and 3.
                int motiv = y < 2 ? (x + y) % 2 : 2 + (x % 2);
                p.setze(x, y, TIEFE - 1, new Bauplan.Teil(
                        Bauplan.Art.LOSBUDE_PLUESCHWAND, Bauplan.Richtung.HIN, null, motiv));
            }
        }

        // Die Theke mit der Ware dahinter.
        for (int i = 0; i < THEKE.length; i++) {
            // THEKE has seven entries for x = 1 to 7, the cells between the pillars at 0 and
            // BREITE - 1. Every HAUPTGEWINNE row needs the same length.
            int x = 1 + i;
            p.setze(x, 0, THEKE_Z, THEKE[i], Bauplan.Richtung.HIN);

            // Row r sits at height 2 and depth THEKE_Z + r. In row 1, the -1 in columns 1 and 5
            // keeps (2, 2, 2) and (6, 2, 2) free for the lanterns.
            for (int reihe = 0; reihe < HAUPTGEWINNE.length; reihe++) {
                int motiv = HAUPTGEWINNE[reihe][i];
                if (motiv >= 0) {
                    p.setze(x, 2, THEKE_Z + reihe,
                            new Bauplan.Teil(Bauplan.Art.LOSBUDE_HAUPTGEWINN, Bauplan.Richtung.HIN, null, motiv));
                }
            }

            p.setze(x, 2, 0, Bauplan.Art.LOSBUDE_VOLANT, Bauplan.Richtung.HIN);
            // The offsets (x + 3), x and (x + 1) modulo 4 keep each motif in 0..3 and shift it by
            // one per slot.
            p.setze(x, 0, DACH_Y, new Bauplan.Teil(
                    Bauplan.Art.LOSBUDE_GEWINNE, Bauplan.Richtung.HIN, null, (x + 3) % 4));

            // Weitere Gewinne im Regal dahinter.
            p.setze(x, 0, DACH_Y + 1, new Bauplan.Teil(
                    Bauplan.Art.LOSBUDE_GEWINNE, Bauplan.Richtung.HIN, null, x % 4));
            p.setze(x, 1, DACH_Y + 1, new Bauplan.Teil(
                    Bauplan.Art.LOSBUDE_GEWINNE, Bauplan.Richtung.HIN, null, (x + 1) % 4));
        }

        // Das Markisendach und das Schild darüber.
        for (int x = 0; x < BREITE; x++) {
            for (int z = 0; z < TIEFE; z++) {
                p.setze(x, DACH_Y, z, Bauplan.Art.LOSBUDE_MARKISE, Bauplan.Richtung.WEG);
            }
            for (int reihe = 0; reihe < 3; reihe++) {
                // The part number is x + BREITE * reihe, with rows counted from the bottom: 0..8,
                // 9..17, 18..26.
                p.setze(x, DACH_Y + 1 + reihe, 0, new Bauplan.Teil(
                        Bauplan.Art.LOSBUDE_SCHILD, Bauplan.Richtung.HIN, null, x + BREITE * reihe));
            }
        }

        // Die Vorhänge an beiden Seiten der Front.
        for (int y = 0; y < 2; y++) {
            // The left curtain takes motifs 0 and 1, the right one 2 and 3.
            p.setze(1, y, 0, new Bauplan.Teil(Bauplan.Art.LOSBUDE_VORHANG, Bauplan.Richtung.HIN, null, y));
            p.setze(BREITE - 2, y, 0, new Bauplan.Teil(
                    Bauplan.Art.LOSBUDE_VORHANG, Bauplan.Richtung.HIN, null, 2 + y));
        }

        // Zwei Laternen im Inneren.
        p.setze(2, 2, 2, Bauplan.Art.LATERNE);
        p.setze(BREITE - 3, 2, 2, Bauplan.Art.LATERNE);

        // Der Schausteller steht in der Mitte hinter der Theke.
        p.stelle(mitte, 0, 2, "schuetzenfest:schausteller");
        return p;
    }
}
