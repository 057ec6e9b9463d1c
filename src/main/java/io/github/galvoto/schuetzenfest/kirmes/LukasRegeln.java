package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Rechenregeln des Lukas: aus der Ausholdauer in Ticks und einem Wurf
 * wird eine Kraft von 0 bis 100, daraus die Höhe auf der Skala.
 */
public final class LukasRegeln {

    private LukasRegeln() {}

    /** Preis je Schlag */
    public static final int PREIS = 1;

    /** Ausholdauer, bei der die volle Kraft erreicht wird */
    public static final int IDEAL_TICKS = 20;
    /** Kürzeres Ausholen ergibt keine Kraft */
    public static final int MIN_TICKS = 5;
    /** Kraftverlust je Tick Abweichung vom Ideal */
    public static final int ABFALL_JE_TICK = 5;

    /** Anzahl möglicher Wurfwerte (0 bis WURF - 1) */
    public static final int WURF = 16;
    /** Abzug von der Ausholkraft, bevor der Wurf dazukommt */
    public static final int ABZUG = 10;
    /** Höchste Kraft */
    public static final int MAX_KRAFT = 100;

    /**
     * Kraft aus dem Ausholen allein: voll beim Ideal, je Tick Abweichung
     * weniger, unter MIN_TICKS nichts.
     */
    public static int ausholen(int ticks) {
        if (ticks < MIN_TICKS) return 0;
        // The long arithmetic keeps very large tick counts from overflowing before the clamp. For
        // example, 20 ticks give 100, 14 or 26 give 70, 5 give 25, and 40 give 0.
        return Math.clamp(100L - Math.abs(ticks - IDEAL_TICKS) * (long) ABFALL_JE_TICK, 0, MAX_KRAFT);
    }

    /**
     * Endgültige Kraft: Ausholkraft minus Abzug plus Wurf, begrenzt auf
     * 1 bis MAX_KRAFT; ohne Ausholkraft bleibt es bei 0.
     */
    public static int kraft(int ticks, int wurf) {
        int basis = ausholen(ticks);
        if (basis == 0) return 0;
        // The throw is clamped to 0 to 15, so an ideal swing gives 90 to 105 before the limit.
        // Full power needs a throw of 10 or more. The lower bound of 1 makes any swing with some
        // strength count as a hit.
        return Math.clamp((long) (basis - ABZUG) + Math.clamp(wurf, 0, WURF - 1), 1, MAX_KRAFT);
    }

    /**
     * Höhe auf einer Skala der gegebenen Länge; ganz oben nur bei voller Kraft.
     */
    public static int hoehe(int kraft, int skala) {
        if (skala <= 0 || kraft <= 0) return 0;
        if (kraft >= MAX_KRAFT) return skala;
        // Below full power the result stays under the top block. With a scale of 5, kraft 99 gives
        // min(4, 4) = 4 and kraft 50 gives 2.
        return Math.min(skala - 1, kraft * skala / 100);
    }

    /** Die Glocke läutet nur bei voller Kraft. */
    public static boolean glocke(int kraft) {
        return kraft >= MAX_KRAFT;
    }

    /**
     * Bewertungsstufen nach der Kraft; jede Stufe gilt ab ihrem Wert.
     */
    public enum Stufe {
        SCHWAECHLING(0),
        BUERSCHCHEN(30),
        KRAFTPROTZ(60),
        FAST(85),
        LUKAS(100);

        private final int ab;
        Stufe(int ab) { this.ab = ab; }
        public int ab() { return ab; }
        public static Stufe von(int kraft) {
            Stufe s = SCHWAECHLING;
            // The constants are declared in rising order, so the last threshold reached wins. A
            // negative kraft still yields SCHWAECHLING.
            for (Stufe t : values()) if (kraft >= t.ab) s = t;
            return s;
        }
    }

    /**
     * Anzeigebalken der Ausholkraft mit der gegebenen Länge.
     */
    public static String balken(int ticks, int laenge) {
        // A length of 10 at power 70 gives 7 filled and 3 empty marks.
        int voll = ausholen(ticks) * laenge / 100;
        return "▮".repeat(voll) + "▯".repeat(laenge - voll);
    }
}
