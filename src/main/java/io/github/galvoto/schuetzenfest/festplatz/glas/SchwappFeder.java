package io.github.galvoto.schuetzenfest.festplatz.glas;

/**
 * Gedämpfte Feder für schwappende Flüssigkeit: aus der Bewegung des Gefäßes
 * entsteht eine Neigung der Oberfläche ({@link #steigungX}, {@link #steigungZ})
 * und eine kleine Welle ({@link #welle}); beides schwingt gedämpft in die
 * Ruhelage zurück.
 */
public final class SchwappFeder {

    /** Schwere in Zeilen pro Sekundenquadrat. */
    public static final double G = 32.0;

    /** Eigenfrequenz und Dämpfung der Neigungsfeder. */
    public static final double EIGENFREQUENZ_HZ = 2.5;
    public static final double DAEMPFUNG = 0.15;

    /** Weiter als so viele Grad kippt die Oberfläche nicht. */
    public static final double MAX_NEIGUNG_GRAD = 25.0;

    /** Wie stark waagerechte Beschleunigung die Oberfläche neigt. */
    public static final double EMPFINDLICHKEIT = 0.15;

    /** Zeitkonstante der Geschwindigkeitsglättung in Sekunden. */
    public static final double GLAETTUNG_S = 0.06;

    /** Längster Teilschritt der Integration in Sekunden. */
    public static final double MAX_SCHRITT_S = 0.004166666666666667;

    /** Nach einer längeren Pause in Sekunden wird die Bewegung zurückgesetzt. */
    public static final double MAX_DT_S = 0.25;

    /** Ein weiterer Versatz zwischen zwei Messungen gilt als Sprung. */
    public static final double MAX_SPRUNG = 2.0;

    /** Die Welle: eigene Feder für senkrechte Stöße, eng begrenzt. */
    public static final double WELLE_HZ = 4.0;
    public static final double WELLE_DAEMPFUNG = 0.12;
    public static final double WELLE_MAX = 0.03;
    public static final double WELLE_EMPFINDLICHKEIT = 0.012;

    /**
     * tan 25° ≈ 0.466, compared against the slope magnitude.
     */
    static final double MAX_STEIGUNG = Math.tan(Math.toRadians(MAX_NEIGUNG_GRAD));

    /**
     * 2π × 2.5 ≈ 15.7 rad/s. W1 = 2π × 4 ≈ 25.1 rad/s.
     */
    private static final double W0 = 2.0 * Math.PI * EIGENFREQUENZ_HZ;
    private static final double W1 = 2.0 * Math.PI * WELLE_HZ;

    public static final double STAERKE_FREMD = 0.6;

    /** Wie stark die Feder Stößen folgt, 0 … 1. */
    private final double staerke;

    /** Steigung der Oberfläche in X und Z, dazu ihre Geschwindigkeiten. */
    private double tx;
    private double tz;
    private double vx;
    private double vz;
    private double welle;
    private double welleV;
    private boolean hatPosition;
    private double px;
    private double py;
    private double pz;
    private boolean hatGeschwindigkeit;
    private double gx;
    private double gy;
    private double gz;

    public SchwappFeder() {
        this(1.0);
    }

    /**
     * @param staerke 0 … 1, darüber oder darunter gekappt; nicht endlich gilt
     *                als 1. Gilt für Neigung und Welle.
     */
    public SchwappFeder(double staerke) {
        // NaN and infinities give 1. Other values are clamped to 0 … 1.
        this.staerke = Double.isFinite(staerke) ? Math.max(0.0, Math.min(1.0, staerke)) : 1.0;
    }

    /** Wie stark die Feder folgt. */
    public double staerke() {
        return staerke;
    }

    /** Bringt die Feder zur Ruhe und vergisst die letzte Position. */
    public void zuruecksetzen() {
        tx = tz = vx = vz = welle = welleV = 0.0;
        hatPosition = hatGeschwindigkeit = false;
    }

    /**
     * Ein Messschritt mit der Position des Gefäßes: die Geschwindigkeit kommt
     * aus dem Versatz zur letzten Position, die Beschleunigung aus der
     * geglätteten Geschwindigkeit.
     *
     * Nach einer Pause über {@link #MAX_DT_S} kommt die Feder zur Ruhe; nach
     * einem Versatz über {@link #MAX_SPRUNG} Blöcke wird nur die
     * Geschwindigkeit vergessen.
     */
    public void schritt(double dt, double x, double y, double z) {
        // A non-finite input is ignored entirely, and even the stored position is kept.
        if (!(Double.isFinite(dt) && Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z))) {
            return;
        }
        // The first measurement only records the position and leaves tilt and wave as they are. A
        // long pause also stops tilt and wave.
        if (!hatPosition || dt > MAX_DT_S) {
            merken(x, y, z);
            hatGeschwindigkeit = false;
            if (dt > MAX_DT_S) {
                tx = tz = vx = vz = welle = welleV = 0.0; // die Welle fällt dabei mit aus
            }
            return;
        }
        // This is checked after the pause branch and before merken, so a zero step keeps the old
        // position for the next measurement.
        if (dt <= 0.0) {
            return; // ohne verstrichene Zeit kein Stoß
        }
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        merken(x, y, z);
        // 4.0 is MAX_SPRUNG squared (2 blocks). The new position is kept, and only the velocity
        // filter restarts.
        if (dx * dx + dy * dy + dz * dz > 4.0) {
            hatGeschwindigkeit = false;
            return;
        }
        double ax = 0.0;
        double ay = 0.0;
        double az = 0.0;
        double ux = dx / dt;
        double uy = dy / dt;
        double uz = dz / dt;
        // After a restart the filter is seeded with the raw velocity and zero acceleration, so a
        // start or a jump gives no jolt.
        if (!hatGeschwindigkeit) {
            gx = ux;
            gy = uy;
            gz = uz;
            hatGeschwindigkeit = true;
        } else {
            // This smoothing scales with step length. At dt = 0.05 s, a = 1 − e^(−0.05/0.06) ≈
            // 0.57.
            double a = 1.0 - Math.exp(-dt / GLAETTUNG_S);
            double nx = gx + (ux - gx) * a;
            double ny = gy + (uy - gy) * a;
            double nz = gz + (uz - gz) * a;
            // Beschleunigung aus der Änderung der geglätteten Geschwindigkeit
            ax = (nx - gx) / dt;
            ay = (ny - gy) / dt;
            az = (nz - gz) / dt;
            gx = nx;
            gy = ny;
            gz = nz;
        }
        integrieren(dt, ax, ay, az);
    }

    /**
     * Füttert die Beschleunigung direkt und lässt Neigung und Welle um
     * {@code dt} Sekunden weiterlaufen.
     */
    public void integrieren(double dt, double ax, double ay, double az) {
        // The negated test also rejects NaN for dt.
        if (!(dt > 0.0) || !Double.isFinite(ax) || !Double.isFinite(ay) || !Double.isFinite(az)) {
            return;
        }
        // Senkrechte Beschleunigung ändert die wirksame Schwere, nach unten
        // auf 30 % begrenzt.
        double nenner = Math.max(G + ay, G * 0.3);
        // Example at strength 1: ay = 0 and ax = 32 give a target of 0.15 × 32 / 32 = 0.15. In
        // free fall the divisor is 9.6, so the same ax aims at 0.5, which begrenzen caps at about
        // 0.466.
        double zielX = staerke * EMPFINDLICHKEIT * ax / nenner;
        double zielZ = staerke * EMPFINDLICHKEIT * az / nenner;
        double zielWelle = Math.max(-WELLE_MAX,
            Math.min(WELLE_MAX, staerke * WELLE_EMPFINDLICHKEIT * ay / G));
        // Teilschritte von höchstens MAX_SCHRITT_S, semi-implizites Euler.
        int schritte = (int)Math.ceil(dt / MAX_SCHRITT_S);
        double h = dt / schritte;
        for (int i = 0; i < schritte; i++) {
            double ex = zielX - tx;
            double ez = zielZ - tz;
            // Velocity is updated before the slope, and the slope then uses the new velocity.
            // Damping 0.15 is well below 1, so the surface overshoots and swings.
            vx += (W0 * W0 * ex - 2.0 * DAEMPFUNG * W0 * vx) * h;
            vz += (W0 * W0 * ez - 2.0 * DAEMPFUNG * W0 * vz) * h;
            tx += vx * h;
            tz += vz * h;
            // The slope is capped inside every substep, so it never exceeds MAX_STEIGUNG between
            // substeps either.
            begrenzen();

            double ew = zielWelle - welle;
            welleV += (W1 * W1 * ew - 2.0 * WELLE_DAEMPFUNG * W1 * welleV) * h;
            welle += welleV * h;
            // At the limit the wave is held and its velocity zeroed instead of bouncing back.
            if (Math.abs(welle) > WELLE_MAX) {
                welle = Math.copySign(WELLE_MAX, welle);
                welleV = 0.0;
            }
        }
    }

    /** Kappt die Steigung auf {@link #MAX_NEIGUNG_GRAD}. */
    private void begrenzen() {
        double betrag = Math.sqrt(tx * tx + tz * tz);
        if (betrag <= MAX_STEIGUNG) {
            return;
        }
        double ex = tx / betrag;
        double ez = tz / betrag;
        tx = ex * MAX_STEIGUNG;
        tz = ez * MAX_STEIGUNG;
        // Nur die Bewegung weiter hinaus streichen, zurück darf sie.
        double raus = vx * ex + vz * ez;
        if (raus > 0.0) {
            vx -= raus * ex;
            vz -= raus * ez;
        }
    }

    private void merken(double x, double y, double z) {
        this.px = x;
        this.py = y;
        this.pz = z;
        hatPosition = true;
    }

    /** Steigung der Oberfläche in X. */
    public double steigungX() {
        return tx;
    }

    /** Steigung der Oberfläche in Z. */
    public double steigungZ() {
        return tz;
    }

    /** Neigung gegen die Waagerechte in Grad. */
    public double neigungGrad() {
        // The result is at most atan(0.466) = 25°, because the slope is capped.
        return Math.toDegrees(Math.atan(Math.sqrt(tx * tx + tz * tz)));
    }

    /** Welle-Amplitude. */
    public double welle() {
        return welle;
    }
}
