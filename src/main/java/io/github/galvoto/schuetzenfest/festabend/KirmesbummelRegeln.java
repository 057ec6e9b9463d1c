package io.github.galvoto.schuetzenfest.festabend;

import java.util.UUID;

/**
 * Wer gerade auf der Kirmes bummelt: je Dorfbewohner und Zeitabschnitt ein
 * stabiler Wurf aus der UUID, ohne gespeicherten Zustand.
 */
public final class KirmesbummelRegeln {
    private KirmesbummelRegeln() {}

    /** Anteil der Dorfbewohner, die in einem Abschnitt auf der Kirmes sind. */
    public static final double KIRMES_ANTEIL = 0.4;

    /** Laenge eines Abschnitts in Ticks. */
    public static final long ABSCHNITT = 2 * 20 * 60 * 2;

    /** Ist der Dorfbewohner mit dieser UUID im Abschnitt von tick auf der Kirmes? */
    public static boolean aufDerKirmes(UUID id, long tick) {
        return aufDerKirmes(id, tick, KIRMES_ANTEIL);
    }

    /** Wie oben, mit waehlbarem Anteil. */
    static boolean aufDerKirmes(UUID id, long tick, double anteil) {
        // At anteil <= 0 nobody is at the fair. At anteil >= 1 everyone is, since zahl is always
        // below 1.
        if (anteil <= 0) return false;
        // jedes Wesen bekommt einen eigenen Versatz, damit nicht alle zugleich wechseln
        long wesen = mischen(id.getMostSignificantBits() ^ Long.rotateLeft(id.getLeastSignificantBits(), 17));
        // phase lies in [0, ABSCHNITT). floorMod and floorDiv keep it correct for negative hashes
        // and ticks.
        long phase = Math.floorMod(wesen, ABSCHNITT);
        long abschnitt = Math.floorDiv(tick + phase, ABSCHNITT);
        long wuerfel = mischen(wesen + abschnitt * 0x9E3779B97F4A7C15L);
        // The top 53 bits scaled by 2^-53 give a double in [0, 1).
        double zahl = (wuerfel >>> 11) * 0x1.0p-53;             // gleichverteilt in [0, 1)
        return zahl < anteil;
    }

    /**
     * Fixed bit mix: the same input always yields the same output. This makes the roll repeatable
     * across restarts.
     */
    private static long mischen(long x) {
        x += 0x9E3779B97F4A7C15L;
        x ^= x >>> 30; x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 27; x *= 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }
}
