package io.github.galvoto.schuetzenfest.kirmes;

/** Regeln des <strong>Entenangelns</strong> – Wartezeit, Zeitfenster und Gewinne. */
public final class EntenangelnRegeln {

    public static final int PREIS = 1;

    public static final int WARTEN_MIN = 30;
    public static final int WARTEN_ZUFALL = 50;
    /** Ticks nach dem Biss, in denen der Fang gelingt. */
    public static final int FENSTER_TICKS = 30;
    public static final int NUMMERN = 60;
    /** Reichweite in Blöcken. */
    public static final double REICHWEITE = 6.0;

    public enum Klasse { KLEIN, MITTEL, HAUPT }

    /** Die Gewinne mit ihrer Klasse. */
    public enum Gewinn {
        QUIETSCHEENTE(Klasse.KLEIN),
        KIRMESROSE(Klasse.KLEIN),
        ZUCKERWATTE(Klasse.KLEIN),
        PLUESCHENTE(Klasse.MITTEL),
        PLUESCHHASE(Klasse.MITTEL),
        PLUESCHKATZE(Klasse.MITTEL),
        PLUESCHTEDDY(Klasse.HAUPT);

        private final Klasse klasse;

        Gewinn(Klasse klasse) {
            this.klasse = klasse;
        }

        public Klasse klasse() {
            return klasse;
        }
    }

    private EntenangelnRegeln() {}

    /** Wartezeit aus einem Zufallswurf, der auf {@code 0..WARTEN_ZUFALL-1} begrenzt wird. */
    public static int wartezeit(int wurf) {
        // This gives a wait of 30 to 79 ticks. Rolls outside the range are clamped, not rejected.
        return WARTEN_MIN + Math.clamp(wurf, 0, WARTEN_ZUFALL - 1);
    }

    /** Lage des Anhiebs zum Biss. */
    public enum Lage { ZU_FRUEH, AM_HAKEN, ZU_SPAET }

    public static Lage lage(long jetzt, long biss) {
        if (jetzt < biss) return Lage.ZU_FRUEH;
        // The window is inclusive: biss + 30 still catches, so 31 ticks count.
        return jetzt <= biss + FENSTER_TICKS ? Lage.AM_HAKEN : Lage.ZU_SPAET;
    }

    public static Klasse klasse(int nummer) {
        // The 20 test must come first, since every multiple of 20 is also a multiple of 5. 0
        // counts as HAUPT.
        return nummer % 20 == 0 ? Klasse.HAUPT : nummer % 5 == 0 ? Klasse.MITTEL : Klasse.KLEIN;
    }

    /** Der Gewinn zu einer Nummer: jede 20. der Hauptpreis, jede 5. Plüsch, sonst Kleinkram. */
    public static Gewinn gewinn(int nummer) {
        // 0 and negative numbers become 1 (quietscheente); anything above 60 becomes 60 (main
        // prize). Of 1–60, exactly 20, 40 and 60 win the teddy.
        int n = Math.clamp(nummer, 1, NUMMERN);
        return switch (klasse(n)) {
            case KLEIN -> switch (n % 3) {
                case 0 -> Gewinn.KIRMESROSE;
                case 1 -> Gewinn.QUIETSCHEENTE;
                default -> Gewinn.ZUCKERWATTE;
            };
            // For example, 5 gives the hare, 10 the cat and 15 the duck.
            case MITTEL -> switch ((n / 5) % 3) {
                case 0 -> Gewinn.PLUESCHENTE;
                case 1 -> Gewinn.PLUESCHHASE;
                default -> Gewinn.PLUESCHKATZE;
            };
            case HAUPT -> Gewinn.PLUESCHTEDDY;
        };
    }
}
