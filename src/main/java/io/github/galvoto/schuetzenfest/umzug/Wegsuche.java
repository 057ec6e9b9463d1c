package io.github.galvoto.schuetzenfest.umzug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;

/**
 * Findet Wege durchs Gelände, ohne von Blöcken zu wissen.
 *
 * Bewegt wird in die acht Himmelsrichtungen: ein achsenparalleler Schritt kostet einen Block, ein
 * diagonaler sqrt(2), jeweils mal dem Kostenfaktor des Geländes. Die Schätzung ist die Oktil-Distanz.
 */
public final class Wegsuche {

    /** Rand um das Rechteck der Endpunkte, damit Umwege nicht am Suchrand scheitern. */
    public static final int RAND = 32;

    /** Schnitt, ab dem die Suche aufgibt. */
    public static final int MAX_KNOTEN = 40_000;

    /** Höchstens so viele Schritte auf gerader Strecke, bevor {@link #ausduennen} doch einen Punkt behält. */
    public static final int HOECHSTENS = 8;

    /** Rückgabe von {@link Gelaende#stand}, wenn die Stelle nicht begehbar ist. */
    public static final int NICHT_BEGEHBAR = Integer.MIN_VALUE;

    private Wegsuche() {}

    /** Was die Suche vom Gelände wissen will. Sie fasst keine Blöcke an. */
    public interface Gelaende {
        /** Fußhöhe (die Zelle, in die der Spieler tritt) nahe {@code yNahe}, oder {@link #NICHT_BEGEHBAR}. */
        int stand(int x, int z, int yNahe);

        /** Kostenfaktor eines Schritts auf diese Stelle. */
        double kosten(int x, int z, int y);
    }

    private record Knoten(int x, int y, int z) {
        BlockPos pos() {
            return new BlockPos(x, y, z);
        }
    }

    private record Eintrag(Knoten k, double f) {}

    /** A* von {@code von} nach {@code nach}; {@code Optional.empty()} heißt: kein Weg gefunden. */
    public static Optional<List<BlockPos>> suchen(Gelaende g, BlockPos von, BlockPos nach) {
        return suchen(g, von, nach, MAX_KNOTEN);
    }

    /** {@link #suchen}, aber mit eigener Obergrenze für besuchte Knoten. */
    public static Optional<List<BlockPos>> suchen(Gelaende g, BlockPos von, BlockPos nach, int maxKnoten) {
        // Search box, e.g. x from 0 to 10 allows x in -32..42.
        int minX = Math.min(von.getX(), nach.getX()) - RAND;
        int maxX = Math.max(von.getX(), nach.getX()) + RAND;
        int minZ = Math.min(von.getZ(), nach.getZ()) - RAND;
        int maxZ = Math.max(von.getZ(), nach.getZ()) + RAND;

        Knoten start = new Knoten(von.getX(), von.getY(), von.getZ());
        // All maps are keyed by x and z only, so each column holds a single node, at the height by
        // which it was reached most cheaply.
        Map<Long, Double> kosten = new HashMap<>();
        Map<Long, Knoten> vorher = new HashMap<>();
        Map<Long, Knoten> knoten = new HashMap<>();
        PriorityQueue<Eintrag> offen = new PriorityQueue<>((a, b) -> Double.compare(a.f(), b.f()));

        long s = schluessel(start.x, start.z);
        kosten.put(s, 0.0);
        knoten.put(s, start);
        offen.add(new Eintrag(start, schaetzung(start.x, start.z, nach)));

        int besucht = 0;
        // Only expanded, non-stale entries count towards maxKnoten; once the limit is reached the
        // result is empty, even if a path exists.
        while (!offen.isEmpty() && besucht < maxKnoten) {
            Eintrag e = offen.poll();
            Knoten k = e.k();
            long ks = schluessel(k.x, k.z);
            double bisher = kosten.get(ks);
            // Veraltete Einträge überspringen: wurde die Zelle inzwischen billiger erreicht,
            // bleibt der f-Wert des alten Eintrags in der Warteschlange.
            if (e.f() > bisher + schaetzung(k.x, k.z, nach) + 1e-9) {
                continue;
            }
            besucht++;

            // Ziel erreicht, sobald der Knoten in jeder Achse höchstens einen Block danebenliegt.
            if (Math.abs(k.x - nach.getX()) <= 1
                    && Math.abs(k.z - nach.getZ()) <= 1
                    && Math.abs(k.y - nach.getY()) <= 1) {
                List<BlockPos> weg = new ArrayList<>();
                // Der Weg endet genau auf dem angefragten Ziel, nicht auf dem Knoten daneben.
                weg.add(nach);
                // Walks back through vorher until the start, which has no predecessor, and skips
                // cells in the target column so that nach is not added twice.
                for (Knoten c = k; c != null; c = vorher.get(schluessel(c.x, c.z))) {
                    if (c.x != nach.getX() || c.z != nach.getZ()) {
                        weg.add(c.pos());
                    }
                }
                Collections.reverse(weg);
                return Optional.of(weg);
            }

            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    int nx = k.x + dx;
                    int nz = k.z + dz;
                    if (nx < minX || nx > maxX || nz < minZ || nz > maxZ) {
                        continue;
                    }
                    // The current node's height is passed as the hint, so how far a step can climb
                    // or drop is set by the Gelaende.
                    int ny = g.stand(nx, nz, k.y);
                    if (ny == NICHT_BEGEHBAR) {
                        continue;
                    }
                    // Keine Ecke zwischen zwei Blöcken abschneiden.
                    if (dx != 0 && dz != 0
                            && (g.stand(k.x + dx, k.z, k.y) == NICHT_BEGEHBAR
                                    || g.stand(k.x, k.z + dz, k.y) == NICHT_BEGEHBAR)) {
                        continue;
                    }
                    // A diagonal step on ground with factor 2.0 costs about 2.83.
                    double schritt = (dx != 0 && dz != 0 ? Math.sqrt(2) : 1.0) * g.kosten(nx, nz, ny);
                    long ns = schluessel(nx, nz);
                    double neu = bisher + schritt;
                    Double alt = kosten.get(ns);
                    // The tolerance stops floating-point noise from re-queuing a cell at
                    // practically equal cost.
                    if (alt == null || neu < alt - 1e-9) {
                        Knoten n = new Knoten(nx, ny, nz);
                        kosten.put(ns, neu);
                        vorher.put(ns, k);
                        knoten.put(ns, n);
                        // The older entry for this cell stays queued and is later dropped by the
                        // stale check.
                        offen.add(new Eintrag(n, neu + schaetzung(nx, nz, nach)));
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Wirft Punkte heraus, die auf gerader Strecke liegen. Geknickt wird nicht nur bei Richtungs-,
     * sondern auch bei Höhenwechsel.
     */
    public static List<BlockPos> ausduennen(List<BlockPos> weg) {
        // Up to two points come back as an unmodifiable copy, unchanged.
        if (weg.size() <= 2) {
            return List.copyOf(weg);
        }
        List<BlockPos> punkte = new ArrayList<>();
        punkte.add(weg.getFirst());
        int seitLetztem = 0;
        for (int i = 1; i < weg.size() - 1; i++) {
            BlockPos a = weg.get(i - 1);
            BlockPos b = weg.get(i);
            BlockPos c = weg.get(i + 1);
            // Auch auf gerader Strecke spätestens nach HOECHSTENS Schritten einen Punkt behalten.
            boolean knick = b.getX() - a.getX() != c.getX() - b.getX()
                    || b.getZ() - a.getZ() != c.getZ() - b.getZ()
                    || b.getY() != a.getY();
            seitLetztem++;
            // With HOECHSTENS 8, a long straight run keeps every eighth point.
            if (knick || seitLetztem >= HOECHSTENS) {
                punkte.add(b);
                seitLetztem = 0;
            }
        }
        punkte.add(weg.getLast());
        return punkte;
    }

    /** Setzt zwischen je zwei Punkte der Route die Wegpunkte des dazwischen gefundenen Weges. */
    public static Route verfeinern(Gelaende g, Route route) {
        // The route needs at least one point, because getFirst throws on an empty list.
        List<Wegpunkt> neu = new ArrayList<>();
        List<Wegpunkt> alt = route.punkte();
        neu.add(alt.getFirst());
        for (int i = 1; i < alt.size(); i++) {
            Wegpunkt von = alt.get(i - 1);
            Wegpunkt nach = alt.get(i);
            Optional<List<BlockPos>> weg = suchen(g, von.pos(), nach.pos());
            if (weg.isPresent()) {
                List<BlockPos> punkte = ausduennen(weg.get());
                // The first and last thinned points are the route points themselves and are left
                // out; if no path was found, the two points stay directly connected.
                for (BlockPos p : punkte.subList(1, Math.max(1, punkte.size() - 1))) {
                    neu.add(new Wegpunkt(p, MarkerArt.WEG));
                }
            }
            // Original points keep their art; only the inserted ones become WEG.
            neu.add(nach);
        }
        return new Route(neu);
    }

    private static double schaetzung(int x, int z, BlockPos nach) {
        int dx = Math.abs(x - nach.getX());
        int dz = Math.abs(z - nach.getZ());
        // Octile distance, e.g. dx=3, dz=1 gives 3 + 0.414 = 3.414; it stays a lower bound only
        // while every cost factor is at least 1.
        return Math.max(dx, dz) + (Math.sqrt(2) - 1) * Math.min(dx, dz);
    }

    private static long schluessel(int x, int z) {
        // x fills the upper 32 bits and z is masked to the lower 32, so a negative z cannot smear
        // its sign over x; x=1, z=-1 gives 0x00000001_FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }
}
