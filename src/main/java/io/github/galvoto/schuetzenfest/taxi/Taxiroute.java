package io.github.galvoto.schuetzenfest.taxi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/** Taxi-Routensuche: A* über eine Höhen-Karte. Schritte nur auf fahrbaren Boden mit höchstens
 *  einem Block Stufe und ebener Nachbarschaft, kein Eckschnitt; Straßen sind am billigsten,
 *  Unbekanntes kostet mehr, übriges Gelände am meisten. Reine Geometrie, ohne Minecraft testbar. */
public final class Taxiroute {

    public interface Karte {
        /**
         * The sentinels sit at the bottom of the int range so they never equal a real terrain
         * height.
         */
        int GESPERRT = Integer.MIN_VALUE;
        int UNBEKANNT = Integer.MIN_VALUE + 1;

        /** Fahrbare Bodenhöhe, GESPERRT, oder UNBEKANNT (nicht geladen). */
        int hoehe(int x, int z);
        /** Liegt hier ein Weg — billiges Gelände. */
        boolean strasse(int x, int z);
    }

    /** Schrittkosten abseits der Straße (Straße: 1). */
    public static final double WIESE = 2.0;
    /** Schrittkosten über unbekanntes Gelände. */
    public static final double UNBEKANNT_KOSTEN = 1.5;

    /**
     * Each field is an int[3]. With erreicht false, the route ends at the visited field closest to
     * the target.
     */
    public record Route(
            /** Felder {x, y, z} Start→Ziel (Start selbst nicht enthalten); leer bei Start=Ziel. */
            List<int[]> felder,
            boolean erreicht) {}

    /** Offener Knoten: Schlüssel und geschätzte Gesamtkosten. */
    private record Eintrag(long k, double f) {}

    private Taxiroute() {}

    /** Standhöhe auf (x, z) von {@code yNahe} aus: GESPERRT bei unfahrbarem Boden, zu hoher
     *  Stufe oder steiler Nachbarschaft; Unbekanntes übernimmt {@code yNahe}. */
    public static int stand(Karte k, int x, int z, int yNahe) {
        int y = k.hoehe(x, z);
        if (y == Karte.GESPERRT) return Karte.GESPERRT;
        // Unknown ground takes the caller's height, so the step limit and the neighbourhood check
        // are skipped there.
        if (y == Karte.UNBEKANNT) return yNahe;
        if (Math.abs(y - yNahe) > 1) return Karte.GESPERRT;
        // Nachbarschaft mitprüfen: ringsum fahrbar und höchstens eine Stufe; unbekannte
        // Nachbarn sperren nicht.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The 3x3 loop includes (x, z) itself, which always passes because n equals y.
                int n = k.hoehe(x + dx, z + dz);
                if (n == Karte.GESPERRT || (n != Karte.UNBEKANNT && Math.abs(n - y) > 1)) {
                    return Karte.GESPERRT;
                }
            }
        }
        return y;
    }

    /** A* von (sx, sy, sz) bis in {@code reichweite} um (zx, zz), höchstens {@code maxKnoten}
     *  Knoten; ohne Erfolg die Route zum zielnächsten besuchten Feld mit {@code erreicht=false}. */
    public static Route suchen(Karte k, int sx, int sy, int sz, int zx, int zz,
                       double reichweite, int maxKnoten) {
        Map<Long, Double> kosten = new HashMap<>();
        Map<Long, Long> vorher = new HashMap<>();
        Map<Long, Integer> hoehe = new HashMap<>();
        PriorityQueue<Eintrag> offen = new PriorityQueue<>((p, q) -> Double.compare(p.f(), q.f()));
        long start = schluessel(sx, sz);
        kosten.put(start, 0.0);
        hoehe.put(start, sy);
        // The cheapest step costs 1 per block of distance (road), and the estimate deducts the
        // reach. So it never overestimates the remaining cost.
        offen.add(new Eintrag(start, schaetzung(sx, sz, zx, zz, reichweite)));
        // Starting with the start field means a search that finds nothing better returns an empty
        // route.
        long bester = start;
        double besterAbstand = abstand2(sx, sz, zx, zz);
        int besucht = 0;
        // maxKnoten counts only expanded entries; skipped stale entries do not use up the budget.
        while (!offen.isEmpty() && besucht < maxKnoten) {
            Eintrag e = offen.poll();
            int x = x(e.k());
            int z = z(e.k());
            double bisher = kosten.get(e.k());
            // veralteter Eintrag: das Feld wurde inzwischen billiger erreicht
            if (e.f() > bisher + schaetzung(x, z, zx, zz, reichweite) + 1e-9) continue;
            besucht++;
            double a = abstand2(x, z, zx, zz);
            // Comparing squared distances avoids a sqrt per node.
            if (a <= reichweite * reichweite) {
                return new Route(zurueck(vorher, hoehe, e.k(), start), true);
            }
            if (a < besterAbstand) {
                besterAbstand = a;
                bester = e.k();
            }
            int y = hoehe.get(e.k());
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    int nx = x + dx;
                    int nz = z + dz;
                    // The neighbour is judged from the current field's height, so the one-block
                    // step rule applies along the path.
                    int ny = stand(k, nx, nz, y);
                    if (ny == Karte.GESPERRT) continue;
                    // diagonal nur, wenn beide Nachbarfelder befahrbar sind (kein Eckschnitt)
                    if (dx != 0 && dz != 0 && (stand(k, x + dx, z, y) == Karte.GESPERRT
                            || stand(k, x, z + dz, y) == Karte.GESPERRT)) continue;
                    double schritt = dx != 0 && dz != 0 ? Math.sqrt(2.0) : 1.0;
                    // The raw height is read again because stand() returns yNahe for unknown
                    // ground and hides that case.
                    int roh = k.hoehe(nx, nz);
                    double preis = roh == Karte.UNBEKANNT ? UNBEKANNT_KOSTEN
                            : k.strasse(nx, nz) ? 1.0 : WIESE;
                    double neu = bisher + schritt * preis;
                    long ns = schluessel(nx, nz);
                    Double alt = kosten.get(ns);
                    // The tolerance stops re-queuing a field for costs that differ only by
                    // rounding.
                    if (alt == null || neu < alt - 1e-9) {
                        kosten.put(ns, neu);
                        vorher.put(ns, e.k());
                        hoehe.put(ns, ny);
                        offen.add(new Eintrag(ns, neu + schaetzung(nx, nz, zx, zz, reichweite)));
                    }
                }
            }
        }
        return new Route(zurueck(vorher, hoehe, bester, start), false);
    }

    /** Weg vom Ende zurück bis vor den Start, in Fahrtrichtung. */
    private static List<int[]> zurueck(Map<Long, Long> vorher, Map<Long, Integer> hoehe, long ende, long start) {
        List<int[]> weg = new ArrayList<>();
        // The walk stops before the start, so the start is never included. If ende equals start,
        // the list is empty.
        for (Long c = ende; c != null && c != start; c = vorher.get(c)) {
            weg.add(new int[]{x(c), hoehe.get(c), z(c)});
        }
        Collections.reverse(weg);
        return weg;
    }

    /** Erster Index ab {@code ab}, dessen Feldmitte mindestens {@code vorschau} vom Wagen
     *  entfernt liegt; sonst das letzte Feld. */
    public static int zielpunkt(List<int[]> felder, int ab, double x, double z, double vorschau) {
        // A negative ab is treated as 0.
        for (int i = Math.max(0, ab); i < felder.size(); i++) {
            double dx = felder.get(i)[0] + 0.5 - x;
            double dz = felder.get(i)[2] + 0.5 - z;
            if (dx * dx + dz * dz >= vorschau * vorschau) return i;
        }
        // On an empty list this returns -1.
        return felder.size() - 1;
    }

    /** Ein Lenkschritt: dreht {@code yaw} zum Ziel hin, höchstens um den Winkel
     *  {@code tempo / radius} (Bogenmaß). Gibt den neuen yaw zurück. */
    public static float lenken(double x, double z, float yaw, double zielX, double zielZ,
                        double tempo, double radius) {
        // atan2(-dx, dz) follows Minecraft yaw: 0 faces +z and 90 faces -x. A target straight at
        // +x gives -90.
        float soll = (float) Math.toDegrees(Math.atan2(-(zielX - x), zielZ - z));
        float fehler = wrap(soll - yaw);
        // For example, tempo 0.5 and radius 5 allow 0.1 rad, about 5.7 degrees per step.
        float max = (float) Math.toDegrees(tempo / radius);
        // The sum is not wrapped, so the returned yaw can lie outside ±180.
        return yaw + Math.max(-max, Math.min(max, fehler));
    }

    /** Winkel (Grad) zwischen Wagen-yaw und der Richtung zum Ziel. */
    public static float abweichung(double x, double z, float yaw, double zielX, double zielZ) {
        float soll = (float) Math.toDegrees(Math.atan2(-(zielX - x), zielZ - z));
        return Math.abs(wrap(soll - yaw));
    }

    /** Winkel normieren auf [−180, 180). */
    static float wrap(float grad) {
        // Java's % keeps the sign of the dividend. So 190 becomes -170, and -540 becomes -180 and
        // stays there.
        float g = grad % 360f;
        if (g >= 180f) g -= 360f;
        if (g < -180f) g += 360f;
        return g;
    }

    private static double abstand2(int x, int z, int zx, int zz) {
        double dx = x - zx;
        double dz = z - zz;
        return dx * dx + dz * dz;
    }

    /** A*-Schätzung: Luftlinie bis zum Rand der Reichweite. */
    private static double schaetzung(int x, int z, int zx, int zz, double reichweite) {
        return Math.max(0.0, Math.sqrt(abstand2(x, z, zx, zz)) - reichweite);
    }

    public static long schluessel(int x, int z) {
        // x fills the high 32 bits and z the masked low 32 bits, so x() and z() recover any int
        // pair exactly. For example, (1, -1) gives 0x00000001FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static int x(long k) { return (int) (k >> 32); }
    private static int z(long k) { return (int) k; }
}
