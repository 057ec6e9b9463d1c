package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Das Zahlenwerk des Musikexpress, ohne Welt-API: Bahnhöhe, Armwinkel,
 * Sitz- und Ausstiegspunkte relativ zur Mitte.
 */
public final class MusikexpressGeometrie {

    public static final int WAGEN = 20;
    public static final int PLAETZE_JE_WAGEN = 2;
    /**
     * This must equal WAGEN * PLAETZE_JE_WAGEN, which is 20 * 2 = 40.
     */
    public static final int PLAETZE = 40;
    public static final double RADIUS = 7.0;
    public static final double PODEST = 0.5;
    public static final int PODEST_HALB = 9;
    public static final double NABE_Y = 1.8;
    public static final double BAHN_TIEF = 0.8;
    public static final double BAHN_HUB = 1.0;
    public static final int WELLEN = 3;
    public static final double BAHN_HALBE_BREITE = 1.25;
    public static final double SITZ_HOEHE = 0.5;
    public static final double SITZ_ABSTAND = 0.4;
    public static final double SITZ_ZURUECK = 0.35;
    public static final double TEMPO = 0.05235987755982988;
    public static final int PHASE_TICKS = 500;
    public static final double AUSSTIEG_RADIUS = 9.0;

    private MusikexpressGeometrie() {}

    /**
     * Höhe der Bahn am Winkel a: WELLEN Buckel je Umlauf zwischen BAHN_TIEF
     * und BAHN_TIEF + 2 * BAHN_HUB.
     */
    public static double bahnHoehe(double a) {
        // With WELLEN 3, a = 0 gives the low point 0.8 and a = π/3 gives the peak 2.8.
        return BAHN_TIEF + BAHN_HUB * (1.0 - Math.cos(WELLEN * a));
    }

    /** Steigung der Bahn je Länge entlang des Kreises mit RADIUS. */
    public static double steigung(double a) {
        // This is the derivative of bahnHoehe by a, divided by RADIUS to give the slope per length
        // along the track.
        return WELLEN * BAHN_HUB * Math.sin(WELLEN * a) / RADIUS;
    }

    public static double neigung(double a) {
        return Math.atan(steigung(a));
    }

    /** Winkel des Arms von der Nabe hinunter oder hinauf zur Bahn. */
    public static double armWinkel(double a) {
        // The height difference ranges from -1.0 to 1.0, so the argument stays between -1/7 and
        // 1/7, well inside the domain of asin.
        return Math.asin((bahnHoehe(a) - NABE_Y) / RADIUS);
    }

    public static int wagen(int platz) {
        // Places 0 and 1 belong to car 0, and places 38 and 39 to car 19.
        return platz / PLAETZE_JE_WAGEN;
    }

    public static double wagenWinkel(int wagen, double winkel) {
        return winkel + FahrgeschaeftGeometrie.grundwinkel(wagen, WAGEN);
    }

    /**
     * Sitzpunkt eines Platzes: die beiden Plätze eines Wagens liegen innen und
     * außen am Arm, etwas hinter der Armlinie, und folgen der Armneigung.
     */
    public static double[] sitz(int platz, double winkel) {
        double a = wagenWinkel(wagen(platz), winkel);
        double phi = armWinkel(a);
        // Even places sit on the inside at 6.6 and odd places on the outside at 7.4.
        double r = RADIUS + (platz % PLAETZE_JE_WAGEN == 0 ? -SITZ_ABSTAND : SITZ_ABSTAND);
        double waagerecht = r * Math.cos(phi);
        double y = 2.3 + r * Math.sin(phi) + SITZ_HOEHE;
        // The SITZ_ZURUECK term is at right angles to the radius, so it shifts the seat along the
        // track.
        return new double[] { waagerecht * Math.sin(a) - SITZ_ZURUECK * Math.cos(a), y,
                waagerecht * Math.cos(a) + SITZ_ZURUECK * Math.sin(a) };
    }

    /** Ausstieg außerhalb der Bahn, auf dem Podest. */
    public static double[] ausstieg(int platz, double winkel) {
        double a = wagenWinkel(wagen(platz), winkel);
        // A radius of 9 never leaves the square of half-width PODEST_HALB 9.
        return new double[] { AUSSTIEG_RADIUS * Math.sin(a), PODEST, AUSSTIEG_RADIUS * Math.cos(a) };
    }

    /** Alle Felder des quadratischen Podests um die Mitte. */
    public static List<int[]> podestFelder() {
        List<int[]> felder = new ArrayList<>();
        // This gives 19 by 19 = 361 fields, including the centre.
        for (int dx = -PODEST_HALB; dx <= PODEST_HALB; dx++) {
            for (int dz = -PODEST_HALB; dz <= PODEST_HALB; dz++) {
                felder.add(new int[] { dx, dz });
            }
        }
        return felder;
    }

    /** Rundet einen Blickwinkel auf volle 90°. */
    public static float rasterBlick(float grad) {
        // For example, 44 becomes 0, 46 becomes 90, and -135 becomes -90, because Math.round
        // rounds -1.5 up to -1.
        return Math.round(grad / 90.0F) * 90.0F;
    }

    /** Jede zweite Phase von PHASE_TICKS fährt rückwärts. */
    public static boolean rueckwaerts(int fahrtTicks) {
        // Ticks 0 to 499 run forward and 500 to 999 in reverse. Negative counts always run
        // forward.
        return fahrtTicks >= 0 && (fahrtTicks / PHASE_TICKS) % 2 == 1;
    }
}
