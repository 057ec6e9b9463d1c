package io.github.galvoto.schuetzenfest.festplatz.glas;

/**
 * Die Tulpenform des Bierglases: Umriss der Flüssigkeit und Füllstände.
 * Maße in Zeilen zu 32 Pixel je Block, von oben gezählt:
 *
 * <pre>
 *   Rand z=4 …… z=21 Boden der Flüssigkeit … z=27 Stielende
 *   Fußplatte bis z=30
 * </pre>
 *
 * <p>Radius der Flüssigkeit: 5 px oben, bis 6.6 px bei Zeile 12, zum Boden
 * hin schmaler; alles mal {@link #WEITE}.
 */
public final class TulpenForm {

    /** Streckfaktor für den Radius. */
    public static final double WEITE = 1.22;

    /** Erste gemalte Zeile: der Rand. */
    public static final double RAND_ZEILE = 4.0;
    /** Unterste Zeile der Flüssigkeit. */
    public static final double BODEN_ZEILE = 21.0;
    /** Stielende: ab hier Fußplatte. */
    public static final double STIEL_ENDE = 27.0;
    /** Unterkante der Fußplatte. */
    public static final double FUSS_ENDE = 30.0;

    /** Stielradius in Pixel. */
    public static final double STIEL_RADIUS_PX = 0.8;
    /** Fußradius in Pixel. */
    public static final double FUSS_RADIUS_PX = 13.0 / 2.0;
    /** Wandstärke im Modell in Blockbruchteilen. */
    public static final double WAND = 0.07;

    /** Zeilen pro Block. */
    static final double ZEILEN = 32.0;

    /** Pegelstufen: [Zeile, Schaumzeilen], von der niedrigsten bis zur vollen Stufe. */
    private static final double[][] PEGEL = {
            {BODEN_ZEILE - 6.0, 1.0},
            {BODEN_ZEILE - 9.0, 1.0},
            {BODEN_ZEILE - 11.0, 2.0},
            {BODEN_ZEILE - 14.0, 3.0}
    };

    private TulpenForm() {}

    /**
     * Radius der Flüssigkeit in Pixeln (32 = Blockmaß).
     * {@code zeile} wird auf 0..21 begrenzt.
     */
    public static double radiusPx(double zeile) {
        // Rows are clamped to 0..21: negative rows get the rim radius, and rows below the liquid
        // bottom get the bottom radius.
        double z = Math.min(Math.max(zeile, 0), BODEN_ZEILE);
        // The sine branch meets the taper at row 12 with 5 + 1.6 = 6.6 px, which is 8.052 px after
        // WEITE. At row 20 the taper gives 6.6 - 3.8 = 2.8 px.
        double r = z <= 3
                ? 5.0
                : z <= 12
                        ? 5.0 + 1.6 * Math.sin((z - 3) / 9.0 * Math.PI / 2)
                        : 6.6 - 3.8 * Math.pow((z - 12) / 8.0, 1.4);
        return r * WEITE;
    }

    /** Flüssigkeitsradius in Blockbruchteilen. */
    public static double radius(double zeile) {
        return radiusPx(zeile) / ZEILEN;
    }

    /** Höhe über der Unterkante des Blocks (0..1). */
    public static double hoehe(double zeile) {
        // Rows count from the top, so the height is inverted. Row 21 gives (32 - 21) / 32 =
        // 0.34375.
        return (ZEILEN - zeile) / ZEILEN;
    }

    public static double zeile(double hoehe) {
        // This is the inverse of hoehe.
        return ZEILEN - hoehe * ZEILEN;
    }

    /** Pegelzeile der Stufe zu Rest/Voll. */
    public static double pegelZeile(int rest, int voll) {
        return PEGEL[stufe(rest, voll)][0];
    }

    public static double schaumZeilen(int rest, int voll) {
        return PEGEL[stufe(rest, voll)][1];
    }

    /** {@code true}, wenn die höchste Stufe erreicht ist. */
    public static boolean voll(int rest, int voll) {
        // This is true only for the last PEGEL row.
        return stufe(rest, voll) == PEGEL.length - 1;
    }

    /** Stufe 0..3 aus Rest/Voll, auf Viertel gerundet, nie unter der ersten Stufe. */
    static int stufe(int rest, int voll) {
        int v = Math.max(1, voll);
        int r = Math.max(1, Math.min(rest, v));
        // When voll equals the number of stages, rest is used as the stage count directly.
        // Otherwise it is scaled to quarters: rest 5 of 10 gives 2, which is stage 1. Rest 1 of 10
        // rounds to 0 and is lifted to stage 0. A voll of zero or less counts as 1, which yields
        // the top stage.
        int vierer = v == PEGEL.length ? r : (int) Math.round((double) r * PEGEL.length / v);
        return Math.max(1, Math.min(vierer, PEGEL.length)) - 1;
    }
}
