package io.github.galvoto.schuetzenfest.festabend;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Regeln der Tanz-Animationen, ohne Minecraft.
 *
 * <p>Ob ein Gast mitmacht und wie er gerade tanzt, wird allein aus Gast, Runde und Uhr
 * berechnet statt mitgezählt.
 */
public final class TanzRegeln {

    /** Das Lied, zu dem die Polonaise getanzt wird. */
    public static final String POLONAISE_LIED = "dreihundertsechzig_grad";

    /** Anteil der Gäste, die bei der Polonaise mitmachen. */
    public static final double POLONAISE_ANTEIL = 0.75;

    /** Anteil der Gäste, die bei einem gewöhnlichen Tanz mitmachen. */
    public static final double TANZ_ANTEIL = 0.35;

    /** Wie lange eine Tanz-Runde dauert, mindestens und höchstens. */
    public static final int TANZRUNDE_MIN = 40;
    public static final int TANZRUNDE_MAX = 80;

    /** Wie lange die Pause zwischen zwei Runden dauert, mindestens und höchstens. */
    public static final int TANZPAUSE_MIN = 120;
    public static final int TANZPAUSE_MAX = 300;

    /** Abstand der Wegpunkte entlang des Rundwegs. */
    public static final int WEGPUNKT_ABSTAND = 6;

    private TanzRegeln() {}

    /** Ist das das Lied der Polonaise? */
    public static boolean polonaiseLied(String lied) {
        return POLONAISE_LIED.equals(lied);
    }

    /**
     * Macht dieser Gast in dieser Runde mit?
     *
     * <p>Aus Gast und Runde wird ein fester Wert zwischen 0 und 1 gemischt; liegt er unter
     * {@code anteil}, macht der Gast mit.
     */
    public static boolean machtMit(long gast, long runde, double anteil) {
        // No counter is kept: the same guest and round always mix to the same value. Long
        // multiplication wraps on overflow, and the mix relies on that.
        long h = gast * 0x9E3779B97F4A7C15L + runde * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;

        // The top 53 bits give a double in [0, 1). So anteil 1.0 lets every guest join, 0.0 lets
        // none join, and 0.35 lets about 35 % join.
        double wert = (h >>> 11) * 0x1.0p-53;
        return wert < anteil;
    }

    /**
     * Der Weg der Reihe einmal außen um das Rechteck herum: jede Ecke und dazwischen Wegpunkte
     * im Abstand von etwa {@link #WEGPUNKT_ABSTAND}.
     */
    public static List<int[]> rundweg(int minX, int minZ, int maxX, int maxZ) {
        List<int[]> weg = new ArrayList<>();
        int[][] ecken = {{minX, minZ}, {minX, maxZ}, {maxX, maxZ}, {maxX, minZ}};
        for (int i = 0; i < ecken.length; i++) {
            int[] a = ecken[i];
            // Wrapping back to the first corner closes the loop. That corner is not added a second
            // time at the end.
            int[] b = ecken[(i + 1) % ecken.length];
            int laenge = Math.abs(b[0] - a[0]) + Math.abs(b[1] - a[1]);
            // A zero-length edge adds no duplicate corner, except when the list is still empty. A
            // rectangle shrunk to a point therefore yields a single waypoint.
            if (laenge == 0 && !weg.isEmpty()) {
                continue;
            }
            weg.add(a.clone());
            // Integer division. An edge of 20 gives 3 steps, with points at 1/3 and 2/3, about 6.7
            // apart. An edge under 12 gives at most one step, so only its corner is added.
            int schritte = laenge / WEGPUNKT_ABSTAND;
            for (int s = 1; s < schritte; s++) {
                weg.add(new int[] {a[0] + (b[0] - a[0]) * s / schritte,
                        a[1] + (b[1] - a[1]) * s / schritte});
            }
        }
        return weg;
    }

    /** Was ein Tänzer gerade tut: Drehung in Grad, und ob er hüpft. */
    public record Schritt(int richtung, boolean huepfen) {}

    /**
     * Der Tanzschritt allein aus der Uhr, ohne mitgeführten Zustand.
     *
     * <p>Jeder Tänzer ist je nach {@code wer} um einige Takte versetzt, damit sich nicht alle
     * gleichzeitig drehen.
     */
    public static Schritt schritt(long sekunde, long wer) {
        // floorMod keeps the offset in 0..3 and the turn in 0..3 even for negative values.
        // Example: second 5 and wer 2 give t 7, which is 270° and no hop. Dancers hop every other
        // second.
        long t = sekunde + Math.floorMod(wer, 4);
        return new Schritt(Math.floorMod(t, 4) * 90, Math.floorMod(t, 2) == 0);
    }
}
