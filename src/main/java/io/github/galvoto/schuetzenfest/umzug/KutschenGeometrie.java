package io.github.galvoto.schuetzenfest.umzug;

/**
 * Geometrie der Kutsche: wo das Gespann haengt, welcher Platz wo sitzt und in
 * welcher Reihenfolge eingestiegen wird.
 *
 * <p>Koordinaten liegen im lokalen Raum der Kutsche.
 */
public final class KutschenGeometrie {

    private KutschenGeometrie() {}

    /** Sitzplaetze der Kutsche und ihre Anzahl. */
    public static final int KUTSCHBOCK = 0, KOENIG = 1, KOENIGIN = 2,
            HOFDAME_LINKS = 3, HOFDAME_RECHTS = 4, PLAETZE = 5;

    /** Ausdehnung des Rumpfs entlang der Fahrtrichtung (Meter). */
    public static final double VORN = 4.8, HINTEN = 1.9;
    /** Ausdehnung der Kutsche als Fahrzeug der Formation. */
    public static final Formation.Fahrzeug FAHRZEUG = new Formation.Fahrzeug(VORN, HINTEN);

    /** Laengslage der Achsen sowie Seitenlage und Radius der Raeder. */
    public static final double ACHSE_HINTEN = -1.2, ACHSE_VORN = 1.2, RAD_X = 1.0,
            RAD_RADIUS = 0.6;

    public static final double PFERD_X = 0.55, PFERD_Z = 3.3, GESPANN_X = 0.75;
    /** Anzahl der Pferde im Gespann. */
    public static final int GESPANN_PLAETZE = 2;

    /** Sitzpositionen je Platz: {@code {seitwaerts, Hoehe, laengs}}. */
    private static final double[][] SITZE = {
            {0.0, 1.75, 1.3},   // Kutschbock
            {-0.4, 1.2, -1.0},  // Koenig
            {0.4, 1.2, -1.0},   // Koenigin
            {0.4, 1.2, 0.6},    // Hofdame links
            {-0.4, 1.2, 0.6},   // Hofdame rechts
    };

    /** Einstiegsreihenfolge: die Hofdamen zuerst, der Kutschbock zuletzt. */
    public static final int[] EINSTIEG = {HOFDAME_LINKS, HOFDAME_RECHTS, KOENIGIN, KOENIG, KUTSCHBOCK};

    /** Position eines Pferdes im Gespann, abwechselnd auf beiden Seiten. */
    public static double[] gespann(int platz) {
        // Even slots sit on the positive side and odd slots on the negative side. floorMod accepts
        // negative slots too, so -1 maps to slot 1, which gives x = -0.75.
        return new double[]{Math.floorMod(platz, GESPANN_PLAETZE) == 0 ? GESPANN_X : -GESPANN_X, 0, PFERD_Z};
    }

    /**
     * Returns a copy so callers cannot change SITZE. Any index wraps modulo PLAETZE, so 7 gives
     * the KOENIGIN seat.
     */
    public static double[] sitz(int platz) {
        return SITZE[Math.floorMod(platz, PLAETZE)].clone();
    }

    /** Plaetze, die entgegen der Fahrtrichtung sitzen. */
    public static boolean rueckwaerts(int platz) {
        // Compares the raw index without the wrapping that sitz applies.
        return platz == HOFDAME_LINKS || platz == HOFDAME_RECHTS;
    }

    /** Punkt neben der Kutsche, an dem ein Platz aussteigt — auf der Seite des Sitzes. */
    public static double[] ausstieg(int platz) {
        double[] s = sitz(platz);
        // A seat at x = 0, such as the Kutschbock, exits on the positive side. The exit lies
        // HINTEN (1.9) to the side, level with the seat along the carriage.
        double seite = s[0] >= 0 ? 1 : -1;
        return new double[]{seite * HINTEN, 0, s[2]};
    }
}
