package io.github.galvoto.schuetzenfest.strassen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/// Nachbearbeitung eines fertig berechneten Weges.
///
/// Die ersten beiden Regeln füllen Zellen auf und brauchen dafür Auskunft über die Welt
/// ([Umgebung]); die übrigen arbeiten nur auf dem Weg selbst. Reihenfolge:
///  1. **Lücken** ([#luecken]): ein schmaler Sprung zwischen zwei etwa gleich hohen
///     Wegstücken mit geradem Anlauf auf beiden Seiten wird aufgefüllt.
///  2. **Kerben** ([#kerben]): eine Zelle neben dem Weg, die von mindestens drei
///     Wegzellen ähnlicher Höhe umgeben ist, wird aufgefüllt.
///  3. **Zacken** ([#zacken]): eine Wegzelle mit genau einem Nachbarn, der selbst
///     vier Nachbarn hat, wird gestutzt.
///  4. **Krümel** ([#kruemel]): kleine, zusammenhängende Stücke, die nicht an Bebautem
///     liegen, werden gestutzt.
///  5. **Treppe glätten** ([#glaetten]): eine Wegzelle, deren Nachbarn alle gleich hoch
///     sind und genau eine Stufe von ihr abweichen, wird auf deren Höhe gelegt.
public final class Wegpflege {
    public static final int LUECKE = 4;
    public static final int ANLAUF = 3;
    public static final int WASSER_TIEFE = 2;
    public static final int KRUEMEL = 4;

    private Wegpflege() {}

    /// Was mit einer Zelle geschieht.
    public enum Art {
        /// Zelle wird auf die neue Höhe aufgefüllt.
        FUELLEN,
        /// Zelle fällt aus dem Weg heraus.
        STUTZEN,
        /// Zelle wird auf die Höhe ihrer Nachbarn gelegt.
        GLAETTEN
    }

    /// Eine Maßnahme an einer Zelle: **alte** → **neue** Höhe
    /// ([Wegpflege.Art#STUTZEN] meldet alt und neu als dieselbe Zahl).
    public record Massnahme(Art art, int x, int z, int alt, int neu) {
        public long schluessel() { return Punkt.schluessel(x, z); }
    }

    /// Auskunft über die Welt um den Weg.
    public interface Umgebung {
        /// Rückgabe von [#frei], wenn es dort keinen freien Boden gibt.
        int NEIN = Integer.MIN_VALUE;

        /// Höhe des freien Bodens – oder [#NEIN].
        int frei(int x, int z);

        /// Steht die Zelle im Wasser?
        boolean wasser(int x, int z);

        /// Ist die Zelle bebaut?
        boolean bebaut(int x, int z);
    }

    /// `zellen` bildet Zellschlüssel auf die Höhe des Weges ab. Das Ergebnis enthält jede
    /// Zelle höchstens einmal, in der Reihenfolge, in der sie zuerst geplant wurde.
    public static List<Massnahme> planen(Map<Long, Integer> zellen, Umgebung welt) {
        // Arbeitskopie, in die Füllungen eingetragen und aus der Gestutztes entfernt wird
        Map<Long, Integer> weg = new HashMap<>(zellen);
        Map<Long, Massnahme> plan = new LinkedHashMap<>();
        // The LinkedHashMap keeps cells in the order they were first planned. Each rule checks
        // `plan` or uses putIfAbsent, so a later rule never replaces an earlier measure.
        luecken(zellen, weg, welt, plan);
        kerben(weg, welt, plan);
        // zacken and glaetten walk only the original cells, so filled cells are never trimmed or
        // smoothed.
        zacken(zellen, weg, welt, plan);
        kruemel(weg, welt, plan);
        glaetten(zellen, weg, plan);
        return List.copyOf(plan.values());
    }

    /// Füllt Lücken von bis zu [#LUECKE] Zellen zwischen zwei Wegstücken, deren Höhen sich
    /// um höchstens eins unterscheiden. Wird eine Zelle der Lücke nicht passend frei gemeldet,
    /// bleibt die ganze Lücke offen.
    private static void luecken(Map<Long, Integer> zellen, Map<Long, Integer> weg, Umgebung welt,
                                Map<Long, Massnahme> plan) {
        for (Map.Entry<Long, Integer> e : zellen.entrySet()) {
            int x = kx(e.getKey()), z = kz(e.getKey());
            for (int[] d : RICHTUNGEN) {
                // A gap starts only at a path edge facing it, with a straight run-up behind. For
                // ANLAUF = 3 that means (x − d, z − d) and (x − 2d, z − 2d) must be on the path.
                if (zellen.containsKey(Punkt.schluessel(x + d[0], z + d[1]))
                        || !anlauf(zellen, x, z, -d[0], -d[1]))
                    continue;
                int ende = 0;
                // k runs from 2 to LUECKE + 1, so the gap is 1 to 4 cells wide. ende = 0 means no
                // path cell lies within that reach.
                for (int k = 2; k <= LUECKE + 1; k++) {
                    if (zellen.containsKey(Punkt.schluessel(x + d[0] * k, z + d[1] * k))) {
                        ende = k;
                        break;
                    }
                }
                if (ende == 0) continue;
                long anderes = Punkt.schluessel(x + d[0] * ende, z + d[1] * ende);
                int ha = e.getValue(), hb = zellen.get(anderes);
                // The far end needs its own run-up, continuing in direction d beyond it.
                if (Math.abs(hb - ha) > 1
                        || !anlauf(zellen, x + d[0] * ende, z + d[1] * ende, d[0], d[1]))
                    continue;
                List<Massnahme> bau = new ArrayList<>();
                for (int k = 1; k < ende; k++) {
                    int cx = x + d[0] * k, cz = z + d[1] * k;
                    // erste Hälfte auf die Höhe des Anfangs, zweite auf die des Endes
                    int ziel = k * 2 <= ende ? ha : hb;
                    int frei = welt.frei(cx, cz);
                    // On land the free ground must lie within one of the target height. In water
                    // it may lie deeper, but not more than one above.
                    if (frei == Umgebung.NEIN || (!welt.wasser(cx, cz) && Math.abs(frei - ziel) > 1)
                            || (welt.wasser(cx, cz) && frei > ziel + 1)) {
                        // One unsuitable cell drops the whole gap, so no half-filled gap remains.
                        bau = null;
                        break;
                    }
                    bau.add(new Massnahme(Art.FUELLEN, cx, cz, frei, ziel));
                }
                if (bau != null) {
                    for (Massnahme m : bau) {
                        // The same gap is also found from the other end, where ha and hb swap.
                        // putIfAbsent keeps whichever version came first.
                        plan.putIfAbsent(m.schluessel(), m);
                        weg.putIfAbsent(m.schluessel(), m.neu());
                    }
                }
            }
        }
    }

    /// Liegen hinter (x, z) in Richtung (dx, dz) die nächsten [#ANLAUF] − 1 Zellen auf dem Weg?
    private static boolean anlauf(Map<Long, Integer> zellen, int x, int z, int dx, int dz) {
        // Checks k = 1 to ANLAUF − 1, which is two cells for ANLAUF = 3, not counting (x, z)
        // itself.
        for (int k = 1; k < ANLAUF; k++) {
            if (!zellen.containsKey(Punkt.schluessel(x + dx * k, z + dz * k)))
                return false;
        }
        return true;
    }

    private static void kerben(Map<Long, Integer> weg, Umgebung welt, Map<Long, Massnahme> plan) {
        //Wiederholt, weil eine Füllung neue Kerben ergeben kann …
        for (int durchgang = 0; durchgang < 2; durchgang++) {
            Set<Long> kandidaten = new HashSet<>();
            for (long k : weg.keySet()) {
                int x = kx(k), z = kz(k);
                for (int[] d : RICHTUNGEN) {
                    long n = Punkt.schluessel(x + d[0], z + d[1]);
                    if (!weg.containsKey(n)) kandidaten.add(n);
                }
            }
            Map<Long, Integer> neu = new HashMap<>();
            for (long k : kandidaten) {
                int x = kx(k), z = kz(k);
                int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, n = 0;
                for (int[] d : RICHTUNGEN) {
                    Integer h = weg.get(Punkt.schluessel(x + d[0], z + d[1]));
                    if (h != null) {
                        n++;
                        min = Math.min(min, h);
                        max = Math.max(max, h);
                    }
                }
                // At least three of the four neighbours must be on the path, with heights spanning
                // at most one. min and max are only meaningful once n ≥ 3.
                if (n < 3 || max - min > 1 || welt.bebaut(x, z)) continue;
                int frei = welt.frei(x, z);
                if (frei == Umgebung.NEIN || welt.wasser(x, z) || Math.abs(frei - min) > 1) continue;
                // Fills collect in `neu` and join `weg` only after the pass. A fill from this pass
                // therefore does not count as a neighbour, and the result does not depend on set
                // order. The cell takes the lower neighbour height.
                neu.put(k, min);
                plan.putIfAbsent(k, new Massnahme(Art.FUELLEN, x, z, frei, min));
            }
            if (neu.isEmpty()) return;
            weg.putAll(neu);
        }
    }

    private static void zacken(Map<Long, Integer> zellen, Map<Long, Integer> weg, Umgebung welt,
                               Map<Long, Massnahme> plan) {
        List<Long> gestutzt = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : zellen.entrySet()) {
            int x = kx(e.getKey()), z = kz(e.getKey());
            List<Long> nb = nachbarn(weg, x, z);
            if (nb.size() != 1) continue;
            long ende = nb.getFirst();
            // Counts the neighbours of the single neighbour in `weg`, so filled cells count. Four
            // means that neighbour is fully surrounded.
            if (nachbarn(weg, kx(ende), kz(ende)).size() < 4) continue;
            if (anGebautem(welt, x, z)) continue;
            gestutzt.add(e.getKey());
            plan.putIfAbsent(e.getKey(), new Massnahme(Art.STUTZEN, x, z, e.getValue(), e.getValue()));
        }
        //Erst sammeln, dann entfernen: sonst hinge das Ergebnis von der Reihenfolge ab.
        gestutzt.forEach(weg::remove);
    }

    private static void kruemel(Map<Long, Integer> weg, Umgebung welt, Map<Long, Massnahme> plan) {
        Set<Long> gesehen = new HashSet<>();
        List<Long> gestutzt = new ArrayList<>();
        // `weg` is only read inside the loop and removals wait until the end. This also keeps
        // iterating its key set valid.
        for (long start : weg.keySet()) {
            if (!gesehen.add(start)) continue;
            //zusammenhängendes Stück um start per Breitensuche
            List<Long> teil = new ArrayList<>();
            ArrayDeque<Long> offen = new ArrayDeque<>();
            offen.add(start);
            boolean gross = false;
            while (!offen.isEmpty()) {
                long k = offen.poll();
                teil.add(k);
                // The search runs on for large pieces so that all their cells are marked seen.
                // None of them can later start a piece of its own.
                if (teil.size() > KRUEMEL) { gross = true; }
                for (long n : nachbarn(weg, kx(k), kz(k))) {
                    if (gesehen.add(n)) offen.add(n);
                }
            }
            if (gross) continue;
            if (plan.containsKey(start) && plan.get(start).art() == Art.FUELLEN) continue;
            boolean frei = true;
            for (long k : teil) {
                // A piece is kept if any cell touches built cells or is already planned, such as a
                // filled gap or notch. This is also why the put below never replaces a measure.
                if (anGebautem(welt, kx(k), kz(k)) || plan.containsKey(k)) {
                    frei = false;
                    break;
                }
            }
            if (!frei) continue;
            for (long k : teil) {
                int h = weg.get(k);
                plan.put(k, new Massnahme(Art.STUTZEN, kx(k), kz(k), h, h));
                gestutzt.add(k);
            }
        }
        gestutzt.forEach(weg::remove);
    }

    /// Legt eine einzelne Stufe auf die gemeinsame Höhe ihrer Nachbarn.
    private static void glaetten(Map<Long, Integer> zellen, Map<Long, Integer> weg,
                                 Map<Long, Massnahme> plan) {
        for (Map.Entry<Long, Integer> e : zellen.entrySet()) {
            if (plan.containsKey(e.getKey())) continue; //schon geplant
            int x = kx(e.getKey()), z = kz(e.getKey());
            List<Long> nb = nachbarn(weg, x, z);
            if (nb.size() < 2) continue;
            int hn = weg.get(nb.getFirst());
            boolean gleich = true;
            // weg.get returns an Integer. Comparing it with the int hn unboxes it, so values are
            // compared, not references.
            for (long n : nb) gleich &= weg.get(n) == hn;
            int h = e.getValue();
            // Example: h = 64 with neighbours 65, 65 is laid to 65. Neighbours 65, 66, or
            // neighbours 62, 62, leave it unchanged.
            if (!gleich || Math.abs(hn - h) != 1) continue;
            // `weg` is not updated, so later cells are compared against unsmoothed heights.
            plan.put(e.getKey(), new Massnahme(Art.GLAETTEN, x, z, h, hn));
        }
    }

    private static List<Long> nachbarn(Map<Long, Integer> weg, int x, int z) {
        List<Long> l = new ArrayList<>(4);
        for (int[] d : RICHTUNGEN) {
            long n = Punkt.schluessel(x + d[0], z + d[1]);
            if (weg.containsKey(n)) l.add(n);
        }
        return l;
    }

    /**
     * x is read from the upper 32 bits. kz takes z from the lower 32 bits via the truncating cast.
     */
    static int kx(long k) { return (int) (k >> 32); }

    static int kz(long k) { return (int) k; }

    private static boolean anGebautem(Umgebung welt, int x, int z) {
        for (int[] d : RICHTUNGEN) {
            if (welt.bebaut(x + d[0], z + d[1])) return true;
        }
        return false;
    }

    /**
     * Only the four side neighbours count; diagonals are never adjacent.
     */
    private static final int[][] RICHTUNGEN = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
}
