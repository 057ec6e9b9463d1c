package io.github.galvoto.schuetzenfest.strassen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Routensuche über die Kanten eines Strassennetzes
 */
public final class Routensuche {

    private Routensuche() {}

    /** Kostenfaktor für Feldwege. */
    public static final double FELDWEG_FAKTOR = 2;

    /** Kostenfaktor für Kanten, die schon gelaufen wurden. */
    public static final double WIEDERHOLUNG_FAKTOR = 3;

    /** Eine Kante des abgelaufenen Weges und in welcher Richtung sie gelaufen wurde,
     *  {@code ab} nennt den Knoten, von dem aus sie gelaufen wurde */
    public record Schritt(int kante, int ab) {}

    /**
     * Ergebnis der Routensuche: Die Strecke wird als Kantenfolge gehalten und erst bei
     * Bedarf in Punkte entfaltet.
     */

    public record Weg(int von, int nach, List<Schritt> schritte, double laenge) {

        /**
         * The step list is stored as an unmodifiable copy, so later changes to the passed list do
         * not reach the route.
         */
        public Weg { schritte = List.copyOf(schritte); }

        public List<Punkt> punkte(Strassennetz netz) {
            List<Punkt> p = new ArrayList<>();
            p.add(netz.knoten().get(von).pos());
            for (Schritt s : schritte) {
                List<Punkt> linie = netz.kanten().get(s.kante()).ab(s.ab());
                // The first point of each edge line is skipped, and equal neighbours are dropped.
                for (Punkt q : linie.subList(1, linie.size()))
                    if (!q.equals(p.getLast())) p.add(q);
            }
            return p;
        }

        /** Die Kanten der Strecke als Menge. */
        Set<Integer> kanten() {
            Set<Integer> k = new HashSet<>();
            for (Schritt s : schritte) k.add(s.kante());
            return k;
        }

        /** Hängt den Weg {@code b} an diesen an. */
        Weg dahinter(Weg b) {
            List<Schritt> s = new ArrayList<>(schritte);
            s.addAll(b.schritte());
            return new Weg(von, b.nach(), s, laenge + b.laenge());
        }
    }

    /**
     * Dijkstra über die Netzkanten, wobei Feldwege das Doppelte und schon gelaufene Kanten
     * das Dreifache kosten. Die Länge des Ergebnisses ist die tatsächliche Weglänge.
     */
    public static Optional<Weg> kuerzester(Strassennetz netz, int von, int nach, Set<Integer> schonGelaufen) {
        int n = netz.knoten().size();
        if (von < 0 || nach < 0 || von >= n || nach >= n) return Optional.empty();
        // The same start and target yield an empty route of length 0.
        if (von == nach) return Optional.of(new Weg(von, nach, List.of(), 0));
        List<List<Integer>> an = new ArrayList<>();
        for (int i = 0; i < n; i++) an.add(new ArrayList<>());
        for (int i = 0; i < netz.kanten().size(); i++) {
            Strassennetz.Kante e = netz.kanten().get(i);
            // Edges from a node back to itself are left out of the adjacency.
            if (e.von() == e.nach()) continue;
            an.get(e.von()).add(i);
            an.get(e.nach()).add(i);
        }
        double[] kosten = new double[n];
        Arrays.fill(kosten, Double.MAX_VALUE);
        int[] ueber = new int[n];
        Arrays.fill(ueber, -1);
        kosten[von] = 0;
        PriorityQueue<double[]> offen = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
        offen.add(new double[]{0, von});
        while (!offen.isEmpty()) {
            double[] e = offen.poll();
            int k = (int) e[1];
            // A node can be queued several times; only the entry matching its current cost is
            // expanded.
            if (e[0] > kosten[k]) continue;
            // Polling the target ends the search, since with non-negative edge lengths its cost
            // cannot drop any further.
            if (k == nach) break;
            for (int ki : an.get(k)) {
                Strassennetz.Kante kante = netz.kanten().get(ki);
                // For example, a field path of length 10 that was already walked costs 10 × 2 × 3
                // = 60.
                double c = kante.laenge() * (kante.feldweg() ? FELDWEG_FAKTOR : 1)
                        * (schonGelaufen.contains(ki) ? WIEDERHOLUNG_FAKTOR : 1);
                int m = kante.gegenueber(k);
                if (kosten[k] + c < kosten[m]) {
                    kosten[m] = kosten[k] + c;
                    ueber[m] = ki;
                    offen.add(new double[]{kosten[m], m});
                }
            }
        }
        if (kosten[nach] == Double.MAX_VALUE) return Optional.empty();
        List<Schritt> rueck = new ArrayList<>();
        double laenge = 0;
        for (int k = nach; k != von; ) {
            Strassennetz.Kante kante = netz.kanten().get(ueber[k]);
            int vorher = kante.gegenueber(k);
            rueck.add(new Schritt(ueber[k], vorher));
            // The returned length adds the real edge lengths, not the weighted costs.
            laenge += kante.laenge();
            k = vorher;
        }
        // Steps are collected from the target backwards and then reversed into start-to-target
        // order.
        return Optional.of(new Weg(von, nach, rueck.reversed(), laenge));
    }

    /** Übliche Soll-Länge einer Standardroute in Blöcken. */
    public static final double SOLL_LAENGE = 200;

    /**
     * Wählt den Zwischenknoten, dessen Hin- plus Weiterweg der Länge {@code soll} am nächsten
     * kommt; der Weiterweg meidet dabei die Kanten des Hinwegs, und doppelt gelaufene Kanten
     * zählen als Aufschlag. Nur Knoten, die keine Orte sind, kommen in Frage.
     *
     * <p>Ist die direkte Strecke {@code start→ziel} selbst schon {@code soll} lang oder länger,
     * oder gibt es sie nicht, wird sie unverändert zurückgegeben.
     */
    public static Optional<Weg> standardroute(Strassennetz netz, int start, int ziel, double soll) {
        Optional<Weg> kurz = kuerzester(netz, start, ziel, Set.of());
        if (kurz.isEmpty() || kurz.get().laenge() >= soll) return kurz;

        Weg best = kurz.get();
        // The direct route scores its shortfall to soll, and a detour must beat that score.
        double bestWert = soll - best.laenge();

        for (int x = 0; x < netz.knoten().size(); x++) {
            if (x == start || x == ziel || netz.knoten().get(x).art().ort()) continue;
            Optional<Weg> hin = kuerzester(netz, start, x, Set.of());
            if (hin.isEmpty()) continue;
            Set<Integer> gelaufen = hin.get().kanten();
            // The onward leg only pays three times for out-leg edges; they are not forbidden.
            Optional<Weg> weiter = kuerzester(netz, x, ziel, gelaufen);
            if (weiter.isEmpty()) continue;

            Weg w = hin.get().dahinter(weiter.get());
            // Doppelt gelaufene Hin-Kanten zählen als Aufschlag mit.
            double doppelt = 0;
            for (Schritt s : weiter.get().schritte())
                if (gelaufen.contains(s.kante()))
                    doppelt += netz.kanten().get(s.kante()).laenge();
            // For example, with soll 200, an out-leg of 80 and an onward leg of 130 of which 20
            // reuse out-leg edges, the length is 210 and the score is 10 + 20 = 30.
            double wert = Math.abs(w.laenge() - soll) + doppelt;
            // A candidate must win by more than 1e-9, so ties keep the direct route or the earlier
            // node.
            if (wert < bestWert - 1e-9) {
                best = w;
                bestWert = wert;
            }
        }
        return Optional.of(best);
    }
}
