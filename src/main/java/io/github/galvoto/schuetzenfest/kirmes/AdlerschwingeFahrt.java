package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Mathematik der Adlerschwinge.
 *
 * Vier Arme mit je vier Sitzen hängen an einer Achse hoch über dem Boden.
 * Die Gondel schaukelt um diese Achse auf, während sich der Ring der Sitze
 * um die Gondelmitte dreht. Das Rechnen ist von Welt und Entity getrennt;
 * alle Lagen sind relativ zum Entity.
 */
public final class AdlerschwingeFahrt {

    public static final int ARME = 4;

    public static final int JE_ARM = 4;

    public static final int PLAETZE = ARME * JE_ARM;

    /** Eine Fahrt, eine Minute. */
    public static final int FAHRT_TICKS = 20 * 60;

    /** Bogenmaß je Tick: ein voller Umlauf in einer Fahrt. */
    public static final double TEMPO = Math.PI * 2 / FAHRT_TICKS;

    /** Höhe der Drehachse über dem Boden, bezogen auf den Entitystand. */
    public static final double ACHS_HOEHE = 20;

    /** Abstand von der Achse bis zur Gondelmitte. */
    public static final double ARM_LAENGE = 17.5;

    /** Abstand der Sitze von der Gondelmitte. */
    public static final double SITZ_RADIUS = ARM_LAENGE - 14.75;

    /** Abstand zwischen zwei Sitzen eines Arms. */
    public static final double SITZ_ABSTAND = 1;

    /** So weit hängen die Sitze unter der Gondelmitte. */
    public static final double SITZ_UNTER_NABE = 1.25;

    /** Höchster Ausschlag der Schwünge. */
    public static final double MAX_AUSSCHLAG = Math.toRadians(115);

    /** Ticks für einen vollen Schwung hin und zurück. */
    public static final int SCHWUNG_TICKS = 130;

    /** Umdrehungen des Rings während einer Fahrt. */
    public static final int RING_RUNDEN = 6;

    /** Abstand der Ausstiegspunkte von der Mitte. */
    public static final double AUSSTIEG_RADIUS = ARM_LAENGE - 12.5;

    /*
     * Takt der Fahrt als Anteil einer Runde: Einsteigen → Aufschaukeln
     * → voller Schwung → Auspendeln → Aussteigen.
     */
    static final double LOS_AB = 0.06;
    /**
     * At 1200 ticks per run the borders fall at ticks 72, 480, 744 and 1104. They must rise in
     * this order, because abschnitt tests them in turn.
     */
    static final double VOLL_AB = 0.40;
    static final double AUSPENDELN_AB = 0.62;
    static final double STEHT_AB = 0.92;

    /** Anteil der Ringdrehung, der auf An- und Abfahren entfällt. */
    static final double RING_RAMPE = 0.2;

    /** Abschnitte der Fahrt. */
    public enum Abschnitt { EINSTEIGEN, AUFSCHAUKELN, VOLL, AUSPENDELN, AUSSTEIGEN }

    private AdlerschwingeFahrt() {}

    public static double anteil(double winkel) {
        double runde = winkel / (Math.PI * 2);
        // Fraction of a turn in [0, 1); negative angles wrap, e.g. -π/2 gives 0.75.
        return runde - Math.floor(runde);
    }

    public static Abschnitt abschnitt(double winkel) {
        double bruch = anteil(winkel);
        if (bruch < LOS_AB) return Abschnitt.EINSTEIGEN;
        if (bruch < VOLL_AB) return Abschnitt.AUFSCHAUKELN;
        if (bruch < AUSPENDELN_AB) return Abschnitt.VOLL;
        if (bruch < STEHT_AB) return Abschnitt.AUSPENDELN;
        return Abschnitt.AUSSTEIGEN;
    }

    /** Ob die Fahrt gerade am Ein- oder Ausstieg steht. */
    public static boolean unten(double winkel) {
        Abschnitt ab = abschnitt(winkel);
        return ab == Abschnitt.EINSTEIGEN || ab == Abschnitt.AUSSTEIGEN;
    }

    /**
     * Hüllkurve des Ausschlags: steigt beim Aufschaukeln glatt an und fällt
     * beim Auspendeln glatt auf Null.
     */
    public static double hoechsterAusschlag(double winkel) {
        double bruch = anteil(winkel);
        return switch (abschnitt(winkel)) {
            case EINSTEIGEN, AUSSTEIGEN -> 0;
            case AUFSCHAUKELN -> MAX_AUSSCHLAG * glatt((bruch - LOS_AB) / (VOLL_AB - LOS_AB));
            case VOLL -> MAX_AUSSCHLAG;
            case AUSPENDELN -> MAX_AUSSCHLAG
                    * (1 - glatt((bruch - AUSPENDELN_AB) / (STEHT_AB - AUSPENDELN_AB)));
        };
    }

    /** Augenblicklicher Ausschlag der Gondel um die Achse. */
    public static double ausschlag(double winkel) {
        double huelle = hoechsterAusschlag(winkel);
        if (huelle == 0) return 0;
        // Swing time counts from LOS_AB, so the sine starts at 0 as the rocking begins.
        // AUFSCHAUKELN lasts 0.34 × 1200 = 408 ticks, about three swings of 130 ticks.
        double ticks = (anteil(winkel) - LOS_AB) * FAHRT_TICKS;
        return huelle * Math.sin(Math.PI * 2 * ticks / SCHWUNG_TICKS);
    }

    /**
     * Drehung des Rings um die Gondelmitte: {@link #RING_RUNDEN} Runden
     * zwischen Losfahren und Stehen, mit sanftem An- und Abfahren.
     */
    public static double ringDrehung(double winkel) {
        double fortschritt = (anteil(winkel) - LOS_AB) / (STEHT_AB - LOS_AB);
        // Progress is below 0 while boarding and above 1 after STEHT_AB, so weg clamps it to 0 and
        // 1. Six whole turns (12π) put every seat back where it started, so boarding and exit
        // points match.
        return Math.PI * 2 * RING_RUNDEN * weg(fortschritt, RING_RAMPE);
    }

    /**
     * Weg von 0 bis 1, der an beiden Enden gleichmäßig anfährt und bremst
     * und dazwischen mit konstantem Tempo läuft.
     */
    static double weg(double fortschritt, double rampe) {
        if (fortschritt <= 0) return 0;
        if (fortschritt >= 1) return 1;
        double strecke;
        if (fortschritt < rampe) {
            strecke = fortschritt * fortschritt / (2 * rampe);
        } else if (fortschritt > 1 - rampe) {
            strecke = (1 - rampe) - (1 - fortschritt) * (1 - fortschritt) / (2 * rampe);
        } else {
            strecke = fortschritt - rampe / 2;
        }
        // Dividing by 1 - rampe makes the curve end at exactly 1. With rampe 0.2, progress 0.2
        // gives 0.125, 0.5 gives 0.5 and 0.8 gives 0.875. rampe must lie above 0 and at most 0.5.
        return strecke / (1 - rampe);
    }

    private static double glatt(double wert) {
        // Smoothstep: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, flat at both ends, so the envelope
        // meets 0 and MAX_AUSSCHLAG without a kink.
        return wert * wert * (3 - 2 * wert);
    }

    public static int arm(int platz) {
        // floorMod wraps out-of-range numbers first: seat 5 is on arm 1, seat -1 on arm 3.
        return Math.floorMod(platz, PLAETZE) / JE_ARM;
    }

    /** Wohin der Arm im Ring zeigt. */
    public static double armwinkel(int arm) {
        return Math.PI * 2 * Math.floorMod(arm, ARME) / ARME;
    }

    /** Winkel des Arms, zu dem der Platz gehört. */
    public static double grundwinkel(int platz) {
        return armwinkel(arm(platz));
    }

    /** Seitlicher Versatz des Sitzes in seiner Reihe, symmetrisch um den Arm. */
    public static double sitzVersatz(int platz) {
        // With four seats per arm the offsets are -1.5, -0.5, 0.5 and 1.5.
        return (Math.floorMod(platz, JE_ARM) - (JE_ARM - 1) / 2.0) * SITZ_ABSTAND;
    }

    /** Lage des Sitzes relativ zum Entity; schwingt mit der Gondel. */
    public static double[] sitz(int platz, double winkel) {
        double bogen = grundwinkel(platz) + ringDrehung(winkel);
        double versatz = sitzVersatz(platz);
        // The seat hangs 17.5 + 1.25 = 18.75 below the axle, so at rest it sits 1.25 above the
        // entity, on a ring of radius 2.75 turned by bogen.
        return umAchse(
                SITZ_RADIUS * Math.sin(bogen) + versatz * Math.cos(bogen),
                -(ARM_LAENGE + SITZ_UNTER_NABE),
                SITZ_RADIUS * Math.cos(bogen) - versatz * Math.sin(bogen),
                ausschlag(winkel));
    }

    /** Mittelpunkt der Gondel. */
    public static double[] gondelMitte(double winkel) {
        return umAchse(0, -ARM_LAENGE, 0, ausschlag(winkel));
    }

    /**
     * Kippt einen Punkt, gegeben relativ zur Achse, um die x-Achse und hebt
     * ihn auf Achshöhe.
     */
    static double[] umAchse(double x, double y, double z, double ausschlag) {
        double cos = Math.cos(ausschlag);
        double sin = Math.sin(ausschlag);
        // Rotates about the x axis by ausschlag, then lifts by ACHS_HOEHE; x never changes. At
        // ausschlag 0 the gondola centre (0, -17.5, 0) lands at y 2.5. At 90° it lands at y 20, z
        // 17.5.
        return new double[]{x, ACHS_HOEHE + y * cos + z * sin, -y * sin + z * cos};
    }

    /** Ausstiegspunkt am Boden, relativ zur Mitte. */
    public static double[] ausstieg(int platz, double winkel) {
        double bogen = grundwinkel(platz) + ringDrehung(winkel);
        double versatz = sitzVersatz(platz);
        // Same turn as the seat, but on the ground at radius 5, outside the seat ring of 2.75.
        return new double[]{
                AUSSTIEG_RADIUS * Math.sin(bogen) + versatz * Math.cos(bogen),
                0,
                AUSSTIEG_RADIUS * Math.cos(bogen) - versatz * Math.sin(bogen)};
    }

    /** Um wie viele Grad sich der Blick eines Fahrgasts mit dem Ring mitdreht. */
    public static float blickDrehung(double vorher, double nachher) {
        double differenz = ringDrehung(nachher) - ringDrehung(vorher);
        // IEEEremainder folds the step into [-π, π]. When the run wraps and ringDrehung drops from
        // 12π to 0, the step becomes 0 instead of a full-circle jump.
        differenz = Math.IEEEremainder(differenz, Math.PI * 2);
        return (float) -Math.toDegrees(differenz);
    }
}
