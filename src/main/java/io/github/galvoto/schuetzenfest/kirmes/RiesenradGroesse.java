package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Größenstufen eines Riesenrads. Jede Stufe gilt ab einer Bewohnerzahl des
 * Dorfes und legt Gondelzahl, Radius und Achshöhe fest.
 *
 * <p>Die Winkelgeschwindigkeit sinkt mit dem Radius, sodass die Gondeln bei
 * allen Größen gleich schnell auf ihrer Bahn laufen.
 */
public enum RiesenradGroesse {
    /**
     * Thresholds must ascend with the ordinal. fuer keeps the last match, and naechste steps by
     * ordinal.
     */
    KLEIN(0, 8, 6.0, 8.25),
    MITTEL(40, 12, 8.0, 10.25),
    GROSS(60, 16, 10.0, 12.25),
    RIESIG(80, 20, 12.0, 14.25),
    GIGANTISCH(100, 32, 16.0, 18.25);

    /** Ticks für eine Umdrehung der kleinsten Größe. */
    private static final double KLEIN_RUNDE_TICKS = 800.0;
    /** Tiefe einer Gondel und Augenhöhe über dem Sitz. */
    public static final double GONDEL_TIEFE = 1.625, AUGE_UEBER_SITZ = 1.02;
    /** Breite der Trefferbox. */
    public static final double BREITE = 4.0;

    private final int abBewohner;
    private final int gondeln;
    /** Halbmesser bis zum Gondelhaken. */
    private final double radius;
    /** Achshöhe in Blöcken über dem Boden. */
    private final double achshoehe;

    /** Umdrehungen, die eine Dorffahrt mindestens dauert. */
    public static final int DORF_RUNDEN = 2;

    RiesenradGroesse(int abBewohner, int gondeln, double radius, double achshoehe) {
        this.abBewohner = abBewohner;
        this.gondeln = gondeln;
        this.radius = radius;
        this.achshoehe = achshoehe;
    }

    public int abBewohner() { return abBewohner; }
    /** Gondeln um den Ring — das Rad trägt doppelt so viele Gäste. */
    public int gondeln() { return gondeln; }
    public int plaetze() { return gondeln * 2; }
    /** Halbmesser bis zum Gondelhaken. */
    public double radius() { return radius; }
    /** Achshöhe in Blöcken über dem Boden. */
    public double achshoehe() { return achshoehe; }
    /** Gesamthöhe des Riesenrads über dem Boden. */
    public double hoehe() { return achshoehe + radius + 0.5; }
    /** Wie viele Blöcke freier Luftraum für das Aufbauen gebraucht werden. */
    public int freieHoehe() { return (int) Math.ceil(hoehe()) + 1; }
    /** Winkelgeschwindigkeit in rad je Tick. */
    public double tempo() { return (Math.PI * 2.0) / (KLEIN_RUNDE_TICKS * radius / KLEIN.radius); }
    /** Dauer einer vollen Umdrehung in Sekunden. */
    public int rundeSekunden() { return (int) Math.round((Math.PI * 2.0) / tempo() / 20.0); }

    /**
     * Wie lange eine Dorffahrt dieser Größe dauert: die eingestellte Fahrtzeit,
     * mindestens aber zwei volle Umdrehungen.
     */
    public static int dorfFahrtTicks(RiesenradGroesse g, int fahrtSekunden) {
        // 4π / tempo is the ticks for two turns, e.g. KLEIN 1600. With 60 configured seconds (1200
        // ticks), those 1600 ticks still apply.
        int runden = (int) Math.ceil((Math.PI * 4.0) / g.tempo());
        return Math.max(fahrtSekunden * 20, runden);
    }

    /** Halbmesser, aus dem Dorfbewohner zum Einstieg herantreten. */
    public static double einstiegUmkreis(RiesenradGroesse g) {
        return RiesenradLampen.bahnhofHalb(g) / 16.0 + 3.0;
    }

    /** Wie viele Besucher das Rad anzieht: ein Viertel der Gondeln, mindestens einer. */
    public static int anziehung(RiesenradGroesse g) {
        // KLEIN gives 2, GIGANTISCH 8. The minimum of one only matters below four gondolas.
        return Math.max(1, g.gondeln() / 4);
    }

    /** Die nächste Größe; bei der größten sie selbst. */
    public RiesenradGroesse naechste() {
        RiesenradGroesse[] alle = values();
        // Clamped so the largest stage returns itself.
        return alle[Math.min(ordinal() + 1, alle.length - 1)];
    }

    /** Die Größe, die zu so vielen Dorfbewohnern passt. */
    public static RiesenradGroesse fuer(int bewohner) {
        RiesenradGroesse passend = KLEIN;
        for (RiesenradGroesse g : values()) {
            // Counts below 0 stay at KLEIN.
            if (bewohner >= g.abBewohner) passend = g;
        }
        return passend;
    }

    /** Die Größe zu einem Index — unpassende werden festgeklemmt. */
    public static RiesenradGroesse nachIndex(int index) {
        RiesenradGroesse[] alle = values();
        return alle[Math.clamp(index, 0, alle.length - 1)];
    }

    public static RiesenradGroesse groessere(RiesenradGroesse a, RiesenradGroesse b) {
        // On equal stages, a is returned.
        return a.ordinal() >= b.ordinal() ? a : b;
    }
}
