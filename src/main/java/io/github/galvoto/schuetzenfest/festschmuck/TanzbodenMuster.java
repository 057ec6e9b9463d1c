package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.festabend.Lichtfarben;
import io.github.galvoto.schuetzenfest.festabend.Lichtszene;

/**
 * Die Farbmuster des Tanzbodens: die Farbe einer Platte folgt allein aus der
 * {@linkplain Lichtszene Szene}, dem fortlaufenden Schlag und ihrer Lage.
 */
public final class TanzbodenMuster {

    private TanzbodenMuster() {
    }

    /** Die Palette der Platten, aus {@link Lichtfarben}. */
    public static final int[] PALETTE = Lichtfarben.PALETTE;

    /** Index der warmen Grundfarbe in {@link #PALETTE}. */
    public static final int WARM = 0;

    /** Index des Orange der Fackeln in {@link #PALETTE}. */
    public static final int ORANGE = 7;

    /** Wie viele Schläge ein buntes Muster hält, bevor das nächste folgt. */
    public static final int SCHLAEGE_JE_MUSTER = 8;

    /**
     * Die Farbe eines Bodenblocks.
     *
     * @param szene die Szene des Platzes
     * @param schlag die fortlaufende Zahl der Schläge
     * @param x Weltposition des Blocks
     * @param z Weltposition des Blocks
     * @return der Paletten-Index der Farbe
     */
    public static int farbe(Lichtszene szene, long schlag, int x, int z) {
        return switch (szene) {
            // At most every seventh plate along a row is orange. Example: x=0, z=0 at beat 7 gives
            // 7 mod 7 = 0, so that plate is orange. The spots move one step per beat.
            case WARM -> Math.floorMod(x * 3 + z * 5 + schlag, 7) == 0 ? ORANGE : WARM;
            // Every third diagonal is warm and the rest are orange. The diagonals move one step
            // per beat.
            case FACKELN -> Math.floorMod(x + z + schlag, 3) == 0 ? WARM : ORANGE;
            case BUNT, KONFETTI -> bunt(schlag, x, z);
        };
    }

    /**
     * Die bunte Farbe: reihum eines von drei Mustern, das sich mit den
     * Schlägen verschiebt.
     *
     * @param schlag fortlaufende Schlag-Zahl
     * @param x Weltposition des Blocks
     * @param z Weltposition des Blocks
     * @return die Farbe aus {@link Lichtfarben#bunt}
     */
    private static int bunt(long schlag, int x, int z) {
        // The pattern changes every 8 beats. Beats 0–7 use diagonals, 8–15 a checkerboard, 16–23
        // bands, and 24 starts over. floorDiv and floorMod keep a negative beat within 0..2, so
        // the int cast below cannot lose anything.
        long muster = Math.floorMod(Math.floorDiv(schlag, SCHLAEGE_JE_MUSTER), 3);
        long stufe = switch ((int) muster) {
            case 0 -> schlag + x + z; // Diagonalen
            // The & 1 gives the parity of x + z for negative coordinates too, so neighbouring
            // squares always sit three steps apart.
            case 1 -> schlag + ((x + z) & 1) * 3L; // Schachbrett
            default -> schlag - z; // Bänder, die wandern
        };
        return Lichtfarben.bunt(stufe);
    }
}
