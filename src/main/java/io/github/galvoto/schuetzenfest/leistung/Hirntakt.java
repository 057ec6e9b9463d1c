package io.github.galvoto.schuetzenfest.leistung;

/**
 * Entfernungsabhängige Hirntakte der Bewohner.
 *
 * <p>Bewohner in der Nähe eines Spielers denken jeden Tick, fernere nur noch jeden 2., 4. oder 8.
 * Tick.</p>
 */
public final class Hirntakt {

    private Hirntakt() { }

    // Schwellen in Blöcken; verglichen wird mit ihrem Quadrat
    static final double NAH = 16;
    static final double MITTEL = 48;
    static final double WEIT = 96;

    /** Takt 20 für Bewohner, die mitfahren. */
    static final int MITFAHRT = 20;

    /** Takt für eine Entfernung zum nächsten Spieler (1 je näher, 8 je ferner). */
    public static int takt(double abstandQuadrat) {
        // Squared thresholds avoid a square root. A player 20 blocks away gives 400, which is over
        // 256 and at most 2304, so the rate is 2.
        if (abstandQuadrat <= NAH * NAH) return 1;
        if (abstandQuadrat <= MITTEL * MITTEL) return 2;
        if (abstandQuadrat <= WEIT * WEIT) return 4;
        return 8;
    }

    /**
     * Denkt der Bewohner in diesem Tick? Versetzte Phasen über die Id:
     * viele Dörfler streuen über ihre Takte statt gleichzeitig zu feuern.
     */
    public static boolean denktJetzt(long spielzeit, int id, double abstandQuadrat) {
        return denktJetzt(spielzeit, id, abstandQuadrat, false);
    }

    /**
     * Wie oben; wer mitfährt, denkt unabhängig von der Entfernung im Takt {@link #MITFAHRT}.
     */
    public static boolean denktJetzt(long spielzeit, int id, double abstandQuadrat, boolean faehrtMit) {
        int takt = faehrtMit ? MITFAHRT : takt(abstandQuadrat);
        // floorMod stays non-negative even when spielzeit + id is negative. With rate 4, id 6 and
        // spielzeit 2, the sum 8 mod 4 is 0, so the resident thinks this tick.
        return takt == 1 || Math.floorMod(spielzeit + id, takt) == 0;
    }
}
