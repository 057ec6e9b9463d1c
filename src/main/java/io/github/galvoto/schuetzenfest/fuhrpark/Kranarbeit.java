/*
 * Turns a crane's time-stamped state (Lage) into a boom pose (Stellung) without keeping any state
 * of its own. stellung reads rigging progress from geruestet and splits it into a leg phase and a
 * raising phase. It then maps world time to work time and asks ziel for the tip target and hook
 * height of the current cycle phase. It turns that target around the tower pivot from turm into
 * rotation, tilt and extension, clamped to the crane's length limits. Finally it recomputes the
 * hook point from that actual pose, using the crane data from FahrzeugModelle.
 */
package io.github.galvoto.schuetzenfest.fuhrpark;

/**
 * Ablauf der Kranarbeit, allein aus der Zeit berechnet: Ruesten (Stuetzen
 * ausfahren, Kran aufrichten), sechs Hubzyklen zwischen Zielobjekt und
 * Ablage, Einpacken in umgekehrter Reihenfolge.
 */
public final class Kranarbeit {
    private Kranarbeit() {}
    /** Dauer des Ruestens bzw. Einpackens in Ticks. */
    public static final int RUESTEN = 100;
    /** Anteil des Ruestens, in dem die Stuetzen ausfahren. */
    static final double STUETZEN_ANTEIL = 0.4;
    public static final float STUETZEN_WEG = 576f / 16f;
    public static final int ZYKLEN = 6;
    /**
     * Used twice: ziel gives the six cycles this share of the work duration, and stellung raises
     * the boom over this share of rigging. With STUETZEN_ANTEIL the two shares sum to 1, so
     * raising ends exactly when rigging reaches 1.
     */
    static final double ARBEIT_ANTEIL = 0.6;
    /**
     * The tip stands 2.5 above the attachment point.
     */
    static final double SEIL_HOCH = 20d / 8d;
    /**
     * Shortest rope. A lifted hook hangs this far below the tip, and stellung never makes the rope
     * shorter.
     */
    static final double SEIL_RUHE = 0.3;
    public static final double ABLAGE_HOEHE = 26d / 10d;
    public static final int FORM_RAD = 0;
    public static final int FORM_GESTELL = 1;

    public static final int LAST_KEINE = 0;
    public static final int LAST_GONDEL = 1;
    public static final int LAST_KRANZ = 2;
    public static final int LAST_SPEICHE = 3;
    public static final int LAST_NABE = 4;
    /** Last am Haken je Zyklus. */
    static final int[] LASTEN = {
        LAST_GONDEL, LAST_GONDEL, LAST_KRANZ, LAST_KRANZ, LAST_SPEICHE, LAST_NABE};
    /**
     * Used instead of LASTEN when form is FORM_GESTELL and indexed by cycle 0 to 5, so its length
     * must match ZYKLEN.
     */
    static final int[] LASTEN_GESTELL = {
        LAST_KRANZ, LAST_SPEICHE, LAST_KRANZ, LAST_SPEICHE, LAST_KRANZ, LAST_SPEICHE};

    public record Punkt(double x, double y, double z) {}

    /** Bedienzustand eines Krans zur Weltzeit {@code jetzt}.
     *  {@code einpacken < 0} heisst: noch kein Abbauen. */
    public record Lage(double kranX, double kranY, double kranZ, float kranYaw,
            Punkt rad, float radYaw, double radius, double achse,
            Punkt ablage, double jetzt, long ruesten, long arbeit, int dauer,
            long einpacken, int form) {}

    /** Dreh-, Neige- und Auszugsstellung des Auslegers, Seillaenge, Last, Stuetzen und Hakenpunkt. */
    public record Stellung(float drehung, float neigung, float auszug,
            float seil, int last, float stuetzen, Punkt haken) {}

    /** Anschlagpunkt der Fuhre {@code fuhre} an einem Rad. */
    public static Punkt anschlag(int fuhre, Punkt fuss, float radYaw,
            double radius, double achse) {
        // je Fuhre: Winkel am Rad, Anteil des Radius, Hoehenversatz
        double[][] stellen = {{2.1, 1.0, 0.0}, {-1.8, 1.0, 0.0},
            {Math.PI, 1.0, 0.0}, {2.4, 1.0, 0.0},
            {3.455751918948773, 0.5, 0.0}, {0.0, 0.0, 0.0}};
        // floorMod wraps any fuhre onto the six entries, e.g. 7 gives entry 1 and -1 gives entry
        // 5.
        double[] s = stellen[Math.floorMod(fuhre, stellen.length)];
        double r = radius * s[1];
        // Angle 0 gives the bottom of the wheel (achse - r) and PI gives the top. Example: radius
        // 10, achse 12, angle PI gives h = 12 + 10 + 0.4 = 22.4. Entry 5 has r = 0, so it sits at
        // the hub.
        double h = achse - r * Math.cos(s[0]) + s[2] + 0.4;
        double z = r * Math.sin(s[0]);
        double w = Math.toRadians(radYaw);
        return new Punkt(fuss.x() - z * Math.sin(w), fuss.y() + h, fuss.z() + z * Math.cos(w));
    }

    public static Punkt anschlag(int form, int fuhre, Punkt boden, float yaw,
            double radius, double achse) {
        // Any form other than FORM_GESTELL uses the wheel layout.
        return form == FORM_GESTELL
                ? anschlagGestell(fuhre, boden, yaw, radius, achse)
                : anschlag(fuhre, boden, yaw, radius, achse);
    }

    static Punkt anschlagGestell(int fuhre, Punkt boden, float yaw,
            double radius, double hoehe) {
        int i = Math.floorMod(fuhre, ZYKLEN);
        // von oben nach unten, abwechselnd zu beiden Seiten
        double hoch = hoehe * (0.95 - 0.13 * i);
        double aus = Math.min(radius, 6.0) * 0.5 *
                (i % 2 == 0 ? 1 : -1);
        double w = Math.toRadians(yaw);
        return new Punkt(boden.x() - Math.cos(w) * aus,
                boden.y() + Math.max(2.0, hoch),
                boden.z() - Math.sin(w) * aus);
    }

    /** Begrenzt auf [0, 1]. */
    private static double klemm(double v) {
        return Math.max(0, Math.min(1, v));
    }

    /** Weiche Kurve (Smoothstep). */
    private static double weich(double t) {
        t = klemm(t);
        return t * t * (3 - 2 * t);
    }

    /** Fortschritt des Ruestens von 0 bis 1; beim Einpacken wieder zurueck auf 0. */
    public static double geruestet(Lage lage) {
        // Packing takes precedence once its time has come. Example: einpacken 1000 and jetzt 1050
        // give 1 - 50/100 = 0.5.
        if (lage.einpacken() >= 0 && lage.jetzt() >= lage.einpacken()) {
            return 1 - klemm((lage.jetzt() - lage.einpacken()) / RUESTEN);
        }
        if (lage.ruesten() < 0) {
            return 0;
        }
        return klemm((lage.jetzt() - lage.ruesten()) / RUESTEN);
    }

    private record Ziel(double x, double z, double spitze, double haken, int last) {}

    /**
     * Zielpunkt der Auslegerspitze und Hakenhoehe zur Arbeitszeit {@code t}.
     */
    static Ziel ziel(Lage lage, double t) {
        Punkt ablage = lage.ablage();
        // Only the magnitude matters here, because stellung encodes a negative dauer by running t
        // backwards.
        int dauer = Math.abs(lage.dauer());
        Punkt vorn = anschlag(lage.form(), 0, lage.rad(), lage.radYaw(), lage.radius(), lage.achse());
        if (dauer == 0 || t <= 0) {
            double spitz = vorn.y() + SEIL_HOCH;
            return new Ziel(ablage.x(), ablage.z(), spitz, spitz - SEIL_HOCH, 0);
        }
        // The cycles fill only ARBEIT_ANTEIL of dauer. Example: dauer 600 gives fahrt 360 and
        // zyklus 60. Then t = 370 gives n = 6, and the hook is lowered over the ablage with u =
        // weich(10 / 24).
        double fahrt = dauer * ARBEIT_ANTEIL;
        double zyklus = fahrt / ZYKLEN;
        int n = (int) Math.floor(t / zyklus);
        if (n >= ZYKLEN) { // nach dem letzten Zyklus: Haken ueber der Ablage ablassen
            // Fuhre 5 is the last cycle's attachment, so the tip keeps the height it had at the
            // end of that cycle.
            Punkt zurueck = anschlag(lage.form(), 5, lage.rad(), lage.radYaw(), lage.radius(), lage.achse());
            double spitz = zurueck.y() + SEIL_HOCH;
            double u = weich((t - ZYKLEN * zyklus) / (zyklus * 0.4));
            return new Ziel(ablage.x(), ablage.z(), spitz,
                    ablage.y() + (spitz - SEIL_HOCH - ablage.y()) * u, 0);
        }
        double u = (t - n * zyklus) / zyklus;
        Punkt ziel = anschlag(lage.form(), n, lage.rad(), lage.radYaw(), lage.radius(), lage.achse());
        // The swing starts at the previous cycle's tip height, so the tip moves without a jump
        // between cycles.
        double spitzD = n == 0 ? vorn.y() + SEIL_HOCH
                : anschlag(lage.form(), n - 1, lage.rad(), lage.radYaw(), lage.radius(), lage.achse()).y()
                        + SEIL_HOCH;
        double spitzA = ziel.y() + SEIL_HOCH;
        double hochA = spitzA - SEIL_RUHE;
        // The first cycle starts from the resting hook height, and later cycles start at the
        // ablage where the previous load was set down.
        double start = n == 0 ? spitzD - SEIL_HOCH : ablage.y();
        // The load hangs on the hook from mid-attaching until just after it is set down.
        int last = u >= 0.45 && u < 0.97 ? (lage.form() == FORM_GESTELL ? LASTEN_GESTELL : LASTEN)[n] : 0;
        double haken;
        double spitz, schwenk;
        if (u < 0.25) {               // zum Anschlag schwenken
            schwenk = weich(u / 0.25);
            spitz = spitzD + (spitzA - spitzD) * schwenk;
            haken = start + (hochA - start) * schwenk;
        } else if (u < 0.4) {         // Haken ablassen
            schwenk = 1;
            spitz = spitzA;
            haken = hochA + (ziel.y() - hochA) * weich((u - 0.25) / 0.15);
        } else if (u < 0.5) {         // anschlagen
            schwenk = 1;
            spitz = spitzA;
            haken = ziel.y();
        } else if (u < 0.62) {        // anheben
            schwenk = 1;
            spitz = spitzA;
            haken = ziel.y() + (hochA - ziel.y()) * weich((u - 0.5) / 0.12);
        } else if (u < 0.85) {        // zur Ablage schwenken
            schwenk = 1 - weich((u - 0.62) / 0.23);
            spitz = spitzA;
            haken = hochA;
        } else {                      // absetzen
            schwenk = 0;
            spitz = spitzA;
            haken = hochA + (ablage.y() - hochA) * weich((u - 0.85) / 0.1);
        }
        // Schwenk um den Turm zwischen Ablage und Anschlag, Winkel und Abstand gemischt
        double[] kranz = turm(lage);
        double ka = Math.atan2(ablage.z() - kranz[2], ablage.x() - kranz[0]);
        double kb = Math.atan2(ziel.z() - kranz[2], ziel.x() - kranz[0]);
        // Wrapping the angle difference into (-PI, PI] makes the swing take the short way.
        // Example: ka 170 degrees and kb -170 degrees give kd 20 degrees, not -340.
        double kd = Math.atan2(Math.sin(kb - ka), Math.cos(kb - ka));
        double ra = Math.hypot(ablage.x() - kranz[0], ablage.z() - kranz[2]);
        double rb = Math.hypot(ziel.x() - kranz[0], ziel.z() - kranz[2]);
        double k = ka + kd * schwenk, r = ra + (rb - ra) * schwenk;
        return new Ziel(kranz[0] + r * Math.cos(k), kranz[2] + r * Math.sin(k),
            spitz, haken, last);
    }

    /** Drehpunkt des Turms im Welt-Bild. */
    static double[] turm(Lage lage) {
        FahrzeugModelle.Kran k = FahrzeugModelle.daten().kran();
        return turm(lage, k);
    }

    static double[] turm(Lage lage, FahrzeugModelle.Kran k) {
        double w = Math.toRadians(lage.kranYaw());
        // Model offsets are scaled by 1/16, the same block fraction the extension uses.
        double t = k.turmZ() / 16f;
        return new double[]{lage.kranX() - Math.sin(w) * t,
            lage.kranY() + k.fussHoehe() / 16f, lage.kranZ() + Math.cos(w) * t};
    }

    public static Stellung stellung(Lage lage) {
        return stellung(lage, FahrzeugModelle.daten().kran());
    }

    static Stellung stellung(Lage lage, FahrzeugModelle.Kran k) {
        double r = geruestet(lage);
        // The legs finish at r = 0.4, and raising runs from r = 0.4 to 1. Example: r = 0.7 gives
        // auf = weich(0.5) = 0.5.
        float stuetzen = (float) weich(r / STUETZEN_ANTEIL);
        double auf = weich((r - STUETZEN_ANTEIL) / ARBEIT_ANTEIL);
        double t = 0;
        int dauer = Math.abs(lage.dauer());
        // Work time is held at dauer once the work is over. A negative dauer counts it back down
        // from dauer.
        if (lage.dauer() != 0 && lage.jetzt() >= lage.arbeit()) {
            t = Math.min(dauer, lage.jetzt() - lage.arbeit());
            if (lage.dauer() < 0) t = dauer - t;
        }
        Ziel z = ziel(lage, t);
        // Ziel ins mitgedrehte Bild des Krans
        double[] turm = turm(lage, k);
        double w = Math.toRadians(lage.kranYaw());
        double dx = z.x() - turm[0], dz = z.z() - turm[2];
        // Rotates the offset by the crane's yaw into the crane's own frame, so the rotation below
        // is relative to the vehicle.
        double mx = -(dx * Math.cos(w) + dz * Math.sin(w));
        double mz = -dx * Math.sin(w) + dz * Math.cos(w);
        double reichweite = Math.hypot(mx, mz);
        double hoehe = z.spitze() - turm[1];
        double laenge = Math.hypot(reichweite, hoehe);
        double nick = Math.atan2(hoehe, reichweite);
        double kuerzest = k.kuerzest(), laengst = k.laengst();
        // If the target is too close, the boom keeps its shortest length and tilts up until its
        // horizontal reach fits. Example: reach 3 and kuerzest 6 give acos(0.5), which is 60
        // degrees. The tip then stands higher than planned.
        if (laenge > laengst) laenge = laengst;
        else if (laenge < kuerzest) {
            laenge = kuerzest;
            nick = Math.acos(Math.min(1, reichweite / kuerzest));
        }
        double spitze = turm[1] + laenge * Math.sin(nick);
        // The rope is measured from the tip height actually reached, so a clamped boom lets out
        // more rope.
        double seil = Math.max(SEIL_RUHE, spitze - z.haken());
        // Rotation, tilt and extension are all scaled by auf, so the boom lies folded until
        // raising starts.
        double drehung = Math.atan2(-mx, -mz) * auf;
        double neigung = -nick * auf;
        // Auszug ueber die kuerzeste Armlaenge hinaus, in Sechzehntel-Bloecken
        double auszug = (laenge - kuerzest) * 16 * auf;
        double seilLaenge = SEIL_RUHE + (seil - SEIL_RUHE) * auf;
        // The load is shown only once the boom is fully raised.
        int last = auf >= 1 ? z.last() : 0;
        // Hakenpunkt aus der tatsaechlichen Stellung
        double mass = kuerzest + auszug / 16;
        double hor = mass * Math.cos(-neigung);
        double qx = -hor * Math.sin(drehung), qz = -hor * Math.cos(drehung);
        // The inverse of the rotation at 211, taking the offset back into world axes.
        double wx = -qx * Math.cos(w) - qz * Math.sin(w);
        double wz = -qx * Math.sin(w) + qz * Math.cos(w);
        Punkt haken = new Punkt(turm[0] + wx, turm[1] + mass * Math.sin(-neigung) - seilLaenge,
                turm[2] + wz);
        return new Stellung((float) drehung, (float) neigung,
            (float) auszug, (float) seilLaenge, last, stuetzen, haken);
    }
}
