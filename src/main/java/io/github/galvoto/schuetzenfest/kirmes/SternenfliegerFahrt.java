package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die reine Geometrie des Sternenfliegers: in welchem Abschnitt die Fahrt ist, wie hoch der Kranz steht,
 * wie weit er sich um den Mast gedreht hat und wo die Sitze gerade sind.
 *
 * <p>Jede Gondel hat zwei Plätze. Die Fahrt wird über einen Winkel beschrieben, dessen Bruchteil einer
 * vollen Umdrehung ({@link #anteil(double)}) den Fortschritt der Fahrt angibt.
 *
 * @see SternenfliegerEntity die Entity, die all das benutzt
 */
public final class SternenfliegerFahrt {

    /** Anzahl der Gondeln. */
    public static final int GONDELN = 24;

    /** Zwei Plätze pro Gondel. */
    public static final int PLAETZE = GONDELN * 2;

    /** Dauer einer ganzen Fahrt in Ticks. */
    public static final int FAHRT_TICKS = 1200;

    /** Winkelschritt der Fahrt pro Tick (Radiant). */
    public static final double TEMPO = 0.005235987755982988;

    /** Höhe des Podests, auf dem man aussteigt. */
    public static final double PODEST_HOEHE = 1.5;

    /** Sitzhöhe über dem Podest. */
    public static final double SITZ_UEBER_PODEST = 0.75;

    /** Länge der Kette vom Kranz bis zum Sitz. */
    public static final double KETTE = 6.5;

    /** Abstand der Kettenaufhängung vom Mast; außen und innen wechseln sich ab. */
    public static final double ARM_AUSSEN = 6.25;

    public static final double ARM_INNEN = 4.5;

    /** Höhe des Kranzes in seiner untersten Stellung. */
    public static final double KRANZ_UNTEN = 8.75;

    /** Wie weit der Kranz am Mast hochfährt. */
    public static final double HUB = 42.0;

    /**
     * Der Mast ragt über die höchste Kranzstellung so weit hinaus, wie der Kranz unten über dem Podest steht.
     */
    public static final double MAST_HOEHE = KRANZ_UNTEN + HUB + (KRANZ_UNTEN - PODEST_HOEHE);

    /** Gesamthöhe des Aufbaus. */
    public static final double GESAMT_HOEHE = 65.0;

    /** Seitlicher Versatz der beiden Plätze einer Gondel. */
    public static final double SITZ_VERSATZ = 0.4;

    /** Größter Ausschlag der Ketten bei voller Fahrt. */
    public static final double MAX_AUSSCHLAG = Math.toRadians(55.0);

    /** Volle Umdrehungen des Kranzes um den Mast während einer Fahrt. */
    public static final int RUNDEN = 8;

    /** Wie weit außerhalb des Arms man aussteigt. */
    public static final double AUSSTIEG_ABSTAND = 1.2;

    /** Grenzen der Abschnitte als Bruchteil einer Fahrt. */
    static final double HOCH_AB = 0.08;
    static final double OBEN_AB = 0.33;
    static final double RUNTER_AB = 0.70;
    static final double UNTEN_AB = 0.92;

    /** Auf diesem Stück Fahrt wird der Kranz sanft auf Tempo und wieder zur Ruhe gebracht. */
    static final double ANLAUF = 0.08;

    /** Drehgeschwindigkeit des Kranzes um den Mast bei voller Fahrt, in Radiant pro Tick. */
    public static final double DREH_TEMPO = 0.05511566058929461;

    private SternenfliegerFahrt() {}

    /** Der Anteil der aktuellen Fahrt, den sie schon hinter sich hat (0–1). */
    public static double anteil(double winkel) {
        // TEMPO is 2π / FAHRT_TICKS, so 1200 ticks at full speed advance the angle by one full
        // turn, which is one whole ride.
        double a = winkel / (2 * Math.PI);
        // floor keeps the result in [0, 1) for negative angles too: -π/2 gives 0.75.
        return a - Math.floor(a);
    }

    public static Abschnitt abschnitt(double winkel) {
        var a = anteil(winkel);
        // The bounds must ascend because they are tested in this order; a value exactly on a bound
        // belongs to the later section.
        if (a < HOCH_AB) return Abschnitt.EINSTEIGEN;
        if (a < OBEN_AB) return Abschnitt.HOCHFAHREN;
        if (a < RUNTER_AB) return Abschnitt.OBEN;
        if (a < UNTEN_AB) return Abschnitt.RUNTERFAHREN;
        return Abschnitt.AUSSTEIGEN;
    }

    /** {@code true} genau dort, wo man einsteigen und aussteigen kann. */
    public static boolean unten(double winkel) {
        var ab = abschnitt(winkel);
        return ab == Abschnitt.EINSTEIGEN || ab == Abschnitt.AUSSTEIGEN;
    }

    /** Wie hoch der Kranz gerade steht, über dem tiefsten Punkt bei {@code 0}. */
    public static double hoehe(double winkel) {
        var a = anteil(winkel);
        // The crown rises only between 0.12 and 0.88, inside the turning span 0.08 to 0.92, so
        // during EINSTEIGEN and AUSSTEIGEN it neither turns nor moves up or down.
        double hochVon = 0.12;
        double runterBis = 0.88;
        if (a <= hochVon || a >= runterBis) return 0.0;
        // glatt(1) is 1, so the height reaches HUB exactly at OBEN_AB without a step.
        if (a < OBEN_AB) return HUB * glatt((a - hochVon) / (OBEN_AB - hochVon));
        if (a < RUNTER_AB) return HUB;
        return HUB * (1.0 - glatt((a - RUNTER_AB) / (runterBis - RUNTER_AB)));
    }

    /** Wie schnell der Kranz gerade dreht, von 0 bis 1: Jede Fahrt beschleunigt und bremst sanft. */
    public static double tempo(double winkel) {
        var a = anteil(winkel);
        if (a <= HOCH_AB || a >= UNTEN_AB) return 0.0;
        // Linear ramp: a = 0.12 gives 0.5. Both ramps only fit while HOCH_AB + ANLAUF stays at
        // most UNTEN_AB − ANLAUF.
        if (a < HOCH_AB + ANLAUF) return (a - HOCH_AB) / ANLAUF;
        if (a > UNTEN_AB - ANLAUF) return (UNTEN_AB - a) / ANLAUF;
        return 1.0;
    }

    /**
     * Wie weit sich der Kranz gerade um den Mast gedreht hat: das Integral von {@link #tempo(double)},
     * so skaliert, dass eine Fahrt genau {@link #RUNDEN} Umdrehungen ergibt.
     */
    public static double drehung(double winkel) {
        var a = anteil(winkel);
        // s is RUNDEN · 2π / 0.76, where 0.76 = UNTEN_AB − HOCH_AB − ANLAUF is the integral of
        // tempo over one ride; DREH_TEMPO equals s / FAHRT_TICKS.
        double s = 66.13879270715353;
        double voll = HOCH_AB + ANLAUF;
        double aus = UNTEN_AB - ANLAUF;
        double w;
        // The pieces join without a step: ANLAUF / 2 at voll, and 0.76 at UNTEN_AB.
        if (a <= HOCH_AB) w = 0.0;
        else if (a < voll) { var t = a - HOCH_AB; w = t * t / (2 * ANLAUF); }
        else if (a < aus) w = ANLAUF / 2 + (a - voll);
        else if (a < UNTEN_AB) {
            var t = a - aus; w = ANLAUF / 2 + (aus - voll) + t - t * t / (2 * ANLAUF);
        } else w = 0.0;
        // After UNTEN_AB the value drops from 16π to 0, the same position only because RUNDEN is a
        // whole number.
        return w * s;
    }

    /** Wie weit die Ketten gerade nach außen ausschlagen, in Radiant. */
    public static double ausschlag(double winkel) {
        var u = tempo(winkel);
        // Squared so the chains swing out slowly at low speed: tempo 0.5 gives a quarter of 55°,
        // that is 13.75°.
        return MAX_AUSSCHLAG * u * u;
    }

    /** Wo der Kranz gerade steht. */
    public static double kranzHoehe(double winkel) {
        return KRANZ_UNTEN + hoehe(winkel);
    }

    /** Ob die Gondel am äußeren Arm hängt; gerade und ungerade Gondeln wechseln sich ab. */
    public static boolean aussen(int gondel) {
        // floorMod keeps negative gondola numbers alternating as well.
        return Math.floorMod(gondel, 2) == 0;
    }

    /** Wie weit die Gondel vom Mast entfernt hängt. */
    public static double arm(int gondel) {
        return aussen(gondel) ? ARM_AUSSEN : ARM_INNEN;
    }

    /** Zu welcher Gondel ein Platz gehört. */
    public static int gondel(int platz) {
        // Places 2g and 2g+1 share gondola g; numbers wrap, so place 48 is gondola 0 again.
        return Math.floorMod(platz, PLAETZE) / 2;
    }

    /** Seitlicher Versatz des Platzes in seiner Gondel (−) oder (+). */
    public static double versatz(int platz) {
        return Math.floorMod(platz, 2) == 0 ? -SITZ_VERSATZ : SITZ_VERSATZ;
    }

    /**
     * Wo ein Sitz gerade steht.
     *
     * @return {@code {x, y, z}} relativ zum Mastfuß
     */
    public static double[] sitz(int platz, double winkel) {
        var gondel = gondel(platz);
        var a = drehung(winkel) + FahrgeschaeftGeometrie.grundwinkel(gondel, GONDELN);
        var aus = ausschlag(winkel);
        var r = arm(gondel) + KETTE * Math.sin(aus);
        var q = versatz(platz);
        // At rest the chain hangs straight and the seat is at 8.75 − 6.5 = 2.25, which equals
        // PODEST_HOEHE + SITZ_UEBER_PODEST.
        var hoehe = kranzHoehe(winkel) - KETTE * Math.cos(aus);
        // q runs at right angles to the arm, so the two places of a gondola sit side by side along
        // the crown.
        return new double[]{
                r * Math.sin(a) + q * Math.cos(a),
                hoehe,
                r * Math.cos(a) - q * Math.sin(a)
        };
    }

    /** Wohin man aussteigt: auf das Podest, ein Stück außerhalb des Arms. */
    public static double[] ausstieg(int platz, double winkel) {
        var gondel = gondel(platz);
        var a = drehung(winkel) + FahrgeschaeftGeometrie.grundwinkel(gondel, GONDELN);
        var r = arm(gondel) + AUSSTIEG_ABSTAND;
        var q = versatz(platz);
        return new double[]{
                r * Math.sin(a) + q * Math.cos(a),
                PODEST_HOEHE,
                r * Math.cos(a) - q * Math.sin(a)
        };
    }

    private static double glatt(double t) {
        return t * t * (3 - 2 * t);
    }

    /** Wo die Fahrt gerade ist. */
    public enum Abschnitt {
        EINSTEIGEN, HOCHFAHREN, OBEN, RUNTERFAHREN, AUSSTEIGEN
    }
}
