package io.github.galvoto.schuetzenfest.strassen;

import java.util.ArrayList;
import java.util.List;

/**
 * Begradigung einer Linie zu geraden, achsparallelen Läufen
 *
 * <p>Die Linie wird in Läufe zerlegt, die je auf einer einzigen Achse liegen und quer
 * dazu nicht mehr als {@link #STREUUNG} streuen. Jeder Lauf wird auf die Mitte seiner
 * Querlage gelegt; die Ecken dazwischen bekommen die Höhe des nächsten Punkts der
 * ursprünglichen Linie.
 */
public final class Begradigung {

    /** Größte Streuung quer zur Achse, die ein Lauf noch aufnimmt. */
    public static final int STREUUNG = 4;

    private Begradigung() {}

    /** Achse, entlang der ein Lauf liegt. */
    public enum Achse { X, Z }

    /** Ein 1-Block-Feld der begradigten Linie mit der Achse seines Laufs. */
    public record Feld(int x, int z, Achse achse) {}

    /** Gerader Lauf über die Linienpunkte {@code von} bis {@code bis}, quer zur Achse bei {@code quer}. */
    private record Lauf(Achse achse, int von, int bis, int quer) {}

    /** Ecken der begradigten Linie; zwischen zwei Ecken liegt ein gerader Lauf. */
    public static List<Punkt> begradigen(List<Punkt> linie, int streuung) {
        List<Lauf> laeufe = laeufe(linie, streuung);
        List<int[]> ecken = new ArrayList<>();
        // An empty line throws here, because the first point is read before any run is built.
        Punkt start = linie.getFirst();
        ecken.add(new int[]{start.x(), start.z()});
        for (int r = 0; r < laeufe.size(); r++) {
            Lauf l = laeufe.get(r);
            int[] letzte = ecken.getLast();
            anfuegen(ecken, l.achse() == Achse.X ? new int[]{letzte[0], l.quer()} : new int[]{l.quer(), letzte[1]});
            if (r + 1 < laeufe.size()) {
                Lauf n = laeufe.get(r + 1);
                Punkt grenze = linie.get(l.bis());
                // Knickt der nächste Lauf ab, endet dieser auf dessen Querlage, sonst an der Laufgrenze
                int entlang = n.achse() != l.achse() ? n.quer() : l.achse() == Achse.X ? grenze.x() : grenze.z();
                anfuegen(ecken, l.achse() == Achse.X ? new int[]{entlang, l.quer()} : new int[]{l.quer(), entlang});
            } else {
                Punkt ende = linie.getLast();
                anfuegen(ecken, l.achse() == Achse.X ? new int[]{ende.x(), l.quer()} : new int[]{l.quer(), ende.z()});
            }
        }
        Punkt ende = linie.getLast();
        int[] letzte = ecken.getLast();
        // If the last corner differs from the end in both x and z, an extra corner is added so
        // that every segment stays axis-parallel.
        if (letzte[0] != ende.x() && letzte[1] != ende.z()) {
            anfuegen(ecken, new int[]{ende.x(), letzte[1]});
        }
        anfuegen(ecken, new int[]{ende.x(), ende.z()});
        List<Punkt> punkte = new ArrayList<>();
        for (int[] e : ecken) {
            // Heights come from the nearest original point, not from the straightened positions.
            punkte.add(new Punkt(e[0], naechsteHoehe(linie, e[0], e[1]), e[1]));
        }
        return punkte;
    }

    /** Alle Felder zwischen den Ecken, jede Ecke eingeschlossen. */
    public static List<Feld> felder(List<Punkt> ecken) {
        List<Feld> f = new ArrayList<>();
        // A single corner still yields one field, which gets axis X. An empty list yields no
        // fields.
        if (ecken.size() == 1) {
            f.add(new Feld(ecken.getFirst().x(), ecken.getFirst().z(), Achse.X));
        }
        for (int i = 1; i < ecken.size(); i++) {
            Punkt a = ecken.get(i - 1);
            Punkt b = ecken.get(i);
            Achse achse = a.z() == b.z() ? Achse.X : Achse.Z;
            int n = Math.abs(b.x() - a.x()) + Math.abs(b.z() - a.z());
            int sx = Integer.signum(b.x() - a.x());
            int sz = Integer.signum(b.z() - a.z());
            // Both ends are included, so each inner corner appears twice, once with the axis of
            // each adjacent segment.
            for (int s = 0; s <= n; s++) {
                f.add(new Feld(a.x() + sx * s, a.z() + sz * s, achse));
            }
        }
        return f;
    }

    /** Zerlegt die Linie in Läufe; je Startpunkt gewinnt die Achse mit dem längeren Lauf. */
    private static List<Lauf> laeufe(List<Punkt> linie, int streuung) {
        List<Lauf> laeufe = new ArrayList<>();
        int bis;
        for (int i = 0; i < linie.size(); i = bis + 1) {
            int bisX = laufEnde(linie, i, Achse.X, streuung);
            int bisZ = laufEnde(linie, i, Achse.Z, streuung);
            Achse achse;
            // Both axes can reach the same index. In that case the axis with the larger travel
            // wins, and X wins a tie.
            if (bisX != bisZ) {
                achse = bisX > bisZ ? Achse.X : Achse.Z;
            } else {
                int dx = Math.abs(linie.get(bisX).x() - linie.get(i).x());
                int dz = Math.abs(linie.get(bisZ).z() - linie.get(i).z());
                achse = dx >= dz ? Achse.X : Achse.Z;
            }
            bis = achse == Achse.X ? bisX : bisZ;
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (int k = i; k <= bis; k++) {
                int q = quer(linie.get(k), achse);
                min = Math.min(min, q);
                max = Math.max(max, q);
            }
            // The cross position is the midpoint rounded up. For example, min 3 and max 6 give
            // floorDiv(10, 2) = 5, and min -3 and max -2 give -2. floorDiv keeps the rounding
            // upward for negative sums too.
            laeufe.add(new Lauf(achse, i, bis, Math.floorDiv(min + max + 1, 2)));
        }
        return laeufe;
    }

    /**
     * Letzter Index ab {@code i}, bis zu dem die Linie entlang der Achse in einer Richtung
     * läuft und quer nicht mehr als {@code streuung} streut.
     */
    private static int laufEnde(List<Punkt> linie, int i, Achse achse, int streuung) {
        int min = quer(linie.get(i), achse);
        int max = min;
        int richtung = 0;
        int j;
        for (j = i; j + 1 < linie.size(); j++) {
            int q = quer(linie.get(j + 1), achse);
            // A point is refused once the cross spread would exceed the limit. With 4, cross
            // values from 3 to 7 still fit.
            if (Math.max(max, q) - Math.min(min, q) > streuung) {
                break;
            }
            int schritt = Integer.signum(entlang(linie.get(j + 1), achse) - entlang(linie.get(j), achse));
            // A reversal along the axis ends the run. Steps of zero neither end it nor set the
            // direction.
            if (schritt != 0 && richtung != 0 && schritt != richtung) {
                break;
            }
            if (schritt != 0) {
                richtung = schritt;
            }
            min = Math.min(min, q);
            max = Math.max(max, q);
        }
        // The result is at least i, so the loop in laeufe always advances.
        return j;
    }

    private static int entlang(Punkt p, Achse achse) {
        return achse == Achse.X ? p.x() : p.z();
    }

    private static int quer(Punkt p, Achse achse) {
        return achse == Achse.X ? p.z() : p.x();
    }

    /**
     * Hängt eine Ecke an; doppelte Ecken entfallen, und liegt die letzte Ecke auf einer
     * Geraden zwischen Vorgänger und neuer Ecke, wird sie ersetzt.
     */
    private static void anfuegen(List<int[]> ecken, int[] e) {
        // The list is never empty here, because begradigen adds the start point before the first
        // call.
        int[] l = ecken.getLast();
        if (l[0] == e[0] && l[1] == e[1]) {
            return;
        }
        if (ecken.size() >= 2) {
            int[] v = ecken.get(ecken.size() - 2);
            boolean gerade = v[0] == l[0] && l[0] == e[0] || v[1] == l[1] && l[1] == e[1];
            if (gerade) {
                ecken.set(ecken.size() - 1, e);
                // If the new corner equals the one before the last, the line has doubled back. The
                // replaced corner is then dropped as well, so the list can shrink.
                if (v[0] == e[0] && v[1] == e[1]) {
                    ecken.removeLast();
                }
                return;
            }
        }
        ecken.add(e);
    }

    /** Höhe des waagerecht nächsten Punkts der Linie. */
    private static int naechsteHoehe(List<Punkt> linie, int x, int z) {
        Punkt best = linie.getFirst();
        long d = Long.MAX_VALUE;
        for (Punkt p : linie) {
            // The squares are summed as long so that large coordinate differences cannot overflow.
            // On a tie the earlier point wins.
            long dd = (long) (p.x() - x) * (p.x() - x) + (long) (p.z() - z) * (p.z() - z);
            if (dd < d) {
                d = dd;
                best = p;
            }
        }
        return best.y();
    }
}
