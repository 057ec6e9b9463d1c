package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Der Fahrplan des Freefall-Turms — <b>reine Mathematik, ohne Minecraft-Typen</b>.
 * Ein voller Umlauf des Winkels ist eine Fahrt: einsteigen, hochfahren, oben
 * warten, fallen, bremsen, aussteigen.
 */
public final class FreefallFahrt {

    /** Acht Sitze, je zwei auf jeder der vier Turmseiten. */
    public static final int PLAETZE = 8;
    /** Dauer eines ganzen Umlaufs, in Ticks (= 36 Sekunden). */
    public static final int FAHRT_TICKS = 36 * 20;
    /** Winkel je Tick in Bogenmaß. */
    public static final double TEMPO = 2.0 * Math.PI / FAHRT_TICKS;

    /** Sitzhöhe, solange die Sitze unten stehen. */
    public static final double SITZ_UNTEN = 1.0;
    /** Wie weit die Sitze hochfahren. */
    public static final double HUB = 41.0;
    public static final double TURM_HOEHE = 50.0;
    public static final double KOPF_UNTEN = 47.0;
    public static final double GESAMT_HOEHE = 53.0;

    public static final double RING_DACH = 4.0;
    /** Abstand der Sitze von der Turmmitte. */
    public static final double SITZ_ABSTAND = 2.0;
    /** Versatz der beiden Sitze einer Seite entlang dieser Seite. */
    public static final double SITZ_VERSATZ = 0.875;
    /** Abstand des Ausstiegs von der Turmmitte. */
    public static final double AUSSTIEG_ABSTAND = 4.0;

    /** Anteil des Hubs, auf dem die Bremse zu greifen beginnt. */
    public static final double BREMS_ANTEIL = 0.15;

    /* Ab welchem Anteil des Umlaufs die einzelnen Abschnitte beginnen. */
    static final double HOCH_AB = 0.12;
    /**
     * The starts must rise strictly and stay below 1, since abschnitt() and hoehe() test them in
     * this order. Over 720 ticks this gives boarding 86.4, rising 309.6, top 72, falling 57.6,
     * braking 64.8 and leaving 129.6 ticks.
     */
    static final double OBEN_AB = 0.55;
    static final double FALL_AB = 0.65;
    static final double BREMSE_AB = 0.73;
    static final double UNTEN_AB = 0.82;

    /** In welchem Abschnitt des Fahrplans die Sitze gerade stecken. */
    public enum Abschnitt {
        /** Unten, Fahrgäste steigen ein. */
        EINSTEIGEN,
        /** Die Sitze fahren hoch. */
        HOCHFAHREN,
        /** Die Sitze warten oben. */
        OBEN,
        /** Freier Fall. */
        FALLEN,
        /** Die Bremse fängt die Sitze ab. */
        BREMSEN,
        /** Unten, Fahrgäste steigen aus. */
        AUSSTEIGEN
    }

    private FreefallFahrt() {
    }

    /** Wie weit der Umlauf gerade ist, von 0 bis unter 1. */
    public static double anteil(double winkel) {
        // Any angle works, negative or beyond one turn: -π/2 gives -0.25, floored to 0.75.
        double a = winkel / (2.0 * Math.PI);
        return a - Math.floor(a);
    }

    /** In welchem {@link Abschnitt} der Fahrplan gerade steckt. */
    public static Abschnitt abschnitt(double winkel) {
        double a = anteil(winkel);
        if (a < HOCH_AB) {
            return Abschnitt.EINSTEIGEN;
        } else if (a < OBEN_AB) {
            return Abschnitt.HOCHFAHREN;
        } else if (a < FALL_AB) {
            return Abschnitt.OBEN;
        } else if (a < BREMSE_AB) {
            return Abschnitt.FALLEN;
        } else if (a < UNTEN_AB) {
            return Abschnitt.BREMSEN;
        } else {
            return Abschnitt.AUSSTEIGEN;
        }
    }

    /** Stehen die Sitze unten zum Ein- oder Aussteigen? */
    public static boolean unten(double winkel) {
        Abschnitt a = abschnitt(winkel);
        return a == Abschnitt.EINSTEIGEN || a == Abschnitt.AUSSTEIGEN;
    }

    /** Wie hoch die Sitze gerade über ihrer unteren Stellung sind. */
    public static double hoehe(double winkel) {
        double a = anteil(winkel);
        double brems = HUB * BREMS_ANTEIL;
        // Covers both boarding and leaving, so the remaining branches only see 0.12 to 0.82.
        if (unten(winkel)) {
            return 0.0;
        } else if (a < OBEN_AB) {
            // Smooth rise from 0 to HUB with no jolt at the start or at the top.
            return HUB * glatt((a - HOCH_AB) / (OBEN_AB - HOCH_AB));
        } else if (a < FALL_AB) {
            return HUB;
        } else if (a < BREMSE_AB) {
            double t = (a - FALL_AB) / (BREMSE_AB - FALL_AB);
            // Accelerating fall from 41 down to the brake height 41 * 0.15 = 6.15, reached exactly
            // at t = 1.
            return HUB - (HUB - brems) * t * t;
        } else {
            double t = (a - BREMSE_AB) / (UNTEN_AB - BREMSE_AB);
            // Picks up at 6.15 and eases to 0 with zero speed at the bottom, matching the leaving
            // phase.
            return brems * (1.0 - t) * (1.0 - t);
        }
    }

    /** Weicher Übergang an beiden Enden. */
    private static double glatt(double t) {
        // Smoothstep: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, flat at both ends.
        return t * t * (3.0 - 2.0 * t);
    }

    /** Auf welcher der vier Turmseiten der Sitz liegt. */
    public static int seite(int platz) {
        // Seats 0-1 sit on side 0, 2-3 on side 1 and so on; floorMod wraps other numbers, e.g. 9
        // goes to side 0.
        return Math.floorMod(platz, PLAETZE) / 2;
    }

    /** Wo der Sitz gerade ist, bezogen auf den Fuß der Turmmitte. */
    public static double[] sitz(int platz, double winkel) {
        // Even seats sit on the minus side along the face, odd ones on the plus side.
        double entlang = Math.floorMod(platz, 2) == 0 ? -SITZ_VERSATZ : SITZ_VERSATZ;
        double[] xz = aufSeite(seite(platz), entlang, SITZ_ABSTAND);
        // Height runs from 1.0 at the bottom to 42.0 at the top.
        return new double[]{xz[0], SITZ_UNTEN + hoehe(winkel), xz[1]};
    }

    /** Wo der Fahrgast unten auf die Plattform tritt. */
    public static double[] ausstieg(int platz) {
        double entlang = Math.floorMod(platz, 2) == 0 ? -SITZ_VERSATZ : SITZ_VERSATZ;
        double[] xz = aufSeite(seite(platz), entlang, AUSSTIEG_ABSTAND);
        return new double[]{xz[0], 0.0, xz[1]};
    }

    /**
     * Rechnet eine Lage entlang einer Seite und nach außen in x und z um.
     */
    public static double[] aufSeite(int seite, double entlang, double aussen) {
        // Each side is the previous one turned a quarter: entlang 1, aussen 2 gives (1,-2), (2,1),
        // (-1,2), (-2,-1).
        return switch (Math.floorMod(seite, 4)) {
            case 0 -> new double[]{entlang, -aussen};
            case 1 -> new double[]{aussen, entlang};
            case 2 -> new double[]{-entlang, aussen};
            default -> new double[]{-aussen, -entlang};
        };
    }
}
