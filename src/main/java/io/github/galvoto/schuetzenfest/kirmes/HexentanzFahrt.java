package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Fahrt des Hexentanz — reine Mathematik, kein Bild.
 *
 * <h3>Eine Fahrt</h3>
 * Eine Fahrt ist eine volle Runde des Bezugswinkels und gliedert sich in Abschnitte:
 * <ul>
 *   <li>Einsteigen: alles steht still.</li>
 *   <li>Vorwärts: die Arme heben sich, der Teller dreht {@value #RUNDEN} Runden, die Gondeln schlagen {@value #UEBERSCHLAEGE} Mal über.</li>
 *   <li>Wenden: kurzer Halt in gedrehter Stellung.</li>
 *   <li>Rückwärts: dieselbe Bewegung zurück.</li>
 *   <li>Aussteigen: die Arme senken sich, alles steht still.</li>
 * </ul>
 * Teller und Überschlag fahren weich an und bremsen weich ab.
 */
public final class HexentanzFahrt {

    private HexentanzFahrt() {}

    // ── Geometrie und Zählwerk ─────────────────

    /** Acht Arme, je zwei Gondeln, je zwei Plätze — 32 Sitze. */
    public static final int ARME = 8, GONDELN_JE_ARM = 2, PLAETZE_JE_GONDEL = 2;
    /**
     * 8 × 2 = 16 gondolas, and 16 × 2 = 32 seats.
     */
    public static final int GONDELN = ARME * GONDELN_JE_ARM;
    public static final int PLAETZE = GONDELN * PLAETZE_JE_GONDEL;

    /** Höhe des Podests und Radius der Plattform. */
    public static final double PODEST = 1.0, PLATTFORM_R = 10;
    /** Höhe des Armgelenks, sein Abstand von der Drehachse und die Armlänge. */
    public static final double GELENK_HOEHE = 3, GELENK_RADIUS = 1.5, ARM = 6.0;
    /** Seitlicher Abstand der Gondeln vom Arm, Sitzhöhe darüber und Abstand der Sitze von der Gondelmitte. */
    public static final double TRAEGER = 1.1, SITZ_UEBER = 0.35, SITZ_ABSTAND = 0.38;
    /** Wie weit eine Gondel reicht. */
    public static final double GONDEL_REICHWEITE = 1.85;
    /**
     * Arm tilt is −12° when lowered and 26° (±WELLE) when fully raised.
     */
    public static final double NEIGUNG_STAND = Math.toRadians(-12), NEIGUNG_OBEN = Math.toRadians(26);
    /** Wie stark die Neigung eines gehobenen Arms mit seiner Richtung schwankt. */
    public static final double WELLE = Math.toRadians(9);

    /**
     * 1200 ticks, 60 s at 20 ticks per second. At TEMPO rad per tick, one round of the reference
     * angle is exactly one ride.
     */
    public static final int FAHRT_TICKS = 20 * 60;
    public static final double TEMPO = 2 * Math.PI / FAHRT_TICKS;

    // Grenzen der Abschnitte als Anteil einer Runde.
    static final double LOS_AB = 0.05, WENDEN_AB = 0.47, RUECKWAERTS_AB = 0.53, STEHT_AB = 0.95;
    // Über diesen Anteil einer Runde heben bzw. senken sich die Arme am Rand der Ruhestellung.
    static final double HEBEN = 0.08;

    // ── Ablauf ─────────────────

    /** Tellerrunden und Überschläge je Fahrtrichtung. */
    public static final int RUNDEN = 4, UEBERSCHLAEGE = 3;
    /** Dauer der Rampen, der Tellerdrehung sowie Beginn und Dauer des Überschlags, in Ticks. */
    static final double RAMPE_TICKS = 80, DREH_TICKS = 7 * 72;
    /**
     * 106 + 292 = 398, which leaves 106 ticks before the end of the 504-tick direction, so the
     * flip sits centred within it.
     */
    static final double KIPP_START = 106, KIPP_TICKS = 292;
    /** Drehzahlen in voller Fahrt, so dass mit den Rampen genau {@value #RUNDEN} Runden bzw. {@value #UEBERSCHLAEGE} Überschläge herauskommen. */
    public static final double DREHZAHL = 0.05927533308659987, KIPPZAHL = 0.0889129996298998;

    /** Abstand von der Mitte, in dem Aussteiger abgesetzt werden. */
    public static final double AUSSTIEG_RADIUS = 9.2;

    /** Die Fahrt gliedert sich so — {@link #abschnitt} meldet, wo wir stehen. */
    public enum Abschnitt { EINSTEIGEN, VORWAERTS, WENDEN, RUECKWAERTS, AUSSTEIGEN }

    /** Wie weit {@code winkel} in der laufenden Runde ist (0…1). */
    public static double anteil(double winkel) {
        double a = winkel / (2 * Math.PI);
        // The floor keeps the result in [0, 1) for negative angles as well: −0.25 rounds → 0.75.
        return a - Math.floor(a);
    }

    public static Abschnitt abschnitt(double winkel) {
        double a = anteil(winkel);
        // Over 1200 ticks the sections last: boarding 60, forward 504, turning 72, backward 504,
        // exit 60. Forward and backward each equal DREH_TICKS.
        if (a < LOS_AB) return Abschnitt.EINSTEIGEN;
        if (a < WENDEN_AB) return Abschnitt.VORWAERTS;
        if (a < RUECKWAERTS_AB) return Abschnitt.WENDEN;
        if (a < STEHT_AB) return Abschnitt.RUECKWAERTS;
        return Abschnitt.AUSSTEIGEN;
    }

    /** Die Fahrt steht still — beim Ein- und Aussteigen. */
    public static boolean ruht(double winkel) {
        Abschnitt a = abschnitt(winkel);
        return a == Abschnitt.EINSTEIGEN || a == Abschnitt.AUSSTEIGEN;
    }

    /** Wie weit nach {@code t} Ticks gedreht ist, bei weichem Anfahren und Bremsen über {@code dauer} Ticks. */
    static double gedreht(double t, double drehzahl, double dauer) {
        // Requires dauer ≥ 2 × RAMPE_TICKS so the ramps don't overlap. The pieces join
        // continuously, and the total is drehzahl × (dauer − r).
        double r = RAMPE_TICKS;
        if (t <= 0) return 0;
        if (t < r) return drehzahl * r * anfahren(t / r);
        // Each ramp covers half the distance at full speed, drehzahl × r / 2, which is why r / 2
        // is added here.
        if (t <= dauer - r) return drehzahl * (r / 2 + t - r);
        if (t < dauer) return drehzahl * (dauer - r - r * anfahren((dauer - t) / r));
        return drehzahl * (dauer - r);
    }

    /**
     * Goes from 0 to 0.5 on 0…1. Its slope, 3x² − 2x³, goes from 0 to 1, so speed reaches drehzahl
     * without a jerk.
     */
    private static double anfahren(double x) { return x * x * x - x * x * x * x / 2; }

    private static double glatt(double t) {
        // Clamped to 0…1 first, so callers may pass any value.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /** Ticks seit Beginn der Fahrtrichtung und die Richtung (1 vorwärts, −1 rückwärts); {@code null} im Stillstand und beim Wenden. */
    private static double[] richtung(double winkel) {
        double a = anteil(winkel);
        return switch (abschnitt(winkel)) {
            case VORWAERTS -> new double[] { (a - LOS_AB) * FAHRT_TICKS, 1 };
            case RUECKWAERTS -> new double[] { (a - RUECKWAERTS_AB) * FAHRT_TICKS, -1 };
            default -> null;
        };
    }

    // ── Die Rampen des Tellers ───────────────────────────────────────────────────────────────

    public static double teller(double winkel) {
        // 0.0592753… × (504 − 80) = 8π, exactly four teller rounds.
        double voll = gedreht(DREH_TICKS, DREHZAHL, DREH_TICKS);
        return switch (abschnitt(winkel)) {
            case EINSTEIGEN, AUSSTEIGEN -> 0;
            case WENDEN -> voll;
            // richtung() is never null here because the section is forward or backward. Backward
            // counts down from full, so the teller is back at 0 when the exit section begins.
            case VORWAERTS -> gedreht(richtung(winkel)[0], DREHZAHL, DREH_TICKS);
            case RUECKWAERTS -> voll - gedreht(richtung(winkel)[0], DREHZAHL, DREH_TICKS);
        };
    }

    /** Wie weit die Gondeln überschlagen sind. */
    public static double ueberschlag(double winkel) {
        // 0.0889130… × (292 − 80) = 6π, exactly three flips.
        double voll = gedreht(KIPP_TICKS, KIPPZAHL, KIPP_TICKS);
        double[] r = richtung(winkel);
        if (r == null) return abschnitt(winkel) == Abschnitt.WENDEN ? voll : 0;
        // Der Überschlag setzt erst KIPP_START Ticks nach Beginn der Fahrtrichtung ein.
        double k = gedreht(r[0] - KIPP_START, KIPPZAHL, KIPP_TICKS);
        return r[1] > 0 ? k : voll - k;
    }

    /** Wie weit die Arme gehoben sind (0…1), mit weichem Übergang an den Rändern der Ruhestellung. */
    public static double hub(double winkel) {
        double a = anteil(winkel);
        if (a < LOS_AB || a >= STEHT_AB) return 0;
        // HEBEN = 0.08 rounds = 96 ticks. Lifting completes at 0.13 and lowering starts at 0.87,
        // and the product is 0 at both section edges.
        return glatt((a - LOS_AB) / HEBEN) * glatt((STEHT_AB - a) / HEBEN);
    }

    public static double schwung(double winkel) {
        double[] r = richtung(winkel);
        if (r == null) return 0;
        // 0 at the start and end of each direction and 1 in between, ramping over RAMPE_TICKS at
        // each end. This relies on each direction lasting DREH_TICKS.
        return glatt(Math.min(1, Math.min(r[0], DREH_TICKS - r[0]) / RAMPE_TICKS));
    }

    /** Richtung des Arms {@code arm}, mit dem Teller gedreht. */
    public static double armRichtung(int arm, double teller) {
        return teller + FahrgeschaeftGeometrie.grundwinkel(arm, ARME);
    }

    /** Neigung eines Arms gegen die Waagerechte. */
    public static double neigung(int arm, double winkel) {
        double h = hub(winkel);
        double richtung = armRichtung(arm, teller(winkel));
        // With h = 0 the tilt is NEIGUNG_STAND whatever the direction, and the wave only takes
        // effect as the arm rises.
        return NEIGUNG_STAND + h * (NEIGUNG_OBEN - NEIGUNG_STAND + WELLE * Math.cos(richtung));
    }

    // ── Die Sitze ───────────────────────────────────────────────────────────────────────

    public static int arm(int platz) { return platz / (GONDELN_JE_ARM * PLAETZE_JE_GONDEL); }
    /**
     * platz = arm × 4 + seite × 2 + seat, for example platz 13 → arm 3, seite 0, seat 1.
     */
    public static int seite(int platz) { return (platz / PLAETZE_JE_GONDEL) % GONDELN_JE_ARM; }

    /** Ein Punkt am Arm in Armkoordinaten: {@code querab} zur Seite, {@code hoch} über dem Arm, {@code weiter} längs des Arms über das Armende hinaus. */
    public static double[] amTraeger(int arm, double winkel, double querab, double hoch, double weiter) {
        double a = armRichtung(arm, teller(winkel));
        double n = neigung(arm, winkel);
        double phi = ueberschlag(winkel);
        double sa = Math.sin(a), ca = Math.cos(a);
        double sn = Math.sin(n), cn = Math.cos(n);
        // Längs-, Quer- und Hochrichtung des Arms.
        double[] r = { cn * sa, sn, cn * ca };
        // r, t and u are mutually orthogonal unit vectors: the arm axis, horizontal sideways, and
        // up relative to the arm.
        double[] t = { ca, 0, -sa };
        double[] u = { -sn * sa, cn, -sn * ca };
        // Der Überschlag dreht um die Längsachse des Arms.
        double ct = Math.cos(phi), st = Math.sin(phi);
        // Rotates the (querab, hoch) offset by the flip angle within the t-u plane.
        double qt = querab * ct - hoch * st, qu = querab * st + hoch * ct;
        double laenge = ARM + weiter;
        double[] p = new double[3];
        for (int i = 0; i < 3; i++) {
            p[i] = laenge * r[i] + qt * t[i] + qu * u[i];
        }
        // Vom Gelenk aus gerechnet.
        p[0] += GELENK_RADIUS * sa;
        p[1] += GELENK_HOEHE;
        p[2] += GELENK_RADIUS * ca;
        return p;
    }

    /** Wo die Gondel {@code gondel} (0…{@value #GONDELN} − 1) hängt, auf halbem Weg zwischen ihren beiden Sitzen. */
    public static double[] gondelMitte(int gondel, double winkel) {
        int arm = gondel / GONDELN_JE_ARM;
        // Even gondolas hang on the +TRAEGER side and odd ones on −TRAEGER, the same sign sitz()
        // uses for seite 0 and 1.
        double s = gondel % GONDELN_JE_ARM == 0 ? 1 : -1;
        return amTraeger(arm, winkel, s * TRAEGER, 0, 0);
    }

    /** Wo der Sitz {@code platz} (0…{@value #PLAETZE} − 1) hängt. */
    public static double[] sitz(int platz, double winkel) {
        double s = seite(platz) == 0 ? 1 : -1;
        // The even seat sits SITZ_ABSTAND toward the hub and the odd seat SITZ_ABSTAND beyond it.
        double weiter = platz % PLAETZE_JE_GONDEL == 0 ? -SITZ_ABSTAND : SITZ_ABSTAND;
        return amTraeger(arm(platz), winkel, s * TRAEGER, SITZ_UEBER, weiter);
    }

    /** Wo der Mitfahrer von Platz {@code platz} aussteigt: in Richtung seines Sitzes auf AUSSTIEG_RADIUS gebracht, auf Podesthöhe. */
    public static double[] ausstieg(int platz, double winkel) {
        double[] m = sitz(platz, winkel);
        double r = Math.hypot(m[0], m[2]);
        // The lower bound avoids dividing by zero for a seat on the axis.
        double f = AUSSTIEG_RADIUS / Math.max(r, 0.1);
        return new double[] { m[0] * f, 1, m[2] * f };
    }

    /** Um wieviel der Teller zwischen beiden Winkeln gedreht hat, auf eine halbe Runde um null gebracht. */
    public static double tellerDrehungZwischen(double vorher, double nachher) {
        // Reduced to −π…π, so wrap-around between angles is not read as a whole turn, for example
        // a difference of 6.2 rad → about −0.083.
        return Math.IEEEremainder(teller(nachher) - teller(vorher), 2 * Math.PI);
    }
}
