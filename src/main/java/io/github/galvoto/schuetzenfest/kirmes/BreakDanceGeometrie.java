package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die reine Geometrie des Breakdance: aus dem Drehwinkel des Tellers ({@code hauptwinkel})
 * Kreuz- und Gondelwinkel, Gondelmitten, Sitze und Ausstiege.
 *
 * Teller, Kreuze und Gondeln drehen mit festen Faktoren zueinander, so dass ein einziger
 * Winkel die ganze Stellung bestimmt.
 */
public final class BreakDanceGeometrie {

    private BreakDanceGeometrie() {}

    /** Aufbau: vier Kreuze mit je vier Gondeln zu je zwei Plaetzen. */
    public static final int KREUZE = 4;
    public static final int GONDELN_JE_KREUZ = 4;
    public static final int GONDELN = KREUZE * GONDELN_JE_KREUZ;
    public static final int PLAETZE_JE_GONDEL = 2;
    public static final int PLAETZE = GONDELN * PLAETZE_JE_GONDEL;

    public static final double TELLER_RADIUS = 4.75;
    public static final double KREUZ_RADIUS = 2.0;
    public static final double SITZ_ABSTAND = 0.35;

    /** Hoehe, auf der ausgestiegen wird. */
    public static final double PODEST = 1.0;
    /** Sitzhoehe. */
    public static final double SITZHOEHE = 1.5;
    /** Halbe Seitenlaenge der Gondelplattform. */
    public static final double GONDEL_HALB = 0.75;
    /** Halbe Seitenlaenge des Drehturms unter der Gondel. */
    public static final double TURM_HALB = 1.0;

    /** Halbe Breite des Podests in Bloecken, die Stufe eingeschlossen. */
    public static final int PODEST_HALB = 10;
    /** Halbe Breite des Schachbretts; drumherum liegen Kante und Stufe. */
    public static final int SCHACH_HALB = 8;
    /** Abstand der Ausstiegspunkte von der Mitte. */
    public static final double AUSSTIEG_RADIUS = 8.2;

    /** Drehgeschwindigkeit des Tellers im Bogenmass. */
    public static final double TEMPO = 0.02617993877991494;

    /* Die Faktoren zwischen Hauptwinkel und Nebendrehungen: das Kreuz dreht mit dem
     * doppelten Hauptwinkel gegenlaeufig, gerade Gondeln mit dem vierfachen, ungerade
     * mit dem dreifachen gegenlaeufig. */
    public static final int KREUZ_FAKTOR = -2;
    public static final int GONDEL_FAKTOR_GERADE = 4;
    public static final int GONDEL_FAKTOR_UNGERADE = -3;

    /** Das Kreuz, an dem diese Gondel haengt: vier Gondeln je Kreuz. */
    public static int kreuz(int gondel) {
        // Gondolas 0 to 3 belong to cross 0, 4 to 7 to cross 1.
        return gondel / GONDELN_JE_KREUZ;
    }

    /** Die Gondel, in der dieser Platz sitzt: zwei Plaetze je Gondel. */
    public static int gondel(int platz) {
        return platz / PLAETZE_JE_GONDEL;
    }

    /** Der Winkel der Kreuze zum Hauptwinkel. */
    public static double kreuzWinkel(double hauptwinkel) {
        return KREUZ_FAKTOR * hauptwinkel;
    }

    /** Der Winkel einer Gondel, mit ihrem Grundwinkel unter allen Gondeln. */
    public static double gondelWinkel(int gondel, double hauptwinkel) {
        // Parity is taken over the global gondola number, so neighbouring gondolas on one cross
        // turn opposite ways.
        int faktor = gondel % 2 == 0 ? GONDEL_FAKTOR_GERADE : GONDEL_FAKTOR_UNGERADE;
        return faktor * hauptwinkel + FahrgeschaeftGeometrie.grundwinkel(gondel, GONDELN);
    }

    /** Die Drehung des Kreuzes gegen den Teller. */
    public static double kreuzDrehung(double hauptwinkel) {
        return kreuzWinkel(hauptwinkel) - hauptwinkel;
    }

    /** Die Drehung der Gondel gegen ihr Kreuz. */
    public static double gondelDrehung(int gondel, double hauptwinkel) {
        return gondelWinkel(gondel, hauptwinkel) - kreuzWinkel(hauptwinkel);
    }

    /** Die Mitte eines Kreuzes auf dem Teller. */
    public static double[] kreuzMitte(int kreuz, double hauptwinkel) {
        double a = hauptwinkel + FahrgeschaeftGeometrie.grundwinkel(kreuz, KREUZE);
        return new double[] {TELLER_RADIUS * Math.sin(a), 0, TELLER_RADIUS * Math.cos(a)};
    }

    /** Die Mitte einer Gondel - der Punkt, an dem der Drehturm steht. */
    public static double[] gondelMitte(int gondel, double hauptwinkel) {
        double[] m = kreuzMitte(kreuz(gondel), hauptwinkel);
        double b = kreuzWinkel(hauptwinkel) + FahrgeschaeftGeometrie.grundwinkel(gondel % GONDELN_JE_KREUZ, GONDELN_JE_KREUZ);
        return new double[] {m[0] + KREUZ_RADIUS * Math.sin(b), 0, m[2] + KREUZ_RADIUS * Math.cos(b)};
    }

    /** Wo ein Sitz ist: Mitte der Gondel, seitlich versetzt, mit der Gondel mitgedreht. */
    public static double[] sitz(int platz, double hauptwinkel) {
        int g = gondel(platz);
        double[] m = gondelMitte(g, hauptwinkel);
        double c = gondelWinkel(g, hauptwinkel);
        // Even seats go to one side and odd seats to the other, 0.7 apart. The offset runs at
        // right angles to the gondola heading (sin c, cos c).
        double seite = platz % 2 == 0 ? -SITZ_ABSTAND : SITZ_ABSTAND;
        return new double[] {m[0] + seite * Math.cos(c), SITZHOEHE, m[2] - seite * Math.sin(c)};
    }

    /**
     * Wohin ein Passagier aussteigt: die Mitte seiner Gondel, von der Achse aus nach aussen
     * auf den Ausstiegsradius geschoben. Nahe der Achse wird der Abstand auf 0.1 begrenzt.
     */
    public static double[] ausstieg(int platz, double hauptwinkel) {
        double[] m = gondelMitte(gondel(platz), hauptwinkel);
        double r = Math.hypot(m[0], m[2]);
        // The floor of 0.1 avoids dividing by zero. A centre exactly on the axis stays there,
        // since 0 times any factor is 0. A centre at distance 4.1 is scaled by 2.
        double faktor = AUSSTIEG_RADIUS / Math.max(r, 0.1);
        return new double[] {m[0] * faktor, PODEST, m[2] * faktor};
    }

    /** Was an einer Stelle des Podests liegt. */
    public enum Feld { KEINS, STUFE, KANTE, SCHWARZ, WEISS }

    public static Feld feld(int dx, int dz) {
        // Taking the larger distance makes square rings: 10 is the step, 9 the edge, and 8 and
        // below the board.
        int r = Math.max(Math.abs(dx), Math.abs(dz));
        if (r > PODEST_HALB) return Feld.KEINS;
        if (r == PODEST_HALB) return Feld.STUFE;
        if (r > SCHACH_HALB) return Feld.KANTE;
        // floorMod keeps the colours alternating across negative coordinates, where % would give
        // -1. dx + dz = -1 gives WEISS.
        return Math.floorMod(dx + dz, 2) == 0 ? Feld.SCHWARZ : Feld.WEISS;
    }

    /** Der naechste der vier Kardinalblicke, in Grad. */
    public static float rasterBlick(float grad) {
        // Math.round rounds halves up, so 45 gives 90 and -45 gives 0. The result is not wrapped,
        // so 350 gives 360.
        return Math.round(grad / 90f) * 90f;
    }

    /** Wie weit sich die Gondel eines Platzes zwischen zwei Hauptwinkeln dreht,
     * auf den Bereich -pi bis pi gebracht. */
    public static double gondelDrehungZwischen(int platz, double vorher, double nachher) {
        int g = gondel(platz);
        double d = gondelWinkel(g, nachher) - gondelWinkel(g, vorher);
        // IEEEremainder subtracts the nearest multiple of 2π, so the result lies in -π..π. A raw
        // difference of 6.1 becomes about -0.18.
        return Math.IEEEremainder(d, 2 * Math.PI);
    }
}
