package io.github.galvoto.schuetzenfest.dorf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.IntStream;

/**
 * Die Plattform für Bürgerhalle und Festwiese.
 * <p>
 * Lagen, Zaun und Erdbau liegen als Zahlen vor, ohne Minecraft.
 */
public final class Gelaendeplan {

    private Gelaendeplan() {}

    public static final int LAENGE = 76;
    public static final int BREITE_SCHMAL = 33;
    public static final int RAND = 12;
    /**
     * 57 is BREITE_SCHMAL plus RAND on both sides (33 + 2 × 12). BREITE_GROSS adds VORPLATZ on
     * both sides (57 + 2 × 18 = 93).
     */
    public static final int BREITE = 57;
    public static final int VORPLATZ = 18;
    public static final int BREITE_GROSS = 93;
    /** Die Breiten, von der größten zur kleinsten. */
    public static final int[] BREITEN = {BREITE_GROSS, BREITE, BREITE_SCHMAL};
    public static final int FREI_LAENGE = 44;
    public static final int HAUS_TIEFE = 31;
    public static final int HAUS_BREITE = 21;

    /** Größter Höhenunterschied, bei dem noch planiert wird. */
    public static final int MAX_HOEHENUNTERSCHIED = 6;
    public static final int MAX_HOEHENUNTERSCHIED_HANG = 14;
    public static final int MAX_HOEHENUNTERSCHIED_NOTFALL = 256;

    public static final int AUFSCHUETTEN_MAX = 6;
    /** Ein aufgeschütteter Block kostet so viel wie drei abgetragene. */
    public static final int FUELL_GEWICHT = 3;

    public static final int BOESCHUNG_FLACH = 2;

    public static final int PARADE_TIEFE = 28;
    /** Die Längskoordinate, auf der die Mitte der Lage liegt. */
    public static final int MITTE_U = 24;
    /**
     * The parade ground covers u from -28 to -1, in front of the meadow, which starts at u = 0.
     */
    public static final int U_MIN = -PARADE_TIEFE;
    public static final int TRIBUENE_U = -3;

    /** Abstände vom Zentrum, in denen nach einer Lage gesucht wird. */
    public static final int[] ABSTAENDE = {68, 74, 78};
    /** Weitere Abstände, wenn die nahen nicht reichen. */
    public static final int[] ABSTAENDE_WEIT = {92, 104, 116, 128};
    /** Alle Abstände zusammen. */
    public static final int[] ABSTAENDE_ALLE = IntStream
            .concat(Arrays.stream(ABSTAENDE), Arrays.stream(ABSTAENDE_WEIT))
            .toArray();

    /** Wie viele Richtungen man probiert, in gleichem Abstand im Kreis herum. */
    public static final int RICHTUNGEN = 16;

    /**
     * Ein Standort für die Plattform: Mitte in Weltkoordinaten, Achse und Richtung der
     * Längskoordinate, Abstand vom Zentrum und Breite.
     */
    public record Lage(int mitteX, int mitteZ, boolean entlangX, int weg, int abstand, int breite) {

        /** Wie viel quer an jeder Seite außerhalb des Kerns liegt. */
        public int zaunRand() {
            return Gelaendeplan.zaunRand(breite);
        }

        /** Die Querkoordinate der Mittellinie. */
        public int mitte() {
            return breite / 2;
        }

        /** Ob eine Stelle im Haus liegt. */
        public boolean imHaus(int u, int v) {
            return Gelaendeplan.imHaus(u, v, breite);
        }

        /**
         * Von der Plattform-Koordinate {@code (u, v)} auf die Weltkoordinate {@code (x, z)}.
         * <p>
         * {@code u} zählt längs, {@code v} quer: bei {@code breite / 2} liegt die Mittellinie.
         */
        public int[] welt(int u, int v) {
            // weg flips only the long axis. With weg = -1, u = 0 lands 24 blocks toward the
            // positive side of the centre. The cross axis is never mirrored.
            int laengs = (u - MITTE_U) * weg;
            int quer = v - breite / 2;
            return entlangX
                    ? new int[] {mitteX + laengs, mitteZ + quer}
                    : new int[] {mitteX + quer, mitteZ + laengs};
        }

        /** Das Gegenstück zu {@link #welt(int, int)}: {@code {u, v}}. */
        public int[] lokal(int x, int z) {
            int laengs = entlangX ? x - mitteX : z - mitteZ;
            int quer = entlangX ? z - mitteZ : x - mitteX;
            // Multiplying by weg again undoes welt only because weg is 1 or -1; any other value
            // breaks the round trip.
            return new int[] {laengs * weg + MITTE_U, quer + breite / 2};
        }

        /** Ob {@code (u, v)} im Kern liegt: vor der Wiese immer, sonst nur innerhalb des Zaunrands. */
        public boolean imKern(int u, int v) {
            // && binds tighter than ||, so every u below 0 counts whatever v is. With breite 57
            // the fence margin is 0, so the whole width is core.
            return u < 0 || v >= zaunRand() && v < breite - zaunRand();
        }

        /** Die Weltkoordinate der Mitte bei {@code u = 0}. */
        public int[] vorderkante() {
            return welt(0, mitte());
        }
    }

    /** Mögliche Lagen rings um das Zentrum, in der Standardbreite. */
    public static List<Lage> kandidaten(int zentrumX, int zentrumZ) {
        return kandidaten(zentrumX, zentrumZ, BREITE);
    }

    /** Mögliche Lagen rings um das Zentrum, in den nahen Abständen. */
    public static List<Lage> kandidaten(int zentrumX, int zentrumZ, int breite) {
        return kandidaten(zentrumX, zentrumZ, breite, ABSTAENDE);
    }

    /**
     * Mögliche Lagen rings um das Zentrum: je Abstand {@link #RICHTUNGEN} Richtungen.
     */
    public static List<Lage> kandidaten(int zentrumX, int zentrumZ, int breite, int[] abstaende) {
        List<Lage> lagen = new ArrayList<>();
        for (int abstand : abstaende) {
            for (int i = 0; i < RICHTUNGEN; i++) {
                double winkel = 2 * Math.PI * i / RICHTUNGEN;
                double dx = Math.cos(winkel);
                double dz = Math.sin(winkel);
                // For abstand 68 at 22.5°, 68 × cos ≈ 62.8, which rounds to 63.
                int mx = zentrumX + (int) Math.round(dx * abstand);
                int mz = zentrumZ + (int) Math.round(dz * abstand);
                // Die Lage zeigt entlang der stärkeren Achse vom Zentrum weg.
                boolean entlangX = Math.abs(dx) >= Math.abs(dz);
                int weg = entlangX ? (dx >= 0 ? 1 : -1) : (dz >= 0 ? 1 : -1);
                lagen.add(new Lage(mx, mz, entlangX, weg, abstand, breite));
            }
        }
        return lagen;
    }

    /**
     * Auf welche Höhe planiert wird, mit {@link #MAX_HOEHENUNTERSCHIED}.
     */
    public static OptionalInt planierhoehe(int[] hoehen, boolean[] geeignet) {
        return planierhoehe(hoehen, geeignet, MAX_HOEHENUNTERSCHIED);
    }

    /**
     * Der Median der Höhen, wenn alle Stellen geeignet sind und der Unterschied höchstens
     * {@code maxUnterschied} ist; sonst leer.
     */
    public static OptionalInt planierhoehe(int[] hoehen, boolean[] geeignet, int maxUnterschied) {
        // An empty array, a length mismatch or a single unsuitable column each yield no height.
        if (hoehen.length == 0 || hoehen.length != geeignet.length) {
            return OptionalInt.empty();
        }
        for (boolean g : geeignet) {
            if (!g) {
                return OptionalInt.empty();
            }
        }
        // The copy is sorted, so the caller's order is kept.
        int[] sortiert = hoehen.clone();
        Arrays.sort(sortiert);
        if (sortiert[sortiert.length - 1] - sortiert[0] > maxUnterschied) {
            return OptionalInt.empty();
        }
        // For an even count this takes the upper of the two middle values: {1, 2, 3, 4} gives 3.
        return OptionalInt.of(sortiert[sortiert.length / 2]);
    }

    /**
     * Das untere Viertel der Höhen, aber nicht unter {@code mindestens}.
     */
    public static int notfallhoehe(int[] hoehen, int mindestens) {
        int[] sortiert = hoehen.clone();
        Arrays.sort(sortiert);
        // This is index length / 4: 8 heights give the third-lowest, 3 heights give the lowest. An
        // empty array throws here.
        return Math.max(sortiert[sortiert.length / 4], mindestens);
    }

    /**
     * Was es kostet, die Stellen auf {@code hoehe} zu bringen: Abtragen zählt einfach,
     * Aufschütten mit {@link #FUELL_GEWICHT}.
     */
    public static int kosten(int[] hoehen, int hoehe) {
        int k = 0;
        for (int h : hoehen) {
            // At target 64, a column at 66 costs 2 and one at 62 costs 2 × 3 = 6.
            k += h > hoehe ? (h - hoehe) : (hoehe - h) * FUELL_GEWICHT;
        }
        return k;
    }

    /**
     * Der Unterschied zwischen höchster und niedrigster Stelle.
     */
    public static int unebenheit(int[] hoehen) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int h : hoehen) {
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        return max - min;
    }

    /**
     * Ob eine Längskoordinate im Paradeplatz vor der Wiese liegt.
     */
    public static boolean imParadeplatz(int u) {
        return u >= U_MIN && u < 0;
    }

    /**
     * Ob eine Stelle im Haus liegt, in der Standardbreite.
     */
    public static boolean imHaus(int u, int v) {
        return imHaus(u, v, BREITE);
    }

    /**
     * Wie viel quer an jeder Seite außerhalb des Kerns liegt.
     */
    public static int zaunRand(int breite) {
        // A breite of 57 gives 0 and 93 gives 18. Anything narrower than BREITE also gives 0.
        return Math.max(0, (breite - Gelaendeplan.BREITE) / 2);
    }

    public static boolean imHaus(int u, int v, int breite) {
        // For 57 the house spans v 18 to 38 (21 columns) and starts at u = 45, the last 31 rows of
        // 76. The width is exactly HAUS_BREITE only when breite - HAUS_BREITE is even.
        int rand = (breite - HAUS_BREITE) / 2;
        return u >= LAENGE - HAUS_TIEFE && v >= rand && v < breite - rand;
    }
}
