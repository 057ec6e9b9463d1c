package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Regeln des Boxautomaten: Punkte eines Schlags, die Segmente der
 * Anzeige und die Stufen. Alles hier ist rein, ohne Welt.
 */
public final class BoxRegeln {
    private BoxRegeln() {
    }

    // --- Geld ---------------------------------------------------------------------

    /** Preis eines Versuchs. */
    public static final int PREIS = 1;

    // --- Die Punkte ---------------------------------------------------------------

    /** Höchstpunktzahl. */
    public static final int MAX = 999;

    /** Grundpunkte jedes Schlags. */
    public static final int BASIS = 420;

    public static final int ANLAUF = 150;
    public static final int SPRUNG = 200;
    /** Punkte je Stärkestufe, höchstens fünf Stufen zählen. */
    public static final int STAERKE_JE_STUFE = 120;
    /** Abzug bei Schwäche. */
    public static final int SCHWAECHE = 250;
    public static final int WURF = 241;
    /** Fester Abzug von jedem Ergebnis. */
    public static final int WURF_ABZUG = WURF * 3 / 8;

    /** Ab so vielen Punkten gewinnt der Schlag. */
    public static final int CHAMPION = 850;

    /** So viele Segmente hat die Anzeige. */
    public static final int SEGMENTE = 10;

    public static final int OFFEN_TICKS = 200;

    public static final int ANZEIGE_TICKS = 60;

    /** Die Punkte eines Schlags, begrenzt auf 1 bis {@link #MAX}. */
    public static int punkte(boolean anlauf, boolean sprung, int staerke, boolean schwach, int wurf) {
        // A plain hit gives 420 - 90 = 330. Everything at its maximum gives 420 + 150 + 200 + 600
        // + 240 - 90 = 1520, which is clamped to 999.
        long p = BASIS
                + (anlauf ? ANLAUF : 0)
                + (sprung ? SPRUNG : 0)
                + (long) Math.clamp(staerke, 0, 5) * STAERKE_JE_STUFE
                - (schwach ? SCHWAECHE : 0)
                + Math.clamp(wurf, 0, 240)
                - WURF_ABZUG;
        return Math.clamp(p, 1, MAX);
    }

    /** Segmente, die die Punkte freischalten: je angefangene hundert eins. */
    public static int segmente(int punkte) {
        if (punkte <= 0) {
            return 0;
        }
        // Rounds up: 1 and 100 give one segment, 101 gives two, 999 gives ten.
        return Math.clamp((punkte + 99) / 100, 0, SEGMENTE);
    }

    /** Ob die Punkte für den Gewinn reichen. */
    public static boolean gewinnt(int punkte) {
        return punkte >= CHAMPION;
    }

    /** Der Titel nach Punktzahl. */
    public enum Stufe {
        /**
         * Thresholds must stay in ascending declaration order, because von keeps the last stage
         * reached.
         */
        SCHWAECHLING(0),
        FLIEGENGEWICHT(350),
        MITTELGEWICHT(550),
        SCHWERGEWICHT(700),
        CHAMPION(850);

        private final int ab;

        Stufe(int ab) {
            this.ab = ab;
        }

        public int ab() {
            return ab;
        }

        /** Die höchste Stufe, deren Schwelle erreicht ist. */
        public static Stufe von(int punkte) {
            // Scores below 0 still return SCHWAECHLING.
            Stufe s = SCHWAECHLING;
            for (Stufe t : values()) {
                if (punkte >= t.ab) {
                    s = t;
                }
            }
            return s;
        }
    }
}
