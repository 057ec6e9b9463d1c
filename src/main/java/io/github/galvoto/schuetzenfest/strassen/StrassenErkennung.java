/*
 * Turns a map of walkable cells with heights into a road network between rectangular areas.
 * erkennen runs the stages in a fixed order, each on the result of the one before. Raster.aus
 * flood-fills from cells near the areas and from the extra seed cells, and loecherFuellen closes
 * one-cell gaps. ausduennen thins the surface to a one-cell skeleton, Graph.aus turns skeleton
 * ends and crossings into nodes and the traced paths between them into edges, and stummelEntfernen
 * prunes short spurs and merges pass-through nodes. netz renumbers the nodes, simplifies the edges
 * and attaches the areas, while raster and graph share row-major cell indices and the area list
 * kept by the raster.
 */
package io.github.galvoto.schuetzenfest.strassen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Erkennt aus begehbaren Feldern ein Straßennetz zwischen den Plätzen.
 *
 * <p>Ablauf: von den Plätzen aus erreichbare Wegfelder sammeln → einzelne
 * Löcher füllen → Wegfläche zur Mittellinie ausdünnen → Enden und Kreuzungen
 * als Knoten erkennen und die Pfade dazwischen als Kanten verfolgen → kurze
 * Stummel entfernen und Durchgänge zusammenlegen → Plätze anhängen.
 */
public final class StrassenErkennung {

    private StrassenErkennung() {
    }

    /** Ein rechteckiger Bereich — Bude, Platz oder gesperrte Fläche ohne Art. */
    public record Platz(Strassennetz.Art art, int minX, int minZ, int maxX, int maxZ, Punkt anker) {

        /**
         * Rejects a rectangle whose minimum exceeds its maximum on either axis; equal bounds give
         * a one-cell-wide area.
         */
        public Platz {
            if (minX > maxX || minZ > maxZ) {
                throw new IllegalArgumentException("Platz verkehrt herum");
            }
        }

        /** Eine Fläche ohne Art, die nie Weg wird. */
        public static Platz gesperrt(int minX, int minZ, int maxX, int maxZ) {
            // A null kind makes the area block path cells in Raster.aus and loecherFuellen, but it
            // never seeds the search, never counts for amPlatz and never becomes a node.
            return new Platz(null, minX, minZ, maxX, maxZ, null);
        }

        /**
         * Bounds are inclusive on both axes.
         */
        public boolean enthaelt(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }

        /**
         * Chessboard distance from a cell to the rectangle, 0 inside it: for the area 0..3 × 0..3
         * and the cell (5, 1), dx = 2 and dz = 0, so the result is 2; diagonal offsets count like
         * straight ones.
         */
        public int abstand(int x, int z) {
            int dx = Math.max(0, Math.max(minX - x, x - maxX));
            int dz = Math.max(0, Math.max(minZ - z, z - maxZ));
            return Math.max(dx, dz);
        }
    }

    public static final int SPORN = 6;
    /** Höchster Abstand, in dem ein Wegfeld an einen Platz anschließt. */
    public static final int ANSCHLUSS = 4;

    /**
     * zuwege maps packed cell keys to heights, and kanaleinlaeufe holds extra start cells as {x,
     * z}. When nothing is reachable, the result holds only nodes for the areas with a kind and no
     * edges.
     */
    public static Strassennetz erkennen(Map<Long, Integer> zuwege,
                                        List<Platz> plaetze,
                                        List<int[]> kanaleinlaeufe) {
        var raster = Raster.aus(zuwege, plaetze, kanaleinlaeufe);
        if (raster == null) {
            return plaetzeOhneStrassen(plaetze);
        }
        raster.loecherFuellen();
        var mitte = raster.ausduennen();
        // mitte is the thinned skeleton; Graph.aus also clears isolated cells in it.
        var graph = Graph.aus(raster, mitte);
        graph.stummelEntfernen();
        return graph.netz(plaetze);
    }

    /** Packt x und z in einen gemeinsamen Schlüssel. */
    public static long schluessel(int x, int z) {
        return Punkt.schluessel(x, z);
    }

    /**
     * Fallback network with one node per area with a kind, placed at its anchor, and no edges;
     * blocked areas are skipped.
     */
    private static Strassennetz plaetzeOhneStrassen(List<Platz> plaetze) {
        List<Strassennetz.Knoten> k = new ArrayList<>();
        for (Platz p : plaetze) {
            if (p.art() != null) {
                k.add(new Strassennetz.Knoten(p.anker(), p.art()));
            }
        }
        return new Strassennetz(k, List.of());
    }

    /**
     * Rasterbild der erreichbaren Wegfelder mit Höhe je Feld. Die Suche beginnt
     * an freien Feldern nahe den Plätzen und an den Keimen und geht nur über
     * Höhenstufen von höchstens eins.
     */
    static final class Raster {
        /**
         * Origin of the grid in world coordinates; cell (x0, z0) has index 0.
         */
        final int x0;
        final int z0;
        final int w;
        final int h;
        /**
         * Per cell: whether it is a reachable path cell, and its height, which is set only for
         * path cells.
         */
        final boolean[] weg;
        final int[] y;

        private Raster(int x0, int z0, int w, int h) {
            this.x0 = x0;
            this.z0 = z0;
            this.w = w;
            this.h = h;
            this.weg = new boolean[w * h];
            this.y = new int[w * h];
        }

        static Raster aus(Map<Long, Integer> zuwege,
                          List<Platz> plaetze,
                          List<int[]> kanaleinlaeufe) {
            // Cells inside any area, blocked or not, are excluded before the search, so no path
            // runs through an area.
            var frei = new HashSet<Long>();
            for (long s : zuwege.keySet()) {
                // Keys are decoded as x from the upper 32 bits and z from the lower 32 bits.
                int x = (int) (s >> 32), z = (int) s;
                if (plaetze.stream().anyMatch(p -> p.enthaelt(x, z))) {
                    continue;
                }
                frei.add(s);
            }
            var offen = new ArrayDeque<Long>();
            var erreicht = new HashSet<Long>();
            for (long s : frei) {
                int x = (int) (s >> 32), z = (int) s;
                // Seeds are the free cells within ANSCHLUSS of an area that has a kind.
                if (plaetze.stream().anyMatch(p -> p.art() != null && p.abstand(x, z) <= ANSCHLUSS)) {
                    erreicht.add(s);
                    offen.add(s);
                }
            }
            for (int[] k : kanaleinlaeufe) {
                long s = Punkt.schluessel(k[0], k[1]);
                // An extra seed counts only if it is a free cell; erreicht.add also drops one
                // already seeded.
                if (frei.contains(s) && erreicht.add(s)) {
                    offen.add(s);
                }
            }
            // Breadth-first search over the four straight neighbours; a step onto a free cell is
            // allowed only if the heights differ by at most one, so 64 to 65 passes but 64 to 66
            // does not.
            while (!offen.isEmpty()) {
                long s = offen.poll();
                int x = (int) (s >> 32), z = (int) s;
                int hy = zuwege.get(s);
                for (int[] d : VIER) {
                    long n = Punkt.schluessel(x + d[0], z + d[1]);
                    Integer ny = zuwege.get(n);
                    if (ny != null && frei.contains(n) && Math.abs(ny - hy) <= 1 && erreicht.add(n)) {
                        offen.add(n);
                    }
                }
            }
            // With no reachable cell, erkennen falls back to the network of bare areas.
            if (erreicht.isEmpty()) {
                return null;
            }
            int minX = Integer.MAX_VALUE, minZ = minX, maxX = Integer.MIN_VALUE, maxZ = maxX;
            for (long s : erreicht) {
                int x = (int) (s >> 32), z = (int) s;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minZ = Math.min(minZ, z);
                maxZ = Math.max(maxZ, z);
            }
            // Bounding box plus a two-cell margin on every side: width maxX - minX + 5 spans minX
            // - 2 to maxX + 2. The margin keeps every path cell at least two cells from the edge,
            // so the 3×3 neighbour lookups in ring, Graph.aus and verfolgen stay inside the
            // arrays.
            var r = new Raster(minX - 2, minZ - 2, maxX - minX + 5, maxZ - minZ + 5);
            for (long s : erreicht) {
                int x = (int) (s >> 32), z = (int) s;
                int i = r.index(x, z);
                r.weg[i] = true;
                r.y[i] = zuwege.get(s);
            }
            // loecherFuellen and Graph.amPlatz read the area list through this raster.
            r.plaetze = plaetze;
            return r;
        }

        /**
         * Stays empty until aus assigns the caller's list.
         */
        List<Platz> plaetze = List.of();

        /**
         * Row-major index with no bounds check; the coordinates must lie inside the grid.
         */
        int index(int x, int z) {
            return (z - z0) * w + (x - x0);
        }

        /**
         * Checks the column and row of the cell at offset (dx, dz) from index i against the grid
         * size.
         */
        boolean drin(int i, int dx, int dz) {
            int x = i % w + dx, z = i / w + dz;
            return x >= 0 && z >= 0 && x < w && z < h;
        }

        /**
         * Like index plus weg, but cells outside the grid count as not path.
         */
        boolean wegBei(int x, int z) {
            int ix = x - x0, iz = z - z0;
            return ix >= 0 && iz >= 0 && ix < w && iz < h && weg[iz * w + ix];
        }

        /** Einzelne Lücken außerhalb der Plätze, die ringsum von Weg umgeben sind, werden Weg. */
        void loecherFuellen() {
            // Candidates are collected first and applied afterwards, so a newly filled cell never
            // helps fill a neighbour in the same call: a one-cell hole is filled, a two-cell gap
            // is not.
            var neu = new ArrayList<Integer>();
            // Border rows and columns are skipped; the margin keeps them free of path cells.
            for (int z = 1; z < h - 1; z++) {
                for (int x = 1; x < w - 1; x++) {
                    int i = z * w + x;
                    int wx = x + x0, wz = z + z0;
                    if (!weg[i] && !plaetze.stream().anyMatch(p -> p.enthaelt(wx, wz)) && weg[i - 1] && weg[i + 1]
                            && weg[i - w] && weg[i + w]) {
                        neu.add(i);
                    }
                }
            }
            for (int i : neu) {
                weg[i] = true;
                // A filled cell takes the height of its left neighbour, which the test above
                // requires to be a path cell.
                y[i] = y[i - 1];
            }
        }

        // Zhang-Suen-Ausdünnung bis zur Mittellinie

        boolean[] ausduennen() {
            // Thinning works on a copy, so weg keeps the full surface for the later width
            // measurement in breite.
            boolean[] s = Arrays.copyOf(weg, weg.length);
            boolean geaendert = true;
            var weg2 = new ArrayList<Integer>();
            while (geaendert) {
                geaendert = false;
                // Two sub-steps per round, each deleting only after the whole grid has been
                // checked; the loop ends after a round in which neither sub-step deleted anything.
                for (int schritt = 0; schritt < 2; schritt++) {
                    weg2.clear();
                    for (int z = 1; z < h - 1; z++) {
                        for (int x = 1; x < w - 1; x++) {
                            int i = z * w + x;
                            if (!s[i]) {
                                continue;
                            }
                            boolean[] p = ring(s, i);
                            int b = 0;
                            for (boolean v : p) {
                                if (v) {
                                    b++;
                                }
                            }
                            // A cell is removable only with 2 to 6 set neighbours and exactly one
                            // gap-to-path change around it; removing a line end (1 neighbour) or a
                            // cell joining two strands (2 or more changes) would shorten or split
                            // the line.
                            if (b < 2 || b > 6 || uebergaenge(p) != 1) {
                                continue;
                            }
                            // Indices 0, 2, 4 and 6 are the north, east, south and west neighbours
                            // in RING order.
                            boolean n = p[0], o = p[2], sd = p[4], wst = p[6];
                            // On a long straight strip three cells wide, the first sub-step
                            // removes the south row, because its south neighbour is unset. The
                            // second removes the north row, and the middle row remains with only
                            // east and west set and two changes around it.
                            if (schritt == 0 ? (n && o && sd) || (o && sd && wst) : (n && o && wst) || (n && sd && wst)) {
                                continue;
                            }
                            weg2.add(i);
                        }
                    }
                    for (int i : weg2) {
                        s[i] = false;
                    }
                    geaendert |= !weg2.isEmpty();
                }
            }
            return s;
        }

        /**
         * Reads the eight neighbours of cell i clockwise from north; i must not lie on the grid
         * border.
         */
        boolean[] ring(boolean[] s, int i) {
            boolean[] p = new boolean[8];
            for (int k = 0; k < 8; k++) {
                p[k] = s[i + RING[k][1] * w + RING[k][0]];
            }
            return p;
        }

        /**
         * Counts unset-to-set changes once around the ring, wrapping from index 7 to 0. A line end
         * gives 1, a cell in a straight line with only north and south set gives 2, and a
         * branching point gives 3 or more.
         */
        static int uebergaenge(boolean[] p) {
            int a = 0;
            for (int k = 0; k < 8; k++) {
                if (!p[k] && p[(k + 1) % 8]) {
                    a++;
                }
            }
            return a;
        }

        /** Wie breit der Gang an dieser Stelle ist — quer zur Richtung gemessen. */
        int breite(int x, int z, double dx, double dz) {
            double l = Math.hypot(dx, dz);
            if (l == 0) {
                return 1;
            }
            double qx = -dz / l, qz = dx / l;
            int b = 1;
            for (int seite = -1; seite <= 1; seite += 2) {
                for (int k = 1; k <= 5; k++) {
                    if (!wegBei((int) Math.round(x + seite * k * qx), (int) Math.round(z + seite * k * qz))) {
                        break;
                    }
                    b++;
                }
            }
            return Math.min(b, MAX_BREITE);
        }
    }

    // Der Graph: Knoten und die Pfade zwischen ihnen

    static final class Graph {
        final Raster r;
        /**
         * Per node id: a one-element array holding its representative cell, its kind and, in
         * mitglieder, its member cells; all three lists are appended together, so ids line up.
         */
        final List<int[]> knotenFeld = new ArrayList<>();
        final List<Strassennetz.Art> knotenArt = new ArrayList<>();
        final List<RohKante> kanten = new ArrayList<>();

        /**
         * felder runs from the representative cell of von to that of nach, both included;
         * durchgaengeAufloesen relies on this when it joins two edges.
         */
        static final class RohKante {
            int von;
            int nach;
            List<Integer> felder;
            boolean weg;

            RohKante(int von, int nach, List<Integer> felder) {
                this.von = von;
                this.nach = nach;
                this.felder = felder;
            }

            /**
             * Cells in walking order starting from node k; any k other than von yields the
             * reversed order.
             */
            List<Integer> ab(int k) {
                return k == von ? felder : felder.reversed();
            }
        }

        Graph(Raster r) {
            this.r = r;
        }

        /**
         * Modifies s, which must be the skeleton produced by ausduennen on the same raster.
         */
        static Graph aus(Raster r, boolean[] s) {
            var g = new Graph(r);
            int n = s.length;
            // Enden haben einen Nachbarn, Kreuzungen drei oder mehr Übergänge
            var art = new int[n]; // 0 keine 1 Ende 2 Kreuzung
            // Classification skips cells on the grid border; isolated skeleton cells are cleared
            // from s, so they never start or join a path.
            for (int i = 0; i < n; i++) {
                if (!s[i] || !r.drin(i, -1, -1) || !r.drin(i, 1, 1)) {
                    continue;
                }
                boolean[] p = r.ring(s, i);
                int b = 0;
                for (boolean v : p) {
                    if (v) {
                        b++;
                    }
                }
                if (b == 0) {
                    s[i] = false; // vereinzelt
                } else if (b == 1) {
                    art[i] = 1;
                } else if (Raster.uebergaenge(p) >= 3) {
                    art[i] = 2;
                }
            }
            // zusammenhängende Knotenfelder zu EINEM Knoten verschmelzen
            var gruppe = new int[n];
            Arrays.fill(gruppe, -1);
            // Flood-fills 8-connected node cells into one id; the node is a crossing if any member
            // is one, otherwise an end.
            for (int i = 0; i < n; i++) {
                if (art[i] == 0 || gruppe[i] >= 0) {
                    continue;
                }
                int id = g.knotenFeld.size();
                var mitglieder = new ArrayList<Integer>();
                var offen = new ArrayDeque<Integer>();
                offen.add(i);
                gruppe[i] = id;
                boolean kreuzung = false;
                while (!offen.isEmpty()) {
                    int c = offen.poll();
                    mitglieder.add(c);
                    kreuzung |= art[c] == 2;
                    for (int[] d : RING) {
                        int m = c + d[1] * r.w + d[0];
                        if (art[m] != 0 && gruppe[m] < 0) {
                            gruppe[m] = id;
                            offen.add(m);
                        }
                    }
                }
                // The representative is the member nearest to the members' mean column and row, so
                // it is always a skeleton cell. For the cells (0,0), (1,0) and (0,1) the mean is
                // (1/3, 1/3), which makes (0,0) the representative.
                double mx = mitglieder.stream().mapToInt(c -> c % r.w).average().orElse(0);
                double mz = mitglieder.stream().mapToInt(c -> c / r.w).average().orElse(0);
                int mitte = mitglieder.stream()
                        .min((a, b) -> Double.compare(
                                Math.hypot(a % r.w - mx, a / r.w - mz), Math.hypot(b % r.w - mx, b / r.w - mz)))
                        .orElseThrow();
                g.knotenFeld.add(new int[]{mitte});
                g.knotenArt.add(kreuzung ? Strassennetz.Art.KREUZUNG : Strassennetz.Art.ENDE);
                g.mitglieder.add(mitglieder);
            }
            // besucht marks path cells already taken by a traced edge, so a path between two nodes
            // is traced only from the side reached first.
            var besucht = new boolean[n];
            var direkt = new HashSet<Long>();
            // The bound is re-read each turn, so end nodes added by verfolgen are scanned as well.
            for (int id = 0; id < g.knotenFeld.size(); id++) {
                for (int m : g.mitglieder.get(id)) {
                    for (int[] d : RING) {
                        int nb = m + d[1] * r.w + d[0];
                        if (!s[nb] || gruppe[nb] == id) {
                            continue;
                        }
                        // A skeleton neighbour in another group means the two nodes touch; one
                        // two-cell edge between their representatives is added per pair.
                        if (gruppe[nb] >= 0) {
                            // The pair key is smaller id × 1,000,000 + larger id, the same from
                            // both sides: nodes 3 and 7 give 3000007.
                            long paar = (long) Math.min(id, gruppe[nb]) * 1_000_000 + Math.max(id, gruppe[nb]);
                            if (direkt.add(paar)) {
                                var felder = new ArrayList<>(List.of(g.feld(id), g.feld(gruppe[nb])));
                                g.kanten.add(new RohKante(id, gruppe[nb], felder));
                            }
                        } else if (!besucht[nb]) {
                            // Any other unvisited skeleton neighbour starts a new path from member
                            // m.
                            g.verfolgen(s, gruppe, besucht, id, m, nb);
                        }
                    }
                }
            }
            return g;
        }

        /**
         * Member cells per node id, in the same order as knotenFeld.
         */
        final List<List<Integer>> mitglieder = new ArrayList<>();

        int feld(int knoten) {
            return knotenFeld.get(knoten)[0];
        }

        /** Läuft einen Pfad von einem Knoten bis zum nächsten Knoten oder in eine Sackgasse. */
        private void verfolgen(boolean[] s, int[] gruppe, boolean[] besucht,
                               int start, int m, int erstes) {
            // The edge starts at the start node's representative, then the member it leaves from
            // if that differs, then the first path cell.
            var felder = new ArrayList<Integer>();
            felder.add(feld(start));
            if (m != feld(start)) {
                felder.add(m);
            }
            felder.add(erstes);
            besucht[erstes] = true;
            int vorher = m, jetzt = erstes;
            while (true) {
                // Ziel ist jedes Knotenfeld; der eigene Startknoten erst nach einigen Feldern
                int naechstes = -1;
                int ziel = -1;
                for (int[] d : RING) {
                    int nb = jetzt + d[1] * r.w + d[0];
                    // A node cell next to the current cell ends the walk. Cells of the start node
                    // count only once the path holds more than four cells, so the walk does not
                    // stop right beside the member it left.
                    if (s[nb] && nb != vorher && gruppe[nb] >= 0 && (gruppe[nb] != start || felder.size() > 4)) {
                        ziel = nb;
                        break;
                    }
                }
                if (ziel >= 0) {
                    int k = gruppe[ziel];
                    felder.add(ziel);
                    if (ziel != feld(k)) {
                        felder.add(feld(k));
                    }
                    // A path that returns to its own start node is dropped; its cells stay marked
                    // as visited.
                    if (k != start) {
                        kanten.add(new RohKante(start, k, felder));
                    }
                    return;
                }
                // gerade Nachbarn zuerst, Diagonalen erst im zweiten Durchgang
                for (int pass = 0; pass < 2 && naechstes < 0; pass++) {
                    for (int k = 0; k < 8; k++) {
                        // Even RING indices are the straight neighbours; preferring them keeps a
                        // staircase corner cell on the path instead of stepping past it diagonally
                        // and leaving it unvisited.
                        if ((k % 2 == 0) != (pass == 0)) {
                            continue;
                        }
                        int nb = jetzt + RING[k][1] * r.w + RING[k][0];
                        if (s[nb] && !besucht[nb] && gruppe[nb] < 0) {
                            naechstes = nb;
                            break;
                        }
                    }
                }
                // With no node cell and no unvisited path cell next to it, the current cell
                // becomes a new end node, entered in gruppe so that later walks stop there.
                if (naechstes < 0) {
                    // Sackgasse: hier entsteht ein neues Endstück
                    int id = knotenFeld.size();
                    knotenFeld.add(new int[]{jetzt});
                    knotenArt.add(Strassennetz.Art.ENDE);
                    mitglieder.add(List.of(jetzt));
                    gruppe[jetzt] = id;
                    kanten.add(new RohKante(start, id, felder));
                    return;
                }
                besucht[naechstes] = true;
                felder.add(naechstes);
                vorher = jetzt;
                jetzt = naechstes;
            }
        }

        /**
         * Counts edge ends at k by scanning all edges, so it always reflects the current edge
         * list.
         */
        int grad(int k) {
            int g = 0;
            for (RohKante e : kanten) {
                if (e.von == k) {
                    g++;
                }
                if (e.nach == k) {
                    g++;
                }
            }
            return g;
        }

        /**
         * Tests whether the node's representative cell lies within ANSCHLUSS of an area with a
         * kind. Such a node never counts as a loose end and is never merged as a pass-through.
         */
        boolean amPlatz(int k) {
            int f = feld(k);
            int x = f % r.w + r.x0, z = f / r.w + r.z0;
            return r.plaetze.stream().anyMatch(p -> p.art() != null && p.abstand(x, z) <= ANSCHLUSS);
        }

        void stummelEntfernen() {
            // Kurze Kanten mit losem Ende fern der Plätze entfernen und danach
            // Durchgänge zusammenlegen, höchstens drei Runden lang.
            for (int runde = 0; runde < 3; runde++) {
                boolean weg = false;
                // Iterates over a copy while removing from kanten; degrees are recomputed for each
                // edge, so removing one stub can expose the next within the same round.
                for (RohKante e : List.copyOf(kanten)) {
                    // Edges with six or more cells are kept whatever their ends are.
                    if (e.felder.size() >= 6) {
                        continue;
                    }
                    // An end is loose when this is its only edge and it is not near an area.
                    boolean vonEnde = grad(e.von) == 1 && !amPlatz(e.von);
                    boolean nachEnde = grad(e.nach) == 1 && !amPlatz(e.nach);
                    if (!vonEnde && !nachEnde) {
                        continue;
                    }
                    kanten.remove(e);
                    weg = true;
                }
                // Up to three rounds; the loop stops early when a round neither removes nor merges
                // anything.
                boolean verbunden = durchgaengeAufloesen();
                if (!weg && !verbunden) {
                    break;
                }
            }
        }

        /**
         * Ein Knoten fern der Plätze mit genau zwei Kanten zu verschiedenen
         * Nachbarn ist ein Durchgang: beide Kanten werden zu einer verbunden.
         */
        private boolean durchgaengeAufloesen() {
            // Each merge leaves node k without edges, so netz drops it; because kanten changes
            // inside the loop, later nodes already see the merged edges.
            boolean etwas = false;
            for (int k = 0; k < knotenFeld.size(); k++) {
                if (amPlatz(k)) {
                    continue;
                }
                List<RohKante> an = new ArrayList<>();
                for (RohKante e : kanten) {
                    if (e.von == k || e.nach == k) {
                        an.add(e);
                    }
                }
                if (an.size() != 2 || an.get(0) == an.get(1)) {
                    continue;
                }
                RohKante a = an.get(0), b = an.get(1);
                int va = a.von == k ? a.nach : a.von;
                int nb = b.von == k ? b.nach : b.von;
                // Skips self-loops and two parallel edges to the same neighbour, whose merge would
                // join a node to itself.
                if (va == k || nb == k || va == nb) {
                    continue;
                }
                // Walks a from va to k, then b from k to nb. The first cell of b's run is k's
                // representative, already the last cell of a's, so it is skipped: a = [5, 6, 7]
                // and b = [7, 8] give [5, 6, 7, 8].
                List<Integer> felder = new ArrayList<>(a.ab(va));
                List<Integer> rest = b.ab(k);
                felder.addAll(rest.subList(1, rest.size()));
                kanten.remove(a);
                kanten.remove(b);
                kanten.add(new RohKante(va, nb, felder));
                etwas = true;
            }
            return etwas;
        }

        Strassennetz netz(List<Platz> plaetze) {
            // Maps old node ids to output positions, with -1 for nodes left without edges.
            int[] neu = new int[knotenFeld.size()];
            Arrays.fill(neu, -1);
            var knoten = new ArrayList<Strassennetz.Knoten>();
            for (int k = 0; k < knotenFeld.size(); k++) {
                if (grad(k) == 0) {
                    continue;
                }
                neu[k] = knoten.size();
                int f = feld(k);
                int gr = grad(k);
                // The kind follows the final degree: 3 or more is a crossing and 1 an end, while 2
                // keeps the kind found on the skeleton.
                knoten.add(new Strassennetz.Knoten(punkt(f),
                        gr >= 3 ? Strassennetz.Art.KREUZUNG : gr == 1 ? Strassennetz.Art.ENDE : knotenArt.get(k)));
            }
            var fertig = new ArrayList<Strassennetz.Kante>();
            for (RohKante e : kanten) {
                // Each edge gets its simplified points and its measured width; the last value is
                // false for every edge here.
                fertig.add(new Strassennetz.Kante(neu[e.von], neu[e.nach], ausduennen(e.felder), messeBreite(e.felder), false));
            }
            // jeden Platz als Knoten anhängen und mit nahen Knoten verbinden
            for (Platz p : plaetze) {
                if (p.art() == null) {
                    continue;
                }
                // Each area with a kind becomes an extra node at its anchor. It is joined by a
                // straight two-point edge of width 0 to every road node within ANSCHLUSS of the
                // rectangle, but never to another area.
                int pk = knoten.size();
                knoten.add(new Strassennetz.Knoten(p.anker(), p.art()));
                for (int k = 0; k < knotenFeld.size(); k++) {
                    if (neu[k] < 0) {
                        continue;
                    }
                    var q = knoten.get(neu[k]).pos();
                    if (p.abstand(q.x(), q.z()) <= StrassenErkennung.ANSCHLUSS) {
                        fertig.add(new Strassennetz.Kante(neu[k], pk, List.of(q, p.anker()), 0, false));
                    }
                }
            }
            return new Strassennetz(knoten, fertig);
        }

        Punkt punkt(int f) {
            // Turns a cell index back into world x and z, and uses the cell's height as y.
            return new Punkt(f % r.w + r.x0, r.y[f], f / r.w + r.z0);
        }

        /** Median der Gangbreite entlang der Kante, ohne die beiden Felder an jedem Ende. */
        int messeBreite(List<Integer> felder) {
            // jedes zweite Feld, quer zur Richtung zwischen den Feldern zwei davor und zwei danach
            var werte = new ArrayList<Integer>();
            // Samples i = 2, 4, … while i < size - 2. For 7 cells that is i = 2 and 4; with widths
            // 3 and 5, the result is werte[1] = 5, the upper median for an even count.
            for (int i = 2; i < felder.size() - 2; i += 2) {
                int a = felder.get(i - 2), b = felder.get(i + 2), c = felder.get(i);
                werte.add(r.breite(c % r.w + r.x0, c / r.w + r.z0, b % r.w - a % r.w, b / r.w - a / r.w));
            }
            // Four cells or fewer give no sample; then the middle cell is measured across both
            // axes and the narrower width is returned.
            if (werte.isEmpty()) {
                int c = felder.get(felder.size() / 2);
                int x = c % r.w + r.x0, z = c / r.w + r.z0;
                return Math.min(r.breite(x, z, 1, 0), r.breite(x, z, 0, 1));
            }
            werte.sort(null);
            return werte.get(werte.size() / 2);
        }

        /** Douglas-Peucker-Vereinfachung; zwischen zwei behaltenen Punkten liegen höchstens HOECHSTENS Felder. */
        List<Punkt> ausduennen(List<Integer> felder) {
            // felder must not be empty; the first and last points are always kept.
            var p = felder.stream().map(this::punkt).toList();
            var behalten = new boolean[p.size()];
            behalten[0] = true;
            behalten[p.size() - 1] = true;
            dp(p, 0, p.size() - 1, behalten);
            // lange Lücken mit Zwischenpunkten auffüllen
            int letzter = 0;
            // Gaps longer than HOECHSTENS are then filled: with kept indices 0 and 20, indices 8
            // and 16 are kept as well.
            for (int i = 1; i < p.size(); i++) {
                if (behalten[i]) {
                    for (int j = letzter + HOECHSTENS; j < i; j += HOECHSTENS) {
                        behalten[j] = true;
                    }
                    letzter = i;
                }
            }
            var aus = new ArrayList<Punkt>();
            for (int i = 0; i < p.size(); i++) {
                if (behalten[i]) {
                    aus.add(p.get(i));
                }
            }
            return aus;
        }

        private static void dp(List<Punkt> p, int a, int b, boolean[] behalten) {
            // A range with no interior point needs no work.
            if (b <= a + 1) {
                return;
            }
            double best = 0;
            int idx = -1;
            // Finds the interior point farthest from the chord; on equal distances the first one
            // wins.
            for (int i = a + 1; i < b; i++) {
                double d = abstandZurStrecke(p.get(i), p.get(a), p.get(b));
                if (d > best) {
                    best = d;
                    idx = i;
                }
            }
            // A point deviating by more than one cell is kept and both halves are examined;
            // otherwise all interior points of this range are dropped.
            if (best > 1.0) {
                behalten[idx] = true;
                dp(p, a, idx, behalten);
                dp(p, idx, b, behalten);
            }
        }

        private static double abstandZurStrecke(Punkt q, Punkt a, Punkt b) {
            // Distance in three dimensions, so height changes count like horizontal offsets.
            double dx = b.x() - a.x(), dy = b.y() - a.y(), dz = b.z() - a.z();
            double l2 = dx * dx + dy * dy + dz * dz;
            // t is the projection of q onto ab, clamped to [0, 1], so a point beyond an end is
            // measured to that end, and a zero-length segment is measured to a. For a = (0,0,0), b
            // = (4,0,0) and q = (2,0,3), t = 0.5 and the distance is 3.
            double t = l2 == 0 ? 0 : Math.max(0,
                    Math.min(1, ((q.x() - a.x()) * dx + (q.y() - a.y()) * dy + (q.z() - a.z()) * dz) / l2));
            double ex = q.x() - a.x() - t * dx, ey = q.y() - a.y() - t * dy,
                    ez = q.z() - a.z() - t * dz;
            return Math.sqrt(ex * ex + ey * ey + ez * ez);
        }
    }

    /**
     * Straight neighbours used by the reachability search.
     */
    private static final int[][] VIER = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /** Himmelsrichtungen im Uhrzeigersinn, bei Norden beginnend. */
    private static final int[][] RING = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
    /**
     * Largest number of cells between two consecutive kept points of a simplified edge.
     */
    public static final int HOECHSTENS = 8;
    /**
     * Upper bound on every width returned by breite.
     */
    public static final int MAX_BREITE = 9;

}
