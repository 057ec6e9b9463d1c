package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Geometrie des Kinderkarussells: Fahrzeuge je Platz, Sitz- und Ausstiegspositionen,
 * die Bewegung der Fahrzeuge und das Ausschwingen der Glocke.
 */
public final class KinderkarussellGeometrie {

    /** Die Fahrzeugtypen des Karussells. */
    public enum Fahrzeug {
        FEUERWEHRAUTO,
        PFERDCHEN,
        HUBSCHRAUBER,
        SCHWAN
    }

    /**
     * The order fixes the vehicle of each seat: fire trucks at 0 and 4, helicopter at 2, swan at
     * 6, ponies on the odd seats. PLAETZE and the lamp layout follow it.
     */
    private static final Fahrzeug[] REIHE = {
        Fahrzeug.FEUERWEHRAUTO, Fahrzeug.PFERDCHEN, Fahrzeug.HUBSCHRAUBER, Fahrzeug.PFERDCHEN,
        Fahrzeug.FEUERWEHRAUTO, Fahrzeug.PFERDCHEN, Fahrzeug.SCHWAN, Fahrzeug.PFERDCHEN,
    };

    public static final int PLAETZE = REIHE.length;

    /** Radius der Sitzbahn in Blöcken. */
    public static final double RADIUS = 2.125;
    public static final double PLATTFORM_RADIUS = 3.14;

    /** Sitzhöhen über Grund je Fahrzeug. */
    public static final double AUTO_SITZHOEHE = 0.75;
    public static final double PFERD_SITZHOEHE = 1.25;
    public static final double HUBSCHRAUBER_SITZHOEHE = 1.00;
    public static final double SCHWAN_SITZHOEHE = 0.8;

    /** Wie weit das Pferdchen auf und ab wippt. */
    public static final double HUB = 0.10;

    /** Wie weit der Hubschrauber auf und ab geht. */
    public static final double HUBSCHRAUBER_HUB = 0.12;

    /** Wie weit der Schwan schaukelt. */
    public static final double SCHWAN_SCHAUKEL = 0.08;

    /** Höchstgeschwindigkeit des Karussells. */
    public static final double TEMPO = 0.031415926535897934;

    /** Rotor dreht so viel mal schneller als das Karussell selbst. */
    public static final double ROTOR_FAKTOR = 12;

    /** Mindestabstand zweier Glockenschläge in Ticks. */
    public static final int GLOCKE_PAUSE = 15;

    /** So viele Ticks schwingt die Glocke nach einem Schlag aus. */
    public static final int GLOCKE_SCHWINGT = 30;

    private KinderkarussellGeometrie() {}

    /**
     * Fahrzeugtyp eines Platzes.
     *
     * @param platz 0 bis {@link #PLAETZE} - 1
     */
    public static Fahrzeug fahrzeug(int platz) {
        // floorMod wraps any index onto the eight seats, e.g. -1 gives seat 7 and 9 gives seat 1.
        return REIHE[Math.floorMod(platz, PLAETZE)];
    }

    /**
     * Sitzhöhe eines Platzes über der Standfläche im Ruhezustand.
     *
     * @param platz 0 bis {@link #PLAETZE} - 1
     */
    public static double sitzhoehe(int platz) {
        // There is no default, so a new vehicle type fails to compile here until it gets a height,
        // while hub and schaukel give it 0.
        return switch (fahrzeug(platz)) {
            case FEUERWEHRAUTO -> AUTO_SITZHOEHE;
            case PFERDCHEN     -> PFERD_SITZHOEHE;
            case HUBSCHRAUBER  -> HUBSCHRAUBER_SITZHOEHE;
            case SCHWAN        -> SCHWAN_SITZHOEHE;
        };
    }

    /**
     * Momentane Vertikalverschiebung des Fahrzeugs.
     *
     * @param platz  0 bis {@link #PLAETZE} - 1
     * @param winkel Karussellwinkel im Bogenmaß
     */
    public static double hub(int platz, double winkel) {
        return switch (fahrzeug(platz)) {
            // Six bobs per turn. The π/4 phase per seat puts ponies two seats apart a quarter
            // swing apart.
            case PFERDCHEN    -> HUB * Math.sin(winkel * 6 + platz * Math.PI / 4);
            case HUBSCHRAUBER -> HUBSCHRAUBER_HUB * Math.sin(winkel * 3 + platz);
            default           -> 0;
        };
    }

    /** Schaukelwinkel des Schwans; andere Fahrzeuge schaukeln nicht. */
    public static double schaukel(int platz, double winkel) {
        return fahrzeug(platz) == Fahrzeug.SCHWAN ? SCHWAN_SCHAUKEL * Math.sin(winkel * 5 + platz) : 0;
    }

    /**
     * Sitzposition eines Platzes relativ zur Mitte des Karussells.
     *
     * @param platz  0 bis {@link #PLAETZE} - 1
     * @param winkel Karussellwinkel im Bogenmaß
     * @return {x, y, z}
     */
    public static double[] sitz(int platz, double winkel) {
        double a = winkel + FahrgeschaeftGeometrie.grundwinkel(platz, PLAETZE);
        // Angle 0 lies on +z. The height is the resting seat height plus the momentary bob.
        return new double[]{RADIUS * Math.sin(a), sitzhoehe(platz) + hub(platz, winkel), RADIUS * Math.cos(a)};
    }

    /** Ausstiegspunkt am Boden, radial vom Sitz nach außen knapp jenseits des Plattformrands. */
    public static double[] ausstieg(int platz, double winkel) {
        double[] s = sitz(platz, winkel);
        // Equals 3.26 / RADIUS. The seat lies RADIUS = 2.125 from the middle, so the exit lands at
        // 3.26 blocks, 0.12 past PLATTFORM_RADIUS. Changing RADIUS moves the exit unless this
        // factor follows.
        double faktor = 1.5341176470588236;
        return new double[]{s[0] * faktor, 0, s[2] * faktor};
    }

    /** Auslenkung der Glocke {@code t} Ticks nach dem Schlag, abklingend bis {@link #GLOCKE_SCHWINGT}. */
    public static double glockenSchwung(double t) {
        // Negative t and t of 30 or more leave the bell at rest.
        if (t < 0 || t >= GLOCKE_SCHWINGT) return 0;
        // Amplitude 0.6, falling linearly to 0 at tick 30, with a period of about 9 ticks. For
        // example, t = 15 gives 0.6 · sin(10.5) · 0.5 ≈ -0.26.
        return 0.6 * Math.sin(t * 0.7) * (1 - t / GLOCKE_SCHWINGT);
    }
}
