package io.github.galvoto.schuetzenfest.festabend;

import java.util.List;

/**
 * Rechenregeln fuer die Tanzkette: Punkte auf der Laufspur, Zug zum Ziel
 * und Tempo der Dorfbewohner. Reine Mathe, keine Welt.
 */
public final class KettenRegeln {
    private KettenRegeln() {}

    /** Fester Abstand zwischen zwei Taenzern auf der Spur, in Bloecken. */
    public static final double ABSTAND = 1.2;
    /** Groesster Zug je Tick. */
    public static final double MAX_ZUG = 0.32;
    public static final double ABGEHAENGT = 10.0;
    /** Abstand zwischen zwei Spurpunkten. */
    public static final double SPUR_SCHRITT = 0.3;
    public static final double TEMPO_SPITZE = 0.5;
    /** Hoechstes Tempo eines Dorfbewohners. */
    public static final double TEMPO_MAX = 0.9;
    /** Darunter bleibt der Dorfbewohner stehen. */
    public static final double STEHEN = 0.15;
    public static final double ANSCHLUSS = 2.5;

    /** Der Punkt, der auf der Spur um abstand hinter ihrem Anfang liegt.
     *  Ist die Spur kuerzer, ihr letzter Punkt. */
    public static double[] punktHinter(List<double[]> spur, double abstand) {
        double rest = abstand;
        for (int i = 1; i < spur.size(); i++) {
            double[] a = spur.get(i - 1), b = spur.get(i);
            double d = Math.hypot(b[0] - a[0], b[1] - a[1]);
            // d > 0 skips zero-length segments, so t never divides by zero. With rest at 0 the
            // next real segment returns its start point.
            if (d >= rest && d > 0) {
                // zwischen a und b einpassen, alle Koordinaten mitnehmen
                double t = rest / d;
                double[] punkt = new double[a.length];
                for (int k = 0; k < a.length; k++) {
                    punkt[k] = a[k] + (b[k] - a[k]) * t;
                }
                return punkt;
            }
            rest -= d;
        }
        // Cloned so the caller cannot change a point stored in the track.
        return spur.getLast().clone();
    }

    /** Laenge der Spur in der Ebene. */
    public static double spurLaenge(List<double[]> spur) {
        double laenge = 0;
        for (int i = 1; i < spur.size(); i++) {
            laenge += Math.hypot(spur.get(i)[0] - spur.get(i - 1)[0], spur.get(i)[1] - spur.get(i - 1)[1]);
        }
        return laenge;
    }

    /** Zug-Vektor {dx, dz} je Tick zum Ziel, hoechstens MAX_ZUG lang. */
    public static double[] zug(double[] wo, double[] ziel) {
        // Under 0.25 blocks there is no pull. Beyond that the pull grows as 0.35·d, e.g. d = 0.5
        // gives 0.175. It reaches the MAX_ZUG cap of 0.32 at about d = 0.91.
        double dx = ziel[0] - wo[0], dz = ziel[1] - wo[1], d = Math.hypot(dx, dz);
        if (d < 0.25) return new double[]{0, 0};                 // nah genug: kein Zug
        double v = Math.min(MAX_ZUG, d * 0.35);                 // naeher -> langsamer
        return new double[]{dx / d * v, dz / d * v};
    }

    /** Tempo eines Dorfbewohners bei Abstand d zu seinem Ziel. */
    public static double tempoDorfbewohner(double d) {
        if (d < STEHEN) return 0;
        // Speed jumps from 0 to about 0.42 just above STEHEN and reaches TEMPO_MAX at d = 0.75.
        return Math.min(TEMPO_MAX, 0.3 + d * 0.8);
    }

    /** Wie viele Spurpunkte eine Kette aus taenzer Taenzern braucht, mit Reserve. */
    public static int spurPunkte(int taenzer) {
        // For 10 dancers this is 10·1.2/0.3, roughly 40 points, plus 20 spare.
        return (int) Math.ceil(taenzer * ABSTAND / SPUR_SCHRITT) + 20;
    }
}
