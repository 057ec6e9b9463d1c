package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Regeln der Losbude als reine Rechnerei.
 */
public final class LosbudenRegeln {

    private LosbudenRegeln() {}

    /** Der Preis eines Loses. */
    public static final int PREIS = 1;

    public static final int WERTMARKEN_GEWINN = 2;

    /** Ein Wurf reicht von 0 bis {@code WUERFEL - 1}. */
    public static final int WUERFEL = 100;

    /**
     * Die Gewinnstufen mit ihrem Anteil an {@link #WUERFEL}.
     */
    public enum Gewinn {
        /**
         * The shares sum to 100 = WUERFEL and are taken in declaration order. 0–47 is NIETE, 48–75
         * ROSE, 76–88 WERTMARKEN, 89–96 ERDBEERSEKT and 97–99 PLUESCHTEDDY.
         */
        NIETE(48),
        ROSE(28),
        WERTMARKEN(13),
        ERDBEERSEKT(8),
        PLUESCHTEDDY(3);

        private final int anteil;

        Gewinn(int anteil) {
            this.anteil = anteil;
        }

        public int anteil() {
            return anteil;
        }
    }

    /**
     * Übersetzt einen geworfenen Wert in eine Gewinnstufe. Werte außerhalb
     * von 0 bis {@code WUERFEL - 1} werden auf diesen Bereich begrenzt.
     */
    public static Gewinn ziehen(int wurf) {
        int rest = Math.clamp(wurf, 0, WUERFEL - 1);
        for (Gewinn g : Gewinn.values()) {
            if (rest < g.anteil()) return g;
            rest -= g.anteil();
        }
        // Reached only if the shares sum to less than WUERFEL.
        return Gewinn.NIETE;
    }
}
