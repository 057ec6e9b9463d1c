package io.github.galvoto.schuetzenfest.erdbau;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Der Erdplan: die Spalten, die abzutragen sind, je vier Werte (x, z, Höhe, Info), und die
 * Rechnungen darauf.
 */
public final class Erdplan {
    /** Werte je Spalte. */
    public static final int FELDER = 4;
    /** Radius, in dem ein Hub Spalten abträgt. */
    public static final double HUB_RADIUS = 3.5;
    /** Abstand des Baggerstands vom bearbeiteten Feld. */
    public static final double REICHWEITE = 4.0;

    private Erdplan() {}

    /**
     * Abstand und Richtung in einem Wert.
     *
     * <pre>info = (abstand * 9) + (richteX + 1) * 3 + (richteZ + 1)</pre>
     */
    public static int info(int abstand, int richteX, int richteZ) {
        // richteX and richteZ must each be in -1..1 to decode correctly. Example: abstand 2 with
        // direction (1, -1) gives 18 + 6 + 0 = 24, and INNEN is 4.
        return abstand * 9 + (richteX + 1) * 3 + (richteZ + 1);
    }

    /** Die Info eines Feldes ohne Abstand und ohne Richtung. */
    public static final int INNEN = info(0, 0, 0);

    /** Der Abstand aus einer Info. */
    public static int abstand(int info) {
        // This is integer division and is meant for non-negative info values.
        return info / 9;
    }

    /** Die Richtung aus einer Info, je Koordinate minus eins bis plus eins. */
    public static int[] richtung(int info) {
        // floorMod keeps the remainder in 0..8. Example: info 24 gives r = 6, which decodes to {1,
        // -1}.
        int r = Math.floorMod(info, 9);
        return new int[] {r / 3 - 1, r % 3 - 1};
    }

    /**
     * Führt alte und neue Spalten zusammen: je Feld die kleinere Höhe und die Info mit dem
     * kleineren Abstand, bei Gleichstand die bisherige.
     */
    public static int[] zusammen(int[] alt, java.util.List<int[]> neu) {
        // Insertion order is kept: old fields come first, in their original order, then new fields
        // that were not there before.
        java.util.Map<Long, int[]> karte = new java.util.LinkedHashMap<>();
        // A trailing group of fewer than four values is ignored.
        for (int i = 0; i + 4 <= alt.length; i += 4)
            karte.put(schluessel(alt[i], alt[i + 1]),
                    new int[] {alt[i], alt[i + 1], alt[i + 2], alt[i + 3]});
        for (int[] s : neu)
            karte.merge(schluessel(s[0], s[1]), s.clone(), (a, b) ->
                    new int[] {a[0], a[1], Math.min(a[2], b[2]),
                            abstand(a[3]) <= abstand(b[3]) ? a[3] : b[3]});
        int[] aus = new int[karte.size() * 4];
        int i = 0;
        for (int[] s : karte.values()) {
            System.arraycopy(s, 0, aus, i, 4);
            i += 4;
        }
        return aus;
    }

    private static long schluessel(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }


    /** Spalten, die ein Bagger übernimmt; mehr als {@link #MAX_BAGGER} Bagger gibt es nicht. */
    public static final int SPALTEN_JE_BAGGER = 400;
    public static final int MAX_BAGGER = 4;

    /** Wie viele Bagger die Spalten brauchen: mindestens einer, höchstens {@link #MAX_BAGGER}. */
    public static int baggerZahl(int spalten) {
        // This is ceiling division: 401 columns need 2 excavators, and 2000 columns are capped at
        // 4. Zero columns still get one.
        return Math.max(1, Math.min(MAX_BAGGER, (spalten + SPALTEN_JE_BAGGER - 1) / SPALTEN_JE_BAGGER));
    }

    /** Der Schlüssel eines Feldes. */
    public static long feld(int x, int z) {
        return schluessel(x, z);
    }

    /** Die Feldschlüssel der Spalten mit den gegebenen Indizes. */
    public static Set<Long> felder(int[] spalten, List<Integer> indizes) {
        Set<Long> aus = new HashSet<>();
        // The indizes are column numbers, not array offsets, hence the factor of four.
        for (int i : indizes) aus.add(schluessel(spalten[i * 4], spalten[i * 4 + 1]));
        return aus;
    }

    /** Die Indizes der Spalten, deren Feld in {@code felder} liegt. */
    public static List<Integer> indizes(int[] spalten, Set<Long> felder) {
        List<Integer> aus = new ArrayList<>();
        for (int i = 0; i + 4 <= spalten.length; i += 4)
            if (felder.contains(schluessel(spalten[i], spalten[i + 1]))) aus.add(i / 4);
        return aus;
    }

    /**
     * Die nächste Spalte zu x,z, die von keinem gesperrten Punkt näher als {@code abstand} liegt;
     * -1, wenn es keine gibt.
     */
    public static int naechsteFreie(int[] spalten, double x, double z, List<double[]> sperre, double abstand) {
        int beste = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 4 <= spalten.length; i += 4) {
            double sx = spalten[i] + 0.5, sz = spalten[i + 1] + 0.5;
            boolean frei = true;
            for (double[] p : sperre) {
                // Only points strictly closer than abstand block a column; a column exactly
                // abstand away stays free. Distances are compared squared and measured from cell
                // centres.
                if ((sx - p[0]) * (sx - p[0]) + (sz - p[1]) * (sz - p[1]) < abstand * abstand) {
                    frei = false;
                    break;
                }
            }
            double a = (sx - x) * (sx - x) + (sz - z) * (sz - z);
            // The strict < means that, on a tie, the earlier column wins.
            if (frei && a < best) {
                best = a;
                beste = i / 4;
            }
        }
        return beste;
    }

    /** Die Spalte, deren nächster Punkt aus {@code von} am weitesten entfernt ist. */
    public static int entfernteste(int[] spalten, List<double[]> von) {
        // If von is empty, every column scores Double.MAX_VALUE and the first column is returned.
        // For an empty spalten the result is -1.
        int beste = -1;
        double best = -1.0;
        for (int i = 0; i + 4 <= spalten.length; i += 4) {
            double min = Double.MAX_VALUE;
            for (double[] p : von) {
                double dx = spalten[i] + 0.5 - p[0], dz = spalten[i + 1] + 0.5 - p[1];
                min = Math.min(min, dx * dx + dz * dz);
            }
            if (min > best) {
                best = min;
                beste = i / 4;
            }
        }
        return beste;
    }

    /** Die Spalte, die x,z am nächsten liegt; -1, wenn es keine gibt. */
    public static int naechste(int[] spalten, double x, double z) {
        int beste = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 4 <= spalten.length; i += 4) {
            double dx = spalten[i] + 0.5 - x, dz = spalten[i + 1] + 0.5 - z;
            double a = dx * dx + dz * dz;
            if (a < best) {
                best = a;
                beste = i / 4;
            }
        }
        return beste;
    }

    /** Die Spalten im {@link #HUB_RADIUS} um die Spalte {@code mitte}. */
    public static List<Integer> hub(int[] spalten, int mitte) {
        List<Integer> aus = new ArrayList<>();
        int mx = spalten[mitte * 4], mz = spalten[mitte * 4 + 1];
        for (int i = 0; i + 4 <= spalten.length; i += 4) {
            // Both sides use corner coordinates, so the offset cancels out. The test includes the
            // boundary and always includes mitte itself.
            double dx = spalten[i] - mx, dz = spalten[i + 1] - mz;
            if (dx * dx + dz * dz <= HUB_RADIUS * HUB_RADIUS) aus.add(i / 4);
        }
        return aus;
    }

    /** Das Feld ohne die Einträge mit den Indizes in {@code weg}, bei {@code felder} Werten je Eintrag. */
    public static int[] ohne(int[] spalten, List<Integer> weg, int felder) {
        // Each index in weg must be in range and occur only once, or the result size is wrong.
        boolean[] raus = new boolean[spalten.length / felder];
        for (int i : weg) raus[i] = true;
        int[] aus = new int[(raus.length - weg.size()) * felder];
        int j = 0;
        for (int i = 0; i < raus.length; i++) {
            if (!raus[i]) {
                System.arraycopy(spalten, i * felder, aus, j, felder);
                j += felder;
            }
        }
        return aus;
    }

    /**
     * Der Stand des Baggers {@link #REICHWEITE} vom Feld gx,gz entfernt, in {@code richtung} oder,
     * ohne Richtung, zur Mitte mx,mz hin; dazu der Gierwinkel.
     */
    public static double[] stand(int gx, int gz, int[] richtung, double mx, double mz) {
        double hx = richtung[0], hz = richtung[1];
        // With no direction, the stand points from the cell centre towards the middle mx, mz. If
        // the two coincide, it points along +z.
        if (hx == 0.0 && hz == 0.0) {
            hx = mx - (gx + 0.5);
            hz = mz - (gz + 0.5);
        }
        double l = Math.sqrt(hx * hx + hz * hz);
        if (l < 1e-6) {
            hx = 0.0;
            hz = 1.0;
            l = 1.0;
        }
        hx /= l;
        hz /= l;
        // Example: cell (10, 5) with direction {1, 0} gives the stand (14.5, 5.5) and a yaw of
        // -90°.
        return new double[] {gx + 0.5 + hx * REICHWEITE, gz + 0.5 + hz * REICHWEITE, gierwinkel(hx, hz)};
    }

    /** Der Gierwinkel in Grad für die Richtung x,z. */
    public static float gierwinkel(double x, double z) {
        // Uses Minecraft's yaw convention: +z gives 0° and +x gives -90°.
        return (float) Math.toDegrees(Math.atan2(-x, z));
    }

    /** Helfer je Spalten, zwischen {@link #MIN_ARBEITER} und {@link #MAX_ARBEITER}. */
    public static final int MIN_ARBEITER = 3, MAX_ARBEITER = 8;
    public static final int SPALTEN_JE_ARBEITER = 250;

    /** Wie viele Helfer kommen: einer mehr je {@link #SPALTEN_JE_ARBEITER} Spalten. */
    public static int arbeiter(int spalten) {
        // Example: 600 columns give 3 + 2 = 5 helpers, while 2000 columns give 11, which is
        // clamped to 8.
        return Math.clamp(MIN_ARBEITER + spalten / SPALTEN_JE_ARBEITER, MIN_ARBEITER, MAX_ARBEITER);
    }

    /**
     * Anheben, wenn kein Nachbar tiefer liegt als {@code y} und mindestens einer zwei oder mehr
     * Blöcke höher.
     */
    public static boolean anheben(int y, int[] nachbarn) {
        boolean kante = false;
        for (int n : nachbarn) {
            // Any lower neighbour rules out raising. An empty neighbour list gives false.
            if (n < y) return false;
            kante |= n - y >= 2;
        }
        return kante;
    }

    /** Die Beete als flaches Feld aus je drei Werten. */
    public static int[] beete(java.util.List<int[]> beete) {
        int[] aus = new int[beete.size() * 3];
        int i = 0;
        // Each bed needs at least three values; any further values are dropped.
        for (int[] b : beete) { aus[i++] = b[0]; aus[i++] = b[1]; aus[i++] = b[2]; }
        return aus;
    }

    public static int[] anhaengen(int[] a, int[] b) {
        int[] aus = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, aus, a.length, b.length);
        return aus;
    }

    public enum Pflanze { NICHTS, GRAS, BLUME, STRAUCH, BAUM }

    /**
     * Was auf einem Feld wächst, nach dem Zufallswert {@code r}; Bäume nur ab
     * {@link #BAUM_ABSTAND}.
     */
    public static Pflanze pflanze(double r, int abstand) {
        // Trees are checked first. Near the centre, r < 0.03 falls through to shrubs, so shrubs
        // get 7% there but only 4% from BAUM_ABSTAND outward.
        if (abstand >= BAUM_ABSTAND && r < 0.03) return Pflanze.BAUM;
        if (r < 0.07) return Pflanze.STRAUCH;
        if (r < 0.20) return Pflanze.BLUME;
        if (r < 0.55) return Pflanze.GRAS;
        return Pflanze.NICHTS;
    }

    /** Mindestabstand, ab dem ein Baum gepflanzt werden darf. */
    public static final int BAUM_ABSTAND = 6;

}
