package io.github.galvoto.schuetzenfest.festaufbau;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;

/**
 * A*-Wegsuche über begehbare Felder bis auf eine Reichweite an eine Stelle heran.
 */
public final class Laufweg {

    private Laufweg() {
    }

    /** Wie weit der Suchkasten über Start und Stelle hinausreicht. */
    static final int RAND = 16;
    /** Höchstzahl besuchter Knoten. */
    static final int MAX_KNOTEN = 3000;
    /** Kein Weg über dieses Feld. */
    public static final int NICHT_BEGEHBAR = Integer.MIN_VALUE;

    /** Das Gelände, auf dem gesucht wird. */
    public interface Gelaende {
        /**
         * Die Standhöhe auf dem Feld (x, z), von Höhe y aus gesehen, oder {@link #NICHT_BEGEHBAR}.
         */
        int stand(int x, int z, int y);
    }

    /**
     * Die Felder vom Start (ausgenommen) bis zum Ende des Wegs. {@code erreicht} sagt, ob das Ende
     * in Reichweite der Stelle liegt.
     */
    public record Weg(List<BlockPos> felder, boolean erreicht) {
    }

    private record Knoten(int x, int y, int z) {
    }

    private record Eintrag(Knoten k, double f) {
    }

    /**
     * Der Weg von {@code von} bis auf {@code reichweite} Blöcke an {@code stelle} heran. Wird sie
     * nicht erreicht, endet der Weg am nächsten gefundenen Feld.
     */
    public static Weg suchen(Gelaende g, BlockPos von, BlockPos stelle, double reichweite) {
        // The search box is the rectangle spanned by start and target, widened by RAND (16) on
        // every side.
        int minX = Math.min(von.getX(), stelle.getX()) - RAND;
        int maxX = Math.max(von.getX(), stelle.getX()) + RAND;
        int minZ = Math.min(von.getZ(), stelle.getZ()) - RAND;
        int maxZ = Math.max(von.getZ(), stelle.getZ()) + RAND;

        Knoten start = new Knoten(von.getX(), von.getY(), von.getZ());
        // Costs and predecessors are keyed by (x, z) only, so each column holds one height.
        Map<Long, Double> kosten = new HashMap<>();
        Map<Long, Knoten> vorher = new HashMap<>();
        PriorityQueue<Eintrag> offen =
                new PriorityQueue<>((a, b) -> Double.compare(a.f(), b.f()));

        kosten.put(schluessel(start.x, start.z), 0.0);
        offen.add(new Eintrag(start, schaetzung(start.x, start.z, stelle, reichweite)));
        Knoten bester = start;
        double besterAbstand = abstand2(start.x, start.z, stelle);
        int besucht = 0;

        // Stops after MAX_KNOTEN expansions and falls back to the closest field.
        while (!offen.isEmpty() && besucht < MAX_KNOTEN) {
            Eintrag e = offen.poll();
            Knoten k = e.k();
            double bisher = kosten.get(schluessel(k.x, k.z));
            // Skips stale queue entries left behind after a cheaper route to the same field was
            // found.
            if (e.f() > bisher + schaetzung(k.x, k.z, stelle, reichweite) + 1e-9) {
                continue;
            }
            besucht++;
            double a = abstand2(k.x, k.z, stelle);
            // Squared distances avoid a square root.
            if (a <= reichweite * reichweite) {
                return new Weg(zurueck(vorher, k, start), true);
            }
            if (a < besterAbstand - 1e-9) {
                bester = k;
                besterAbstand = a;
            }

            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    int nx = k.x + dx, nz = k.z + dz;
                    if (nx < minX || nx > maxX || nz < minZ || nz > maxZ) {
                        continue;
                    }
                    // The neighbour's height is looked up from the current height.
                    int ny = g.stand(nx, nz, k.y);
                    if (ny == NICHT_BEGEHBAR) {
                        continue;
                    }
                    // Diagonal nur, wenn beide Nachbarfelder an der Ecke frei sind.
                    if (dx != 0 && dz != 0
                            && (!frei(g.stand(k.x + dx, k.z, k.y), k.y, ny)
                                    || !frei(g.stand(k.x, k.z + dz, k.y), k.y, ny))) {
                        continue;
                    }
                    // Diagonal steps cost √2, straight ones 1, matching their straight-line
                    // length.
                    double neu = bisher + (dx != 0 && dz != 0 ? Math.sqrt(2) : 1.0);
                    long ns = schluessel(nx, nz);
                    Double alt = kosten.get(ns);
                    if (alt == null || neu < alt - 1e-9) {
                        Knoten n = new Knoten(nx, ny, nz);
                        kosten.put(ns, neu);
                        vorher.put(ns, k);
                        offen.add(new Eintrag(n, neu + schaetzung(nx, nz, stelle, reichweite)));
                    }
                }
            }
        }

        // Nicht ganz bis ran: der Weg zum nächsten gefundenen Feld.
        return new Weg(zurueck(vorher, bester, start), false);
    }

    /** Ein Nachbarfeld ist frei, wenn es begehbar und nicht höher als Start und Ziel ist. */
    private static boolean frei(int seite, int von, int nach) {
        return seite != NICHT_BEGEHBAR && seite <= Math.max(von, nach);
    }

    private static List<BlockPos> zurueck(Map<Long, Knoten> vorher, Knoten ende,
            Knoten start) {
        List<BlockPos> weg = new ArrayList<>();
        // Walks back to the start, which is left out. If the end is the start, the list is empty.
        for (Knoten c = ende; c != null && (c.x != start.x || c.z != start.z);
                c = vorher.get(schluessel(c.x, c.z))) {
            weg.add(new BlockPos(c.x, c.y, c.z));
        }
        Collections.reverse(weg);
        return weg;
    }

    private static double abstand2(int x, int z, BlockPos stelle) {
        // The +0.5 terms cancel, so this is the squared difference of block coordinates.
        double dx = x + 0.5 - (stelle.getX() + 0.5);
        double dz = z + 0.5 - (stelle.getZ() + 0.5);
        return dx * dx + dz * dz;
    }

    /** Zulässige Schätzung: Luftlinie abzüglich der Reichweite. */
    private static double schaetzung(int x, int z, BlockPos stelle, double reichweite) {
        // This never overestimates: each step costs its own straight-line length, and arriving
        // needs at least distance minus reichweite.
        return Math.max(0, Math.sqrt(abstand2(x, z, stelle)) - reichweite);
    }

    private static long schluessel(int x, int z) {
        // z is masked so its sign bits cannot overwrite x. For example, (1, -1) becomes
        // 0x00000001FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }
}
