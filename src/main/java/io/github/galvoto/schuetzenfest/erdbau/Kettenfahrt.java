package io.github.galvoto.schuetzenfest.erdbau;

/**
 * Die Fahrt des Baggers auf Ketten: schrittweise zum Ziel, mit Drehen auf der Stelle und
 * Rückwärtsfahrt, dazu Wegpunkte und Auflage.
 */
public final class Kettenfahrt {
    public record Lage(double x, double z, float heck, boolean da) {}

    private Kettenfahrt() {}

    /** Abstand von der Position zur Mitte des Baggers. */
    public static final double MITTE = 6.375;
    /** Fahrstrecke je Schritt. */
    public static final double FAHREN = 0.2;
    /** Drehung je Schritt auf der Stelle, in Grad. */
    public static final float DREHEN = 3.0f;
    /** Lenkung je Schritt während der Fahrt, in Grad. */
    public static final float LENKEN = 1.5f;
    /** Ab dieser Abweichung von der Fahrtrichtung, in Grad, dreht der Bagger auf der Stelle. */
    public static final float ABWEICHUNG = 8.0f;
    /** Um so viele Grad muss die Rückwärtsfahrt günstiger sein, damit er sie wählt. */
    static final float RUECKWAERTS_VORTEIL = 60f;

    /** Die Mitte des Baggers zur Position x,z. */
    public static double[] mitte(double x, double z, float heck) {
        // The centre lies MITTE blocks from the position along the heck direction; spitze is the
        // inverse.
        return new double[] {x + hx(heck) * MITTE, z + hz(heck) * MITTE};
    }

    /** Die Position zur Mitte mx,mz. */
    public static double[] spitze(double mx, double mz, float heck) {
        return new double[] {mx - hx(heck) * MITTE, mz - hz(heck) * MITTE};
    }

    /**
     * This is the unit vector for the yaw: heck 0 gives (0, 1) and heck 90 gives (-1, 0).
     */
    static double hx(float heck) { return -Math.sin(Math.toRadians(heck)); }
    static double hz(float heck) { return Math.cos(Math.toRadians(heck)); }

    /**
     * Ein Schritt der Kettenfahrt zum Ziel zx,zz. Weicht die Fahrtrichtung mehr als
     * {@link #ABWEICHUNG} ab, dreht der Bagger auf der Stelle; sonst lenkt und fährt er. Am Ziel
     * dreht er sich noch auf {@code zielHeck}, falls angegeben.
     */
    public static Lage schritt(double x, double z, float heck, double zx, double zz, float zielHeck) {
        double dx = zx - x, dz = zz - z;
        double weg = Math.sqrt(dx * dx + dz * dz);
        // Within one step of the target, the position snaps onto it and the excavator only turns.
        if (weg <= FAHREN) {                              // da: nur noch drehen
            if (Float.isNaN(zielHeck))
                return new Lage(zx, zz, heck, true);
            // The wrap makes it turn the short way round. It is finished once the remaining angle
            // is at most DREHEN.
            float rest = wrap(zielHeck - heck), neu = heck + clamp(rest, DREHEN);
            return new Lage(zx, zz, neu, Math.abs(rest) <= DREHEN);
        }
        float fahrt = Erdplan.gierwinkel(dx, dz);
        // Forward travel runs opposite to heck, so the forward deviation is measured against heck
        // + 180°.
        float vor = wrap(fahrt - (heck + 180f)), zurueck = wrap(fahrt - heck);
        // Example: vor = 150° and zurueck = -30° give 30 < 90, so it reverses.
        boolean rueckwaerts = Math.abs(zurueck) < Math.abs(vor) - RUECKWAERTS_VORTEIL;
        float abweichung = rueckwaerts ? zurueck : vor;
        if (Math.abs(abweichung) > ABWEICHUNG)
            return new Lage(x, z, heck + clamp(abweichung, DREHEN), false);
        float neu = heck + clamp(abweichung, LENKEN);
        // Forward travel moves along -h and reverse travel along +h.
        double richtung = rueckwaerts ? 1 : -1;
        double s = Math.min(FAHREN, weg);
        return new Lage(x + hx(neu) * richtung * s, z + hz(neu) * richtung * s, neu, false);
    }

    /**
     * Nur die Knicke und das letzte Feld werden Wegpunkte; das Startfeld und Felder auf gerader
     * Strecke fallen weg.
     */
    public static java.util.List<double[]> wegpunkte(java.util.List<int[]> felder) {
        var aus = new java.util.ArrayList<double[]>();
        for (int i = 0; i < felder.size(); i++) {
            int[] f = felder.get(i);
            boolean ende = i == felder.size() - 1;
            if (!ende) {
                int[] n = felder.get(i + 1);
                int[] v = i > 0 ? felder.get(i - 1) : null;
                // The start field and any field whose step in equals its step out are skipped.
                // Example: (0,0), (1,0), (2,0), (2,1) gives (2.5, 0.5) and (2.5, 1.5).
                if (v == null || (n[0] - f[0] == f[0] - v[0] && n[1] - f[1] == f[1] - v[1])) {
                    continue;
                }
            }
            // The last field is always kept, so a single field becomes one waypoint and an empty
            // list stays empty.
            aus.add(new double[] {f[0] + 0.5, f[1] + 0.5});
        }
        return aus;
    }

    /**
     * Die Auflage aus den Bodenhöhen vorn und hinten: die mittlere Höhe und die Neigung in Grad,
     * begrenzt auf {@code maxNeigung}.
     */
    public static double[] auflage(double vorn, double hinten, double laenge, float maxNeigung) {
        // The sign of the tilt follows hinten - vorn, and laenge acts as the base of the triangle.
        double neigung = Math.toDegrees(Math.atan2(hinten - vorn, laenge));
        return new double[] {(vorn + hinten) / 2, Math.max(-maxNeigung, Math.min(maxNeigung, neigung))};
    }

    static float wrap(float grad) {
        // The result lies in [-180, 180): 190 becomes -170, and -540 becomes -180.
        float g = grad % 360f;
        if (g >= 180f) g -= 360f;
        if (g < -180f) g += 360f;
        return g;
    }

    private static float clamp(float wert, float grenze) {
        return Math.max(-grenze, Math.min(grenze, wert));
    }
}
