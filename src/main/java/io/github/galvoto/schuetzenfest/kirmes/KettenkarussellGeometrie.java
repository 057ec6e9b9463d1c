package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Maße und Sitzlagen des Kettenkarussells.
 *
 * <p>Die Gondeln hängen abwechselnd außen und innen an der Krone. Mit dem Schwung hebt sich die
 * Krone, die Ketten schlagen nach außen aus, und ab dem halben Schwung neigt sich die Krone.
 */
public final class KettenkarussellGeometrie {
    public static final int PLAETZE = 24;
    /** Radius der äußeren Aufhängungen. */
    public static final double AUSSEN_RADIUS = 3.25;

    /** Radius der inneren Aufhängungen. */
    public static final double INNEN_RADIUS = 2.25;
    /** Länge der Ketten. */
    public static final double KETTE = 2.5;

    /** Kronenhöhe in Ruhe und im vollen Schwung. */
    public static final double KRONE_UNTEN = 3.5;
    /**
     * 3.5 + 2.5 = 6.0. At rest the seat hangs at 3.5 - 2.5 = 1.0. At full swing it hangs at 6.0 -
     * 2.5·cos 50° ≈ 4.39.
     */
    public static final double KRONE_OBEN = KRONE_UNTEN + KETTE;

    /** Ausschlag der Ketten im vollen Schwung. */
    public static final double MAX_AUSSCHLAG = Math.toRadians(50);

    /** Neigung der Krone im vollen Schwung. */
    public static final double MAX_NEIGUNG = Math.toRadians(9);

    /** Ab diesem Schwung setzt die Neigung ein. */
    public static final double NEIGUNG_AB = 0.5;
    /** Höchste Drehung je Tick. */
    public static final double TEMPO = 2 * Math.PI / 120;

    /** Abstand des Ausstiegs hinter dem Sitz. */
    public static final double AUSSTIEG_ABSTAND = 1.2;

    private KettenkarussellGeometrie() {}

    /** Gerade Plätze hängen außen. */
    public static boolean aussen(final int platz) {
        // floorMod keeps negative seat numbers alternating correctly.
        return Math.floorMod(platz, 2) == 0;
    }

    public static double aufhaengung(final int platz) {
        return aussen(platz) ? AUSSEN_RADIUS : INNEN_RADIUS;
    }

    /** Die Kronenhöhe hebt sich mit dem Schwung um eine Kettenlänge. */
    public static double kronenHoehe(final double schwung) {
        return KRONE_UNTEN + KETTE * begrenzt(schwung);
    }

    /** Ausschlag der Ketten, quadratisch mit dem Schwung. */
    public static double ausschlag(final double schwung) {
        final double s = begrenzt(schwung);
        // At schwung 0.5 the swing is 50° × 0.25 = 12.5°.
        return MAX_AUSSCHLAG * s * s;
    }

    /** Neigung der Krone, null bis zum halben Schwung, dann quadratisch steigend. */
    public static double neigung(final double schwung) {
        // At schwung 0.75, t = 0.5 and the tilt is 9° × 0.25 = 2.25°. At 1.0 it is the full 9°.
        final double t = (begrenzt(schwung) - NEIGUNG_AB) / NEIGUNG_AB;
        return t <= 0 ? 0 : MAX_NEIGUNG * t * t;
    }

    /** Anteil der Neigung um die x-Achse. */
    public static double kippX(final double winkel, final double schwung) {
        return neigung(schwung) * Math.cos(winkel);
    }

    /** Anteil der Neigung um die z-Achse. */
    public static double kippZ(final double winkel, final double schwung) {
        return -neigung(schwung) * Math.sin(winkel);
    }

    /** Abstand des Sitzes von der Achse, um den Ausschlag der Kette nach außen. */
    public static double sitzRadius(final int platz, final double schwung) {
        // An outer seat at full swing sits at 3.25 + 2.5·sin 50° ≈ 5.17.
        return aufhaengung(platz) + KETTE * Math.sin(ausschlag(schwung));
    }

    public static double sitzHoehe(final double schwung) {
        return kronenHoehe(schwung) - KETTE * Math.cos(ausschlag(schwung));
    }

    /**
     * Lage des Sitzes: das Kettenende unter der Krone, mit der Kronenneigung gekippt und auf
     * Kronenhöhe gehoben.
     */
    public static double[] sitz(final int platz, final double winkel, final double schwung) {
        // Angle 0 here points to +z (x = r sin a, z = r cos a), not to -z as in KarussellMasse.
        final double a = winkel + FahrgeschaeftGeometrie.grundwinkel(platz, PLAETZE);
        final double r = sitzRadius(platz, schwung);
        // The point is tilted while still relative to the crown, which keeps the crown as the
        // pivot. It is lifted only afterwards; lifting first would tilt it about the ground.
        final double[] p = gekippt(
                r * Math.sin(a), -KETTE * Math.cos(ausschlag(schwung)), r * Math.cos(a), winkel, schwung);
        p[1] += kronenHoehe(schwung);
        return p;
    }

    /**
     * Ausstieg auf Bodenhöhe, waagerecht um {@link #AUSSTIEG_ABSTAND} hinter dem Sitz; liegt der
     * Sitz auf der Achse, gilt der Winkel des Platzes.
     */
    public static double[] ausstieg(final int platz, final double winkel, final double schwung) {
        final double[] s = sitz(platz, winkel, schwung);
        final double r = Math.hypot(s[0], s[2]);
        // When the seat is on the axis, atan2 gives no usable direction, so the seat's own angle
        // is used instead.
        final double a = r < 1e-6 ? winkel + FahrgeschaeftGeometrie.grundwinkel(platz, PLAETZE)
                : Math.atan2(s[0], s[2]);
        final double aus = r + AUSSTIEG_ABSTAND;
        return new double[] { aus * Math.sin(a), 0, aus * Math.cos(a) };
    }

    /** Dreht einen Punkt um die x- und dann um die z-Achse nach der Kronenneigung. */
    static double[] gekippt(final double x, final double y, final double z, final double winkel, final double schwung) {
        final double ax = kippX(winkel, schwung);
        // Negating kippZ gives neigung · sin(winkel).
        final double az = -kippZ(winkel, schwung);
        final double cx = Math.cos(ax);
        final double sx = Math.sin(ax);
        final double y1 = y * cx - z * sx;
        final double z1 = y * sx + z * cx;
        final double cz = Math.cos(az);
        final double sz = Math.sin(az);
        // Turning about x first and then about z gives a different result from the reverse order
        // whenever both angles are nonzero.
        return new double[] { x * cz - y1 * sz, x * sz + y1 * cz, z1 };
    }

    private static double begrenzt(final double schwung) {
        // Clamps every schwung to 0..1, so values outside that range act like full swing or rest.
        return Math.max(0, Math.min(1, schwung));
    }
}
