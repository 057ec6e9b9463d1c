package io.github.galvoto.schuetzenfest.vogelschuss.kern;

/**
 * Drehung um die X-Achse um {@link #GRAD} Grad zwischen Weltkoordinaten und
 * den geneigten Vogelkoordinaten (nur Y und Z ändern sich).
 */
public final class Neigung {

    /** Der Neigungswinkel der Figur, in Grad. */
    public static final double GRAD = 22.5;

    /**
     * Computed once. Because sin² + cos² = 1, inWelt and inVogel undo each other up to rounding.
     */
    private static final double SIN = Math.sin(Math.toRadians(GRAD));
    private static final double COS = Math.cos(Math.toRadians(GRAD));

    private Neigung() {
    }

    /** Vogelkoordinaten (y, z) in Weltkoordinaten; die Umkehrung von {@link #inVogel}. */
    public static double[] inWelt(double uY, double uZ) {
        // Example: uY = 1, uZ = 0 gives about (0.924, 0.383).
        return new double[]{
                uY * COS - uZ * SIN,
                uY * SIN + uZ * COS
        };
    }

    /** Weltkoordinaten (y, z) in Vogelkoordinaten; die Umkehrung von {@link #inWelt}. */
    public static double[] inVogel(double wY, double wZ) {
        // The negated sine terms rotate by −22.5°. Example: (0.924, 0.383) returns to about (1,
        // 0).
        return new double[]{
                wY * COS + wZ * SIN,
                -wY * SIN + wZ * COS
        };
    }

}
