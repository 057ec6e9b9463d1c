package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Mathe des Karussells, ohne Welt und ohne Minecraft. 36 Plätze auf 3 × 12 Strahlen, jede Reihe auf ihrem
 * Radius. In den inneren Reihen trägt jeder vierte Strahl eine Kutsche statt eines Sattels.
 */
public final class KarussellGeometrie {

    public static final int STRAHLEN = 12;
    public static final int REIHEN = 3;
    /**
     * A place p sits on strahl p mod 12 and reihe p div 12. Example: place 17 is strahl 5, reihe
     * 1.
     */
    public static final int PLAETZE = STRAHLEN * REIHEN;

    /** Radius je Reihe, außen beginnend. */
    public static final double[] REIHE_RADIUS = {3.875, 3.0625, 2.25};
    /**
     * Indexed by reihe like REIHE_RADIUS, row 0 being the outer one.
     */
    public static final float[] REIHE_GROESSE = {1f, 0.85f, 0.65f};

    /** Jeder vierte Strahl trägt Kutschen. */
    public static final int KUTSCHE_ALLE = 4;

    public static final double PLATTFORM_HOEHE = 0.5;
    public static final double PLATTFORM_RADIUS = 4.5;
    public static final double SATTEL_HOEHE = 1.5;
    public static final double BANK_HOEHE = 1.0;

    /** Hubamplitude in Blöcken. */
    public static final double HUB = 0.3;
    public static final int HUB_JE_RUNDE = 4;
    /** Amplitude des horizontalen Pendelns. */
    public static final double SCHAUKEL = 0.06;
    /** Abstand des Ausstiegspunkts von der Mitte. */
    public static final double AUSSTIEG_RADIUS = 5.6;

    private KarussellGeometrie() {
    }

    public static int strahl(int platz) {
        return Math.floorMod(platz, STRAHLEN);
    }

    public static int reihe(int platz) {
        return Math.floorDiv(platz, STRAHLEN);
    }

    public static boolean aufKutsche(int platz) {
        // Reihe 0 never has carriages. Rows 1 and 2 have them on strahlen 0, 4 and 8, so six
        // places ride a carriage.
        return reihe(platz) > 0 && strahl(platz) % KUTSCHE_ALLE == 0;
    }

    public static boolean kutschenStrahl(int strahl) {
        return strahl % KUTSCHE_ALLE == 0;
    }

    public static int kutschen() {
        return REIHEN;
    }

    /** Hub eines Platzes: Kutschen ruhen, die übrigen Sitze heben und senken sich. */
    public static double hub(int platz, double winkel) {
        if (aufKutsche(platz)) {
            return 0;
        }
        // Four lifts per full turn. Strahlen step a quarter phase each, so every fourth strahl
        // moves together. Reihe 1 is half a cycle off rows 0 and 2.
        return HUB * Math.sin(winkel * HUB_JE_RUNDE + strahl(platz) * Math.PI / 2 + reihe(platz) * Math.PI);
    }

    /** Horizontales Pendeln je Strahl. */
    public static double schaukel(int strahl, double winkel) {
        // Half the lift frequency: two swings per turn, phase shifted by the strahl index in
        // radians.
        return SCHAUKEL * Math.sin(winkel * HUB_JE_RUNDE * 0.5 + strahl);
    }

    /** Sitzposition relativ zur Mitte, inklusive Hub. */
    public static double[] sitz(int platz, double winkel) {
        double a = winkel + FahrgeschaeftGeometrie.grundwinkel(strahl(platz), STRAHLEN);
        double r = REIHE_RADIUS[reihe(platz)];
        double y = aufKutsche(platz) ? BANK_HOEHE : SATTEL_HOEHE + hub(platz, winkel);
        // Angle 0 points along +z. x uses sin and z uses cos, so the ride turns with winkel.
        return new double[]{r * Math.sin(a), y, r * Math.cos(a)};
    }

    public static double[] ausstieg(int platz, double winkel) {
        double a = winkel + FahrgeschaeftGeometrie.grundwinkel(strahl(platz), STRAHLEN);
        // At height 0 and radius 5.6, outside the platform radius of 4.5.
        return new double[]{AUSSTIEG_RADIUS * Math.sin(a), 0, AUSSTIEG_RADIUS * Math.cos(a)};
    }
}
