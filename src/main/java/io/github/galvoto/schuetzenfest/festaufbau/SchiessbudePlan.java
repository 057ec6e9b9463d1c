package io.github.galvoto.schuetzenfest.festaufbau;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Die Schießbude als Bauplan. Reine Daten.
 *
 * <p>Vorne Säulen und der Schild, dahinter die Theke mit Plüschtieren, der Schausteller, die
 * Gewinnwände an den Seiten, die Zielbank mit zwei Reihen Zielen und die Rückwand. Darüber die
 * Markise.</p>
 */
public final class SchiessbudePlan {

    public static final int BREITE = 9;
    public static final int TIEFE = 6;
    public static final int THEKE_Z = 1;
    public static final int SCHAUSTELLER_Z = 2;
    public static final int ZIEL_Z = 4;
    public static final int RUECKWAND_Z = TIEFE - 1;
    public static final int ZIELE = 5;
    public static final int ZIEL_REIHEN = 2;

    /** Ebene der Markise. */
    public static final int DACH_Y = 3;

    /** Der Schild: drei Reihen ab y = 3 an der Vorderseite. */
    public static final int SCHILD_Y = 3;
    public static final int SCHILD_REIHEN = 3;

    /**
     * 3 × 9 = 27 sign pieces, numbered x + 9 × reihe, so 0 to 26.
     */
    public static final int SCHILD_TEILE = SCHILD_REIHEN * BREITE;
    /**
     * HOEHE = 6: the sign fills y 3 to 5 at z = 0, while the awning shares layer 3 only at z ≥ 1.
     */
    public static final int HOEHE = SCHILD_Y + SCHILD_REIHEN;
    public static final int RUECKWAND_BREITE = BREITE - 2;
    /**
     * Three rows because the back wall fills y 0 to DACH_Y - 1; 3 × 7 = 21 pieces, numbered (x -
     * 1) + 7 × y.
     */
    public static final int RUECKWAND_TEILE = 3 * RUECKWAND_BREITE;

    /** Kennung des Schaustellers hinter der Theke. */
    public static final String SCHAUSTELLER = "schuetzenfest:schausteller";

    /** Die Säulen und ihre Lage: Fuß, Schaft, Kapitell. */
    public static final int SAEULE_FUSS = 0, SAEULE_SCHAFT = 1, SAEULE_KAPITELL = 2;

    /** Welche Ziele in der unteren und der oberen Reihe stehen, von links nach rechts. */
    public static final int[] ZIELE_UNTEN = {1, 2, 0, 2, 1};
    /**
     * Both arrays need exactly ZIELE = 5 entries.
     */
    public static final int[] ZIELE_OBEN = {4, 3, 4, 3, 4};

    /** Welches Plüschtier auf der Theke sitzt, von links nach rechts. */
    public static final int[] PLUESCH_THEKE = {1, 0, 2, 4, 2, 0, 1};

    /** Das Emblem in der Mitte des Schildes: Höhe und Radius… */
    public static final double EMBLEM_HOEHE = 2.18;
    public static final double EMBLEM_RADIUS = 0.8;

    /** …das Brett: Höhe in der Mitte und am Ende… */
    public static final double BRETT_MITTE = 1.6, BRETT_ENDE = 1.45;

    /** …und die beiden Voluten: Abstand von der Mitte, Höhe und Radius. */
    public static final double VOLUTE_ABSTAND = 4.15;
    public static final double VOLUTE_HOEHE = 1.55;
    public static final double VOLUTE_RADIUS = 0.33;

    private SchiessbudePlan() {
    }

    /**
     * Die Oberkante des Schildes an der Stelle {@code x}, vom Boden gemessen: ein flach gewölbtes
     * Brett, an den Enden die Voluten, in der Mitte das Emblem.
     */
    public static double schildOberkante(double x) {
        // t is the distance from the centre 4.5, and u runs from 0 at the centre to 1 at the ends;
        // at x = 4.5 the emblem gives 2.18 + 0.8 = 2.98, so the result is 5.98.
        double t = Math.abs(x - BREITE / 2.0);
        double u = t / (BREITE / 2.0);
        double h = BRETT_MITTE - (BRETT_MITTE - BRETT_ENDE) * u * u;
        double v = t - VOLUTE_ABSTAND;
        // Volutes only near t = 4.15: at x = 0.2, v = 0.15 gives 1.55 + 0.29 = 1.84 over the
        // board's 1.45.
        if (Math.abs(v) < VOLUTE_RADIUS)
            h = Math.max(h, VOLUTE_HOEHE + Math.sqrt(VOLUTE_RADIUS * VOLUTE_RADIUS - v * v));
        if (t < EMBLEM_RADIUS)
            h = Math.max(h, EMBLEM_HOEHE + Math.sqrt(EMBLEM_RADIUS * EMBLEM_RADIUS - t * t));
        return SCHILD_Y + h;
    }

    public static Bauplan schiessbude() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);
        int mitte = BREITE / 2;

        // The pillar piece number is y itself, matching SAEULE_FUSS, SCHAFT and KAPITELL 0 to 2
        // only while DACH_Y is 3.
        for (int y = 0; y < DACH_Y; y++) {
            // Säule links vorne (x = 0).
            p.setze(0, y, 0, new Bauplan.Teil(Bauplan.Art.SCHIESSBUDE_SAEULE, Bauplan.Richtung.HIN, null, y));
            // Säule rechts vorne (x = BREITE - 1).
            p.setze(BREITE - 1, y, 0, new Bauplan.Teil(Bauplan.Art.SCHIESSBUDE_SAEULE, Bauplan.Richtung.HIN, null, y));
            // Die Seitenwände.
            for (int z = 1; z < TIEFE; z++) {
                // Side walls run through z = TIEFE - 1, so they take the back corners; the back
                // wall spans x = 1 to 7 only.
                p.setze(0, y, z, Bauplan.Art.SCHIESSBUDE_WAND);
                p.setze(BREITE - 1, y, z, Bauplan.Art.SCHIESSBUDE_WAND);
            }
            for (int x = 1; x < BREITE - 1; x++)
                // Die Rückwand, jedes Teil mit eigener Nummer
                p.setze(x, y, TIEFE - 1, new Bauplan.Teil(Bauplan.Art.SCHIESSBUDE_RUECKWAND, Bauplan.Richtung.HIN, null, (x - 1) + RUECKWAND_BREITE * y));
            // Gewinnwände links und rechts, vom Schausteller bis zu den Zielen.
            for (int z = SCHAUSTELLER_Z; z <= ZIEL_Z; z++) {
                if (y == 0 && z == ZIEL_Z) continue; // dort steht die Zielbank
                // Gives 0 to 2; the right side uses 2 - stueck and so mirrors the left.
                int stueck = ((y + z) % 3 + 3) % 3;
                p.setze(1, y, z, new Bauplan.Teil(Bauplan.Art.GEWINNWAND, Bauplan.Richtung.RECHTS, null, stueck));
                p.setze(BREITE - 2, y, z, new Bauplan.Teil(Bauplan.Art.GEWINNWAND, Bauplan.Richtung.LINKS, null, 2 - stueck));
            }
        }
        // Theke mit Plüschtieren und die Zielbank
        for (int x = 1; x < BREITE - 1; x++) {
            p.setze(x, 0, THEKE_Z, Bauplan.Art.SCHIESSBUDE_THEKE, Bauplan.Richtung.HIN);
            p.setze(x, 2, THEKE_Z,
                    new Bauplan.Teil(Bauplan.Art.PLUESCHTIER, Bauplan.Richtung.HIN, null, PLUESCH_THEKE[x - 1]));
            p.setze(x, 0, ZIEL_Z, Bauplan.Art.ZIELBANK, Bauplan.Richtung.HIN);
        }
        for (int i = 0; i < ZIELE; i++) {
            // With mitte 4 the targets stand at x = 2 to 6, clear of the prize walls at x = 1 and
            // 7.
            int x = mitte - ZIELE / 2 + i;
            // Zwei Reihen Ziele über der Zielbank.
            p.setze(x, ZIEL_Z - 3, ZIEL_Z, new Bauplan.Teil(Bauplan.Art.SCHIESSBUDE_ZIEL, Bauplan.Richtung.HIN, null, ZIELE_UNTEN[i]));
            p.setze(x, ZIEL_Z - 2, ZIEL_Z, new Bauplan.Teil(Bauplan.Art.SCHIESSBUDE_ZIEL, Bauplan.Richtung.HIN, null, ZIELE_OBEN[i]));
        }

        // Markise unter dem Dach und der Schild vorne.
        for (int x = 0; x < BREITE; x++) {
            // Starts at z = 1 because z = 0 in this layer belongs to the sign.
            for (int z = 1; z < TIEFE; z++)
                // Die ganze Dachunterseite.
                p.setze(x, DACH_Y, z, Bauplan.Art.KIRMES_MARKISE, Bauplan.Richtung.WEG);

            for (int reihe = 0; reihe < SCHILD_REIHEN; reihe++)
                p.setze(x, SCHILD_Y + reihe, 0, new Bauplan.Teil(
                        Bauplan.Art.SCHIESSBUDE_SCHILD, Bauplan.Richtung.HIN, null, x + BREITE * reihe));
        }

        // Zwei Grundlichter in der Mitte: vor den Zielen und vorne.
        p.setze(mitte, DACH_Y - 1, ZIEL_Z - 1, Bauplan.Art.GRUNDLICHT);
        p.setze(mitte, DACH_Y - 1, 0, Bauplan.Art.GRUNDLICHT);

        // Der Schausteller hinter der Theke.
        p.stelle(mitte, 0, SCHAUSTELLER_Z, SCHAUSTELLER);

        return p;
    }
}
