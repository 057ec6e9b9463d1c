package io.github.galvoto.schuetzenfest.festschmuck;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Die lückenlose Blockkette zwischen zwei Punkten: aus Start und Ziel entstehen die
 * einzelnen Glieder mit Durchhang und den Richtungen zu ihren Nachbarn.
 */
public final class RollenLinie {
    /** Größte Kettenlänge in Blöcken. */
    public static final int MAX_LAENGE = 48;

    /** Größter Durchhang in Blöcken. */
    public static final int MAX_DURCHHANG = 4;

    /** Unter dieser Spannweite hängt die Kette nicht durch. */
    public static final int OHNE_DURCHHANG_UNTER = 10;

    public record Punkt(int x, int y, int z, boolean entlangX,
                        int armZurueck, int armWeiter) {
    }

    /**
     * Richtungsnummer 0 bis 7 zum waagrechten Versatz (dx, dz), -1 ohne Versatz.
     */
    public static int arm(int dx, int dz) {
        int sx = Integer.signum(dx);
        int sz = Integer.signum(dz);
        if (sx == 0 && sz == 0) {
            return -1;
        }
        // 0 is −z, 2 is +x, 4 is +z and 6 is −x. Odd numbers are diagonals, and opposite
        // directions differ by 4. Only signs count, so (5, −1) gives 1.
        int[][] tabelle = {
                {7, 6, 5},   // x = -1
                {0, -1, 4},  // x =  0
                {1, 2, 3},   // x = +1
        };
        return tabelle[sx + 1][sz + 1];
    }

    private RollenLinie() {
    }

    /**
     * Durchhang in Blöcken nach waagrechter Spannweite: einer je fünf Blöcke,
     * höchstens {@link #MAX_DURCHHANG}.
     */
    public static int durchhang(int dx, int dz) {
        // Only the horizontal span counts. For example, 9.9 gives 0, 10 gives 2, 15 gives 3, and
        // 20 or more gives 4. So the first sag is 2 blocks, not 1.
        double spann = Math.hypot(dx, dz);
        if (spann < OHNE_DURCHHANG_UNTER) {
            return 0;
        }
        return (int) Math.min(MAX_DURCHHANG, Math.floor(spann / 5.0));
    }

    /**
     * Länge als größter Achsabstand.
     */
    public static int laenge(int x0, int y0, int z0, int x1, int y1, int z1) {
        return Math.max(Math.abs(x1 - x0), Math.max(Math.abs(y1 - y0), Math.abs(z1 - z0)));
    }

    /** Ohne Halterichtung an den Enden. */
    public static List<Punkt> punkte(int x0, int y0, int z0, int x1, int y1, int z1) {
        return punkte(x0, y0, z0, x1, y1, z1, -1, -1);
    }

    /**
     * Mit Halterichtung an Anfang und Ende ({@code -1}: keine).
     */
    public static List<Punkt> punkte(int x0, int y0, int z0, int x1, int y1, int z1,
                                     int haltAnfang, int haltEnde) {
        return punkte(x0, y0, z0, x1, y1, z1, haltAnfang, haltEnde, MAX_DURCHHANG);
    }

    /** Mit begrenztem Durchhang. */
    public static List<Punkt> punkte(int x0, int y0, int z0, int x1, int y1, int z1,
                                     int haltAnfang, int haltEnde, int maxDurchhang) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        int dz = z1 - z0;
        // Die Kette läuft längs der Achse mit dem größeren Versatz.
        boolean entlangX = Math.abs(dx) >= Math.abs(dz);
        int durchhang = Math.min(maxDurchhang, durchhang(dx, dz));
        // There is one step per block of the longer horizontal axis. Height gaps are filled in the
        // loop.
        int n = Math.max(Math.abs(dx), Math.abs(dz));

        // Keeps first-seen order and drops positions that rounding produces twice.
        Set<List<Integer>> gesehen = new LinkedHashSet<>();
        // Rohglieder in Reihenfolge, ohne Doppelte.
        List<int[]> roh = new ArrayList<>();
        int[] vorher = null;

        for (int k = 0; k <= n; k++) {
            double t = n == 0 ? 0.0 : (double) k / n;
            int x = (int) Math.round(x0 + dx * t);
            int z = (int) Math.round(z0 + dz * t);
            // Same parabola as KettenSpannEntity.punkt, rounded, e.g. sag 2 at t = 0.5 lowers the
            // point by 2.
            int y = (int) Math.round(y0 + dy * t - durchhang * 4.0 * t * (1.0 - t));
            // A purely vertical span is a single column ending at y1.
            if (n == 0) {
                y = y1;
            }

            if (vorher != null) {
                // Höhensprünge zum vorigen Glied mit senkrechten Gliedern füllen.
                int sy = Integer.signum(y - vorher[1]);
                // Fillers stand at the previous x,z and stop one short of y; the new member itself
                // follows below.
                for (int yy = vorher[1] + sy; yy != y && sy != 0; yy += sy) {
                    hinzu(roh, gesehen, vorher[0], yy, vorher[2]);
                }
            } else if (n == 0) {
                int sy = Integer.signum(y1 - y0);
                // A vertical-only span is filled from y0 to one short of y1.
                for (int yy = y0; yy != y1 && sy != 0; yy += sy) {
                    hinzu(roh, gesehen, x, yy, z);
                }
            }
            hinzu(roh, gesehen, x, y, z);
            vorher = new int[] {x, y, z};
        }

        // Straight fallback: 2 (+x) along X, otherwise 0.
        int gerade = entlangX ? 2 : 0;
        List<Punkt> punkte = new ArrayList<>(roh.size());
        for (int i = 0; i < roh.size(); i++) {
            int[] p = roh.get(i);
            // Vertical fillers share x,z, so they are skipped when looking for neighbours.
            int zurueck = nachbarArm(roh, i, -1);
            int weiter = nachbarArm(roh, i, 1);

            // Fehlt ein Nachbar, gilt am Ende die Halterichtung, sonst die Gegenrichtung.
            if (zurueck < 0) {
                // Holding directions apply only at the very first and last member.
                zurueck = haltAnfang >= 0 && i == 0 ? haltAnfang : gegenueber(weiter);
            }
            if (weiter < 0) {
                weiter = haltEnde >= 0 && i == roh.size() - 1 ? haltEnde : gegenueber(zurueck);
            }
            // This happens for a column with no horizontal offset at all.
            if (zurueck < 0 || weiter < 0) {
                zurueck = gegenueber(gerade);
                weiter = gerade;
            } else if (!passt(zurueck, weiter)) {
                // Knick zu scharf: eine Seite gerade ausrichten.
                if (i == 0) {
                    zurueck = gegenueber(weiter);
                } else {
                    weiter = gegenueber(zurueck);
                }
            }

            punkte.add(new Punkt(p[0], p[1], p[2], entlangX, zurueck, weiter));
        }
        return punkte;
    }

    private static void hinzu(List<int[]> roh, Set<List<Integer>> gesehen, int x, int y, int z) {
        if (gesehen.add(List.of(x, y, z))) {
            roh.add(new int[] {x, y, z});
        }
    }

    /** Ob zwei Arme mindestens 90° auseinanderliegen. */
    public static boolean passt(int a, int b) {
        // floorMod keeps negative differences in 0 to 7. d = 0, 1 or 7 (same direction or 45°)
        // fails, e.g. 2 and 3.
        int d = Math.floorMod(a - b, 8);
        return d >= 2 && d <= 6;
    }

    /** Die Gegenrichtung eines Arms, -1 bleibt -1. */
    private static int gegenueber(int arm) {
        // For example, 6 gives 2 and 7 gives 3.
        return arm < 0 ? -1 : (arm + 4) % 8;
    }

    /** Richtung zum nächsten waagrecht versetzten Glied in Schrittrichtung, sonst -1. */
    private static int nachbarArm(List<int[]> roh, int i, int schritt) {
        int[] p = roh.get(i);
        // Scans past vertical neighbours to the first member with a horizontal offset.
        for (int j = i + schritt; j >= 0 && j < roh.size(); j += schritt) {
            int[] q = roh.get(j);
            int arm = arm(q[0] - p[0], q[2] - p[2]);
            if (arm >= 0) {
                return arm;
            }
        }
        return -1;
    }
}
