package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Mathematik des Polyp: fünf Arme kreisen um die Mitte, an jedem Armende
 * dreht sich ein Kreuz mit vier Plätzen. Alle Winkel in Radiant.
 */
public final class PolypGeometrie {

    public static final int ARME = 5;
    public static final int GONDELN_JE_ARM = 4;
    /**
     * Five arms times four seats gives 20.
     */
    public static final int PLAETZE = ARME * GONDELN_JE_ARM;

    /** Höhe und Abstand des Armgelenks von der Mitte. */
    public static final double GELENK_HOEHE = 4.5;
    public static final double GELENK_RADIUS = 1.75;
    public static final double ARM = 7.5;
    /** Abstand der Plätze von der Kreuzmitte. */
    public static final double KREUZ_RADIUS = 1.75;
    /** Wie tief die Sitze unter dem Kreuz hängen. */
    public static final double HAENGEN = 2.0;

    /** Neigung der Arme im Stand und in voller Fahrt. */
    public static final double NEIGUNG_STAND = Math.toRadians(-15.0);
    public static final double NEIGUNG_FAHRT = Math.toRadians(8.0);

    /** Wie stark die Neigung in Fahrt mit dem Armwinkel schwankt. */
    public static final double HUB = Math.toRadians(22.0);

    /** Höchste Drehgeschwindigkeit. */
    public static final double TEMPO = 0.031415926535897934;

    /** Kreuzdrehung je Drehung des Ganzen. */
    public static final int KREUZ_FAKTOR = 2;

    /** Wie weit außerhalb des Sitzes ausgestiegen wird. */
    public static final double AUSSTIEG_ABSTAND = 1.2;

    private PolypGeometrie() { }

    /**
     * Seats 0 to 3 are on arm 0, 4 to 7 on arm 1, and so on up to 19 on arm 4. Only 0 to PLAETZE -
     * 1 give a valid arm.
     */
    public static int arm(int platz) {
        return platz / GONDELN_JE_ARM;
    }

    /**
     * Winkel eines Arms bei gegebener Drehung des Ganzen.
     */
    public static double armWinkel(int arm, double winkel) {
        return winkel + FahrgeschaeftGeometrie.grundwinkel(arm, ARME);
    }

    /**
     * Neigung eines Arms. Schwung 0 ist der Stand, 1 die volle Fahrt, in der
     * die Neigung zusätzlich mit dem Armwinkel auf und ab geht.
     */
    public static double neigung(int arm, double winkel, double schwung) {
        // Schwung is clamped to 0..1. At full ride the tilt is 8° plus 22° times the sine of the
        // arm angle, so it ranges from -14° to 30°.
        double s = Math.max(0.0, Math.min(1.0, schwung));
        return NEIGUNG_STAND + s * (NEIGUNG_FAHRT - NEIGUNG_STAND
                + HUB * Math.sin(armWinkel(arm, winkel)));
    }

    /**
     * Eigendrehung der Kreuze.
     */
    public static double kreuzWinkel(double winkel) {
        return KREUZ_FAKTOR * winkel;
    }

    /**
     * Position des Kreuzmittelpunkts am Ende eines Arms.
     */
    public static double[] kreuz(int arm, double winkel, double schwung) {
        double w = armWinkel(arm, winkel);
        double n = neigung(arm, winkel, schwung);
        // The horizontal reach shrinks with the cosine of the tilt. At 0° r is 9.25 and the height
        // is 4.5; at -15° r is about 9.0 and the height about 2.56.
        double r = GELENK_RADIUS + ARM * Math.cos(n);
        // Angle 0 points along +z, and the sine gives x.
        return new double[]{r * Math.sin(w),
                GELENK_HOEHE + ARM * Math.sin(n),
                r * Math.cos(w)};
    }

    /**
     * Position eines Sitzes; die vier Plätze eines Kreuzes liegen um 90° versetzt.
     */
    public static double[] sitz(int platz, double winkel, double schwung) {
        int arm = arm(platz);
        double[] k = kreuz(arm, winkel, schwung);
        // Each seat is offset by platz % 4 quarter turns, added to the arm angle and the cross
        // spin.
        double c = armWinkel(arm, winkel) + kreuzWinkel(winkel)
                + (platz % GONDELN_JE_ARM) * Math.PI / 2;
        return new double[]{k[0] + KREUZ_RADIUS * Math.sin(c),
                k[1] - HAENGEN,
                k[2] + KREUZ_RADIUS * Math.cos(c)};
    }

    /**
     * Ausstiegspunkt am Boden, etwas weiter außen als der Sitz.
     */
    public static double[] ausstieg(int platz, double winkel, double schwung) {
        double[] s = sitz(platz, winkel, schwung);
        double r = Math.hypot(s[0], s[2]);
        // A seat directly above the centre would divide by zero; f = 0 then puts the exit at the
        // centre.
        double f = r < 1e-6 ? 0 : (r + AUSSTIEG_ABSTAND) / r;
        // The exit is pushed outward horizontally by AUSSTIEG_ABSTAND, so a seat at radius 9 exits
        // at radius 10.2 on the ground.
        return new double[]{s[0] * f, 0, s[2] * f};
    }

    /**
     * Drehung einer Gondel zwischen zwei Winkeln: Drehung des Ganzen und des
     * Kreuzes zusammen.
     */
    public static double gondelDrehungZwischen(double vorher, double nachher) {
        // The factor 3 is one turn of the whole plus KREUZ_FAKTOR 2 of the cross, matching the
        // angle in sitz. Change both together.
        return 3.0 * (nachher - vorher);
    }

    /** Radius der Flugbahn. */
    public static double flugRadius() {
        return 11.5;
    }
}
