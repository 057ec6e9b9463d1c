package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Bewegung des Wischers: wo Arm, Bank und Sitze zu jedem Zeitpunkt
 * des Umlaufs stehen.
 *
 * Der Umlauf wird als Winkel übergeben; eine Volldrehung (2π) ist ein Umlauf.
 *
 * Ein Umlauf, 60 Sekunden, fünf Abschnitte:
 *
 * <pre>
 *   EINSTEIGEN  Bank steht unten, alle steigen ein
 *   VORWAERTS   dreht RUNDEN Runden vorwärts, mit Anfahren und Bremsen
 *   WENDEN      wischt hin und her
 *   RUECKWAERTS dreht die Runden wieder zurück, mit Anfahren und Bremsen
 *   AUSSTEIGEN  Bank steht unten, alle steigen aus
 * </pre>
 */
public final class WolkenwischerFahrt {

    /** Sitze auf der Bank. */
    public static final int PLAETZE = 16;

    /** Abstand zwischen zwei Sitzen. */
    public static final double SITZ_ABSTAND = 0.8;

    // --- Umlauf --------------------------------------------------------------

    /** Ticks: 60 Sekunden. */
    public static final int FAHRT_TICKS = 1200;
    /** Winkel pro Tick: ein Umlauf (2π) in {@link #FAHRT_TICKS} Ticks. */
    public static final double TEMPO = 0.005235987755982988;

    // --- Geometrie (Blöcke) --------------------------------------------------

    /** Lage der Achse: Höhe und Tiefe. */
    public static final double ACHS_HOEHE = 5.8;
    public static final double ACHS_Z = -2.5;
    /** Tiefe der Bank. */
    public static final double BANK_Z = 0.0;
    public static final double ARM_X = 5.0;
    public static final double ARM_LAENGE = 3.5;
    /** Höhe des Podests. */
    public static final double PODEST_HOEHE = 2.0;
    /** Wie weit die Sitze über der Bank liegen. */
    public static final double SITZ_UEBER_BANK = 0.6;
    /** Wo man nach dem Aussteigen steht. */
    public static final double AUSSTIEG_Z = 2.5;

    // --- Phasen ----------------------------------------------------------------

    /** Anteil des Umlaufs, ab dem es vorwärts losgeht. */
    static final double LOS_AB = 0.06;
    /** Ab hier wird gewendet. */
    static final double WENDEN_AB = 0.36;
    /** Ab hier geht es rückwärts. */
    static final double RUECKWAERTS_AB = 0.62;
    /** Ab hier steht die Bank wieder unten. */
    static final double STEHT_AB = 0.92;

    // --- Wenden und Anfahren ---------------------------------------------------

    /** Ticks zum Anfahren, und ebenso viele zum Bremsen. */
    static final int RAMPE_TICKS = 80;
    /** Ticks einer Fahrt in eine Richtung. */
    static final double DREH_TICKS = 360.0;
    /** Winkel pro Tick bei voller Fahrt: {@link #RUNDEN} Runden in {@code DREH_TICKS - RAMPE_TICKS} Ticks. */
    public static final double DREHZAHL = 0.08975979010256552;

    /** Größter Ausschlag beim Wischen. */
    public static final double WISCH_AUSSCHLAG = Math.toRadians(150);
    /** Ein Hin-und-her beim Wischen dauert so viele Ticks. */
    static final double WISCH_TICKS = 104.0;

    private WolkenwischerFahrt() {
    }

    /** Die Phasen des Umlaufs, in Reihenfolge. */
    public enum Abschnitt { EINSTEIGEN, VORWAERTS, WENDEN, RUECKWAERTS, AUSSTEIGEN }

    /** Wo im Umlauf {@code alter} liegt, als Bruch von 0 bis 1. */
    public static double anteil(double alter) {
        // Floor keeps the fraction in [0, 1) for negative angles too. For example, alter = −0.1·2π
        // gives 0.9.
        double a = alter / (2.0 * Math.PI);
        return a - Math.floor(a);
    }

    /**
     * In ticks of the 1200-tick cycle the phases start at 72, 432, 744 and 1104. Forward and
     * backward each last 360 ticks (DREH_TICKS). Wiping lasts 312 ticks, three WISCH_TICKS.
     */
    public static Abschnitt abschnitt(double alter) {
        double a = anteil(alter);
        if (a < LOS_AB) {
            return Abschnitt.EINSTEIGEN;
        }
        if (a < WENDEN_AB) {
            return Abschnitt.VORWAERTS;
        }
        if (a < RUECKWAERTS_AB) {
            return Abschnitt.WENDEN;
        }
        if (a < STEHT_AB) {
            return Abschnitt.RUECKWAERTS;
        }
        return Abschnitt.AUSSTEIGEN;
    }

    /** Steht die Bank unten? Dann steigt man ein und aus. */
    public static boolean unten(double alter) {
        Abschnitt a = abschnitt(alter);
        return a == Abschnitt.EINSTEIGEN || a == Abschnitt.AUSSTEIGEN;
    }

    // --- Drehung ---------------------------------------------------------------

    /**
     * Wie weit der Arm nach {@code s} Ticks Fahrt gedreht ist: Anfahren über
     * {@link #RAMPE_TICKS} Ticks, volle Fahrt, und Bremsen über die gleiche Zeit.
     */
    static double gedreht(double s) {
        if (s <= 0) {
            return 0.0;
        }
        double r = RAMPE_TICKS;
        // The ramp ends at full speed and covers DREHZAHL·r/2, so the branches meet: at s = 80
        // both give DREHZAHL·40, and at s = 280 both give DREHZAHL·240.
        if (s < r) {
            return DREHZAHL * r * anfahren(s / r);
        }
        if (s <= DREH_TICKS - r) {
            return DREHZAHL * (r / 2.0 + s - r);
        }
        if (s < DREH_TICKS) {
            return DREHZAHL * (DREH_TICKS - r - r * anfahren((DREH_TICKS - s) / r));
        }
        // After DREH_TICKS the total is DREHZAHL·280 = 8π, exactly RUNDEN full turns, so the arm
        // points down again.
        return DREHZAHL * (DREH_TICKS - r);
    }

    /**
     * Weg beim Anfahren aus dem Stand, {@code t³ − t⁴/2}: bei 0 ohne Ruck,
     * bei 1 mit Tempo 1.
     */
    private static double anfahren(double t) {
        return t * t * t - t * t * t * t / 2.0;
    }

    /**
     * Das Hin-und-her beim Wenden: drei Schwünge von {@link #WISCH_TICKS},
     * mit einer {@code sin²}-Hülle ein- und ausgeblendet.
     */
    static double wischen(double t) {
        // The envelope spans 312 ticks, the whole WENDEN phase. The swing is therefore zero at
        // both ends and meets the forward and backward turns without a jump.
        double half = 3.0 * WISCH_TICKS;
        double env = Math.sin(Math.PI * t / half);
        return WISCH_AUSSCHLAG * env * env * Math.sin(2.0 * Math.PI * t / WISCH_TICKS);
    }

    // --- Schwung ---------------------------------------------------------------

    /**
     * Wie viel Schwung die Fahrt gerade hat, von 0 bis 1: steigt beim Anfahren,
     * fällt beim Bremsen, und ist beim Ein- und Aussteigen und beim Wenden null.
     */
    public static double schwung(double alter) {
        double a = anteil(alter);
        double s;
        switch (abschnitt(alter)) {
            // s counts ticks into the phase. For example, 40 ticks in gives min(40, 320)/80 = 0.5,
            // and glatt(0.5) = 0.5.
            case VORWAERTS -> s = (a - LOS_AB) * FAHRT_TICKS;
            case RUECKWAERTS -> s = (a - RUECKWAERTS_AB) * FAHRT_TICKS;
            default -> {
                return 0.0;
            }
        }
        if (s < 0) {
            return 0.0;
        }
        double rest = DREH_TICKS - s;
        return glatt(Math.min(1.0, Math.min(s, rest) / RAMPE_TICKS));
    }

    /**
     * Wie stark es die Fahrgäste gerade aus dem Sitz hebt, von 0 bis 1:
     * der Schwung im Quadrat, nur in der oberen Hälfte des Kreises und mit
     * {@code sin⁶} zum Scheitel hin gebündelt.
     */
    public static double huepfen(double alter) {
        // This is positive only while the arm points above the axis.
        double vertikal = Math.sin(armWinkel(alter));
        if (vertikal <= 0) {
            return 0.0;
        }
        double s = schwung(alter);
        return s * s * Math.pow(vertikal, 6);
    }

    // --- Lage ------------------------------------------------------------------

    /** Armwinkel beim Einsteigen und beim Aussteigen: senkrecht nach unten. */
    public static final double UNTEN = -Math.PI / 2.0;
    /** Volle Runden in jede Richtung. */
    public static final int RUNDEN = 4;

    /** Wo der Arm steht, als Winkel um die Achse. */
    public static double armWinkel(double alter) {
        double a = anteil(alter);
        // runde is always 8π. WENDEN swings about this end position, and RUECKWAERTS counts back
        // down from it to UNTEN. The angle is never reduced to one turn; here it only feeds sin
        // and cos.
        double runde = gedreht(DREH_TICKS);
        return switch (abschnitt(alter)) {
            case EINSTEIGEN, AUSSTEIGEN -> UNTEN;
            case VORWAERTS -> UNTEN + gedreht((a - LOS_AB) * FAHRT_TICKS);
            case WENDEN -> UNTEN + runde
                    + wischen((a - WENDEN_AB) * FAHRT_TICKS);
            case RUECKWAERTS -> UNTEN + runde
                    - gedreht((a - RUECKWAERTS_AB) * FAHRT_TICKS);
        };
    }

    /** Glatt bei 0 und 1, damit die Rampen nirgends knicken. */
    private static double glatt(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    // --- Bank und Sitze --------------------------------------------------------

    /** Mitte der Bank: am Ende des Arms, um die Achse geschwenkt. */
    public static double[] bank(double alter) {
        double w = armWinkel(alter);
        // The result is {x, y, z} in blocks. At UNTEN, x ≈ 0 and the bank stands at 5.8 − 3.5 =
        // 2.3, with the seats at 2.9.
        return new double[]{ARM_LAENGE * Math.cos(w), ACHS_HOEHE + ARM_LAENGE * Math.sin(w), BANK_Z};
    }

    /** Wo auf der Bank der Sitz {@code platz} liegt, von der Mitte aus. */
    public static double sitzX(int platz) {
        // floorMod wraps any number into 0..15, so −1 is seat 15. Seats are centred: seat 0 is at
        // −6.0 and seat 15 at +6.0.
        return (Math.floorMod(platz, PLAETZE) - (PLAETZE - 1) / 2.0) * SITZ_ABSTAND;
    }

    /** Position des Sitzes. */
    public static double[] sitz(int platz, double alter) {
        double[] p = bank(alter);
        return new double[]{sitzX(platz) + p[0], p[1] + SITZ_UEBER_BANK, p[2]};
    }

    /** Wo man nach dem Aussteigen vom Sitz {@code platz} steht. */
    public static double[] ausstieg(int platz, double alter) {
        return new double[]{sitzX(platz), 0.0, AUSSTIEG_Z};
    }
}
