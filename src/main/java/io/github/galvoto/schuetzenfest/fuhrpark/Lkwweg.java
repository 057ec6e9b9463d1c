package io.github.galvoto.schuetzenfest.fuhrpark;

import io.github.galvoto.schuetzenfest.taxi.Taxiroute;

import java.util.ArrayList;
import java.util.List;

/**
 * Fahrwege eines LKW auf der {@link Taxiroute.Karte}: Anfahrt rueckwaerts an
 * einen Stellplatz, Abfahrt von dort und Abholen mit Wendekehre.
 * Gerade Stuecke der gefundenen Route werden zusammengefasst.
 */
public final class Lkwweg {
    private Lkwweg() {}
    /** Abstand der Startpunkte fuer die Routensuche. */
    public static final int FERNE = 72;
    /** Zusaetzliche Laenge der geraden Einfahrt hinter dem Fahrzeug. */
    public static final int EINFAHRT = 6;
    /** Laenge der geraden Ausfahrt. */
    public static final int AUSFAHRT = 8;
    public static final int MAX_KNOTEN = 16000;

    /** Halbe Laenge des Wegstuecks, aus dem die Fahrtrichtung bestimmt wird. */
    static final double GLAETTEN = 2;
    /**
     * The half circle is sampled at 11 points, 18 degrees apart.
     */
    static final int KEHRE_PUNKTE = 10;
    /** Aufloesung der Koordinaten in {@link #text(Bahn)}. */
    static final int SKALA = 8;


    /**
     * Ein Weg als Punktfolge. Ab dem Punkt {@code rueckAb} faehrt der LKW
     * rueckwaerts.
     */
    public record Bahn(double[] x, double[] z, int rueckAb) {
        public double laenge() {
            double l = 0;
            for (int i = 1; i < x.length; i++)
                l += Math.hypot(x[i] - x[i - 1], z[i] - z[i - 1]);
            return l;
        }

        /**
         * Indices past the end give the full length.
         */
        double bis(int i) {
            double l = 0;
            for (int j = 1; j <= i && j < x.length; j++)
                l += Math.hypot(x[j] - x[j - 1], z[j] - z[j - 1]);
            return l;
        }

        /** Punkt nach {@code weg} Bloecken; darueber hinaus der Endpunkt. */
        double[] punkt(double weg) {
            if (weg <= 0 || x.length == 1) return new double[]{x[0], z[0]};
            double l = 0;
            for (int i = 1; i < x.length; i++) {
                double d = Math.hypot(x[i] - x[i - 1], z[i] - z[i - 1]);
                // Zero-length segments are skipped, which also avoids dividing by zero.
                if (l + d >= weg && d > 0) {
                    double u = (weg - l) / d;
                    return new double[]{x[i - 1] + (x[i] - x[i - 1]) * u,
                        z[i - 1] + (z[i] - z[i - 1]) * u};
                }
                l += d;
            }
            return new double[]{x[x.length - 1], z[z.length - 1]};
        }
    }

    /** Richtung, in die das Heck zeigt. */
    static double[] heckVektor(float heck) {
        double r = Math.toRadians(heck);
        // heck 0 gives (0, 1); heck 90 gives (-1, 0).
        return new double[]{-Math.sin(r), Math.cos(r)};
    }

    /**
     * Lage auf dem Weg zur Zeit {@code stunde}; die Blickrichtung kommt aus
     * einem Wegstueck um den Punkt, beim Rueckwaertsfahren umgekehrt.
     */
    public static Fahrt.Stand stand(Bahn bahn, long stunde) {
        double laenge = bahn.laenge();
        double weg = Fahrt.weg(laenge, stunde);
        double[] p = bahn.punkt(weg);
        // Distance to the turning point. A rueckAb at or past the end means the whole path is
        // driven forward.
        double wechsel = bahn.rueckAb() < bahn.x().length ? bahn.bis(bahn.rueckAb()) : laenge;
        boolean rueckwaerts = weg > wechsel;
        // das Wegstueck reicht nicht ueber den Wendepunkt hinaus
        double von = rueckwaerts ? Math.max(wechsel, weg - GLAETTEN) : Math.max(0, weg - GLAETTEN);
        double bis = rueckwaerts ? Math.min(laenge, weg + GLAETTEN) : Math.min(wechsel, weg + GLAETTEN);
        // When the window collapses, e.g. at the very start with the turning point at 0, half a
        // block each way is used regardless of the turning point.
        if (bis - von < 0.05) {
            von = Math.max(0, weg - 0.5);
            bis = Math.min(laenge, weg + 0.5);
        }
        double[] a = bahn.punkt(von), e = bahn.punkt(bis);
        double fx = e[0] - a[0], fz = e[1] - a[1];
        // Driving forward, yaw is the angle whose heckVektor points against the travel. Reversing
        // turns it by 180 degrees. A zero-length piece gives 0.
        float yaw = fx * fx + fz * fz < 1e-9 ? 0
            : rueckwaerts ? (float) Math.toDegrees(Math.atan2(-fx, fz))
            : (float) Math.toDegrees(Math.atan2(fx, -fz));
        // Arrival counts within 1e-6 of the full length.
        return new Fahrt.Stand(p[0], p[1], yaw, weg >= laenge - 1e-6);
    }

    /**
     * Ob von {@code (qx, qz)} aus in Richtung {@code (rx, rz)} auf
     * {@code laenge} Bloecken jedes Feld befahrbar ist.
     */
    static boolean gerade(Taxiroute.Karte k, double qx, double qz, int qy,
            double rx, double rz, double laenge) {
        int y = qy;
        // Samples every whole block from 0 to laenge inclusive. Each step is checked from the
        // height found at the step before.
        for (double t = 0; t <= laenge; t += 1) {
            int x = (int) Math.floor(qx + rx * t), z = (int) Math.floor(qz + rz * t);
            int ny = Taxiroute.stand(k, x, z, y);
            if (ny == Integer.MIN_VALUE) return false;
            y = ny;
        }
        return true;
    }

    /** Standhoehe auf dem Feld, oder {@code Integer.MIN_VALUE} ohne nutzbare Hoehe. */
    static int startHoehe(Taxiroute.Karte k, int x, int z) {
        int roh = k.hoehe(x, z);
        // Both marker values count as no usable height.
        if (roh == Integer.MIN_VALUE || roh == Integer.MIN_VALUE + 1)
            return Integer.MIN_VALUE;
        return Taxiroute.stand(k, x, z, roh);
    }

    /** Richtungen rund um {@code (rx, rz)}, die mittlere zuerst. */
    static double[][] faecher(double rx, double rz) {
        // Twelve directions, alternating between both sides in 30-degree steps up to 180, straight
        // behind.
        int[] grad = {0, 30, -30, 60, -60, 90, -90, 120, -120, 150, -150, 180};
        double[][] r = new double[grad.length][];
        for (int i = 0; i < grad.length; i++) {
            double a = Math.toRadians(grad[i]);
            r[i] = new double[]{rx * Math.cos(a) - rz * Math.sin(a),
                rx * Math.sin(a) + rz * Math.cos(a)};
        }
        return r;
    }

    /**
     * Anfahrt: Route von einem entfernten Startfeld bis vor die Einfahrt,
     * dann gerade rueckwaerts auf den Stellplatz.
     */
    public static Bahn anfahrt(Taxiroute.Karte k, double qx, int qy, double qz,
            float heck, double laenge, int ferne) {
        double[] h = heckVektor(heck);
        // Example: laenge 7.3 gives 14 blocks.
        double he = Math.ceil(laenge) + EINFAHRT;
        // The whole straight line behind the stand must be drivable, or there is no path.
        if (!gerade(k, qx, qz, qy, h[0], h[1], he)) return null;
        double zx = qx + h[0] * he, zz = qz + h[1] * he;
        int dx = (int) Math.floor(zx), dz = (int) Math.floor(zz);
        // Start fields lie ferne blocks from the entry point and are tried in fan order. The first
        // reachable route wins.
        for (double[] r : faecher(h[0], h[1])) {
            int sx = (int) Math.floor(zx + r[0] * ferne);
            int sz = (int) Math.floor(zz + r[1] * ferne);
            int sy = startHoehe(k, sx, sz);
            if (sy == Integer.MIN_VALUE) continue;
            Taxiroute.Route ganz = Taxiroute.suchen(k, sx, sy, sz, dx, dz,
                1.5, MAX_KNOTEN);
            if (!ganz.erreicht()) continue;
            List<double[]> p = new ArrayList<>();
            // Field centres lie half a block inside the integer coordinates.
            p.add(new double[]{sx + 0.5, sz + 0.5});
            for (int[] kn : ganz.felder()) p.add(new double[]{kn[0] + 0.5, kn[2] + 0.5});
            p.add(new double[]{zx, zz});
            p.add(new double[]{qx, qz});
            // Integer.MAX_VALUE matches no index, so bahn caps rueckAb at the point count and
            // stand never reverses on this path.
            return bahn(p, Integer.MAX_VALUE);
        }
        return null;
    }

    /**
     * Abfahrt: gerade vorwaerts aus dem Stellplatz, dann Route zu einem
     * entfernten Zielfeld.
     */
    public static Bahn abfahrt(Taxiroute.Karte k, double qx, int qy, double qz,
            float heck, int ferne) {
        double[] h = heckVektor(heck);
        double fx = -h[0], fz = -h[1];
        if (!gerade(k, qx, qz, qy, fx, fz, AUSFAHRT)) return null;
        double zx = qx + fx * AUSFAHRT, zz = qz + fz * AUSFAHRT;
        int dx = (int) Math.floor(zx), dz = (int) Math.floor(zz);
        // The route starts at the end of the straight exit, so that field needs a height.
        int sy = startHoehe(k, dx, dz);
        if (sy == Integer.MIN_VALUE) return null;
        for (double[] r : faecher(fx, fz)) {
            int sx = (int) Math.floor(zx + r[0] * ferne);
            int sz = (int) Math.floor(zz + r[1] * ferne);
            if (startHoehe(k, sx, sz) == Integer.MIN_VALUE) continue;
            Taxiroute.Route ganz = Taxiroute.suchen(k, dx, sy, dz, sx, sz,
                3.0, MAX_KNOTEN);
            if (!ganz.erreicht()) continue;
            List<double[]> p = new ArrayList<>();
            p.add(new double[]{qx, qz});
            p.add(new double[]{zx, zz});
            for (int[] kn : ganz.felder()) p.add(new double[]{kn[0] + 0.5, kn[2] + 0.5});
            return bahn(p, Integer.MAX_VALUE);
        }
        return null;
    }

    /**
     * Abholen: Route von einem entfernten Startfeld, eine halbkreisfoermige
     * Kehre und von deren Ende rueckwaerts auf den Stellplatz.
     */
    public static Bahn abholen(Taxiroute.Karte k, double qx, int qy, double qz,
            float heck, int rueck, int ferne) {
        double[] h = heckVektor(heck);
        double fx = -h[0], fz = -h[1];
        if (!gerade(k, qx, qz, qy, fx, fz, rueck)) return null;
        double nx = qx + fx * rueck, nz = qz + fz * rueck;
        // Radius der Kehre
        double r = 6;
        // Kehre zuerst zur einen, dann zur anderen Seite versuchen
        for (int seite : new int[] {1, -1}) {
            // Unit vector across the exit direction. seite picks the side, and the centre lies r
            // to that side of n.
            double sx = -fz * seite, sz = fx * seite;
            double cx = nx + sx * r, cz = nz + sz * r;
            List<double[]> kehre = new ArrayList<>();
            boolean auf = true;
            // The half circle starts 2r to the side of n, bulges r further in the heck direction
            // and ends at n heading against the heck. From there the truck backs onto the stand.
            for (int i = 0; i <= KEHRE_PUNKTE && auf; i++) {
                double w = Math.PI * i / KEHRE_PUNKTE;
                double x = cx + sx * r * Math.cos(w) + h[0] * r * Math.sin(w);
                double z = cz + sz * r * Math.cos(w) + h[1] * r * Math.sin(w);
                // Every point is checked at qy, not at the height of the previous point as in
                // gerade. The loop stops at the first blocked point.
                auf = Taxiroute.stand(k, (int) Math.floor(x), (int) Math.floor(z), qy)
                    != Integer.MIN_VALUE;
                kehre.add(new double[]{x, z});
            }
            double mx = cx + sx * r, mz = cz + sz * r;
            // gerades Stueck vor der Kehre
            double ex = mx - h[0] * 6, ez = mz - h[1] * 6;
            // The 6-block approach runs in the heck direction into the start of the turn. If it or
            // any turn point is blocked, the other side is tried.
            if (!auf || !gerade(k, ex, ez, qy, h[0], h[1], 6)) continue;
            int dx = (int) Math.floor(ex), dz = (int) Math.floor(ez);
            for (double[] f : faecher(fx, fz)) {
                int sx2 = (int) Math.floor(ex + f[0] * ferne);
                int sz2 = (int) Math.floor(ez + f[1] * ferne);
                int sy2 = startHoehe(k, sx2, sz2);
                if (sy2 == Integer.MIN_VALUE) continue;
                Taxiroute.Route ganz = Taxiroute.suchen(k, sx2, sy2, sz2, dx, dz,
                    1.5, MAX_KNOTEN);
                if (!ganz.erreicht()) continue;
                List<double[]> p = new ArrayList<>();
                p.add(new double[]{sx2 + 0.5, sz2 + 0.5});
                for (int[] kn : ganz.felder()) p.add(new double[]{kn[0] + 0.5, kn[2] + 0.5});
                p.add(new double[]{ex, ez});
                p.addAll(kehre);
                int rueckAb = p.size() - 1;  // Ende der Kehre: ab hier rueckwaerts
                p.add(new double[]{qx, qz});
                return bahn(p, rueckAb);
            }
        }
        return null;
    }

    /**
     * Baut eine Bahn aus Rohpunkten: doppelte Punkte und Zwischenpunkte auf
     * einer Geraden fallen weg, {@code rueckAb} wird mitgefuehrt.
     */
    static Bahn bahn(List<double[]> roh, int rueckAb) {
        List<double[]> pts = new ArrayList<>();
        int rueck = Integer.MAX_VALUE;
        for (int i = 0; i < roh.size(); i++) {
            double[] p = roh.get(i);
            if (!pts.isEmpty()) {
                double[] d = pts.get(pts.size() - 1);
                // Points closer than 1e-3 to the last kept one are dropped. If the dropped point
                // was the turning point, the kept earlier point takes its place.
                if (Math.hypot(p[0] - d[0], p[1] - d[1]) < 1e-3) {
                    if (i == rueckAb) rueck = pts.size() - 1;
                    continue;
                }
            }
            // Anfang, Ende und der Wendepunkt bleiben immer erhalten
            boolean fest = i == 0 || i == roh.size() - 1 || i == rueckAb || i == rueckAb + 1;
            if (!fest && pts.size() >= 1 && i + 1 < roh.size()) {
                double[] d = pts.get(pts.size() - 1);
                double[] f = roh.get(i + 1);
                double kreuz = (p[0] - d[0]) * (f[1] - p[1]) - (p[1] - d[1]) * (f[0] - p[0]);
                double skalar = (p[0] - d[0]) * (f[0] - p[0]) + (p[1] - d[1]) * (f[1] - p[1]);
                // Drops p only if it lies on a straight line that keeps its direction. Example: d
                // (0,0), p (1,0), next (2,0) gives kreuz 0 and skalar 1. A turn back along the
                // same line has skalar below 0 and is kept.
                if (Math.abs(kreuz) < 1e-6 && skalar > 0) continue;
            }
            if (i == rueckAb) rueck = pts.size();
            pts.add(p);
        }
        double[] x = new double[pts.size()], z = new double[pts.size()];
        for (int i = 0; i < pts.size(); i++) {
            x[i] = pts.get(i)[0];
            z[i] = pts.get(i)[1];
        }
        // If rueckAb was never met, rueck stays Integer.MAX_VALUE and becomes the point count.
        return new Bahn(x, z, Math.min(rueck, pts.size()));
    }

    /**
     * Textform {@code rueckAb;x,z;x,z...}, Koordinaten mal {@link #SKALA} gerundet.
     */
    public static String text(Bahn bahn) {
        // Example: rueckAb 3 and point (1.25, -0.5) give "3;10,-4", so points are kept to an
        // eighth of a block.
        var s = new StringBuilder(Integer.toString(bahn.rueckAb()));
        for (int i = 0; i < bahn.x().length; i++)
            s.append(';').append(Math.round(bahn.x()[i] * SKALA))
                .append(',').append(Math.round(bahn.z()[i] * SKALA));
        return s.toString();
    }

    /**
     * Liest die Textform von {@link #text(Bahn)}; bei fehlerhaftem Text null.
     */
    public static Bahn lesen(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            String[] t = s.split(";");
            // At least rueckAb and two points are required.
            if (t.length < 3) return null;
            double[] x = new double[t.length - 1], z = new double[t.length - 1];
            for (int i = 0; i < x.length; i++) {
                String[] xz = t[i + 1].split(",");
                x[i] = Long.parseLong(xz[0]) / (double) SKALA;
                z[i] = Long.parseLong(xz[1]) / (double) SKALA;
            }
            // rueckAb is capped at the point count, as in bahn.
            return new Bahn(x, z, Math.min(Integer.parseInt(t[0]), x.length));
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
