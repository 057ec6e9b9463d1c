package io.github.galvoto.schuetzenfest.kirche;

/**
 * Geometrie des Turmhelms: Ringe über der Höhe, deren Umriss je nach Ring
 * quadratisch oder sechseckig ist, abgetastet an TEILE Richtungen.
 */
public final class Turmhelm {

    public static final int TEILE = 24;
    public static final double HOEHE = 32;
    /** Ringe [Höhe, Halbmesser, Form: 0 quadratisch, 1 sechseckig]. */
    public static final double[][] RINGE = {
        {0.0, 3.5, 0.0},
        {1.2, 3.15, 0.0},
        {5.0, 2.6, 1.0},
        {28.5, 0.3, 1.0},
        {30.5, 0.15, 1.0},
        {HOEHE, 0.0, 1.0},
    };

    private Turmhelm() {
    }

    /**
     * Winkel der k-ten Richtung im Bogenmaß, bei -90° beginnend.
     */
    public static double winkel(int k) {
        // k = 0 points at -90°, and each following step adds 360 / 24 = 15°.
        return Math.toRadians(-90.0 + 360.0 / TEILE * k);
    }

    /** Abstand vom Mittelpunkt zum Rand des Rings in Richtung k. */
    public static double radius(double[] ring, int k) {
        double w = winkel(k);
        // The exact comparison works because the form values in RINGE are written as literals 0.0
        // and 1.0.
        if (ring[2] == 0) {
            // ring[1] is half the side length: at 45° this gives ring[1] * √2 ≈ 1.414 * ring[1].
            return ring[1] / Math.max(Math.abs(Math.cos(w)), Math.abs(Math.sin(w)));
        }
        // Sechseck: Normale der nächstgelegenen Seite, Seiten alle 60°.
        double schritt = Math.PI / 3;
        double normale = Math.toRadians(-60.0) + Math.round((w - Math.toRadians(-60.0)) / schritt) * schritt;
        // ring[1] is the corner distance: on a side normal this gives ring[1] * cos 30° ≈ 0.866 *
        // ring[1], and 30° off it gives ring[1].
        return ring[1] * Math.cos(Math.PI / 6) / Math.cos(w - normale);
    }
}
