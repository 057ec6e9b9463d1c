/*
 * Computes where each lamp on the shooting booth sits, what colour it has and when it is lit.
 * plaetze() gathers the positions of all seven groups into one unmodifiable list. Each Platz
 * carries its group, its index within the group, the group size and a sub-slot (letter, row or
 * side). Positions are worked out in block units and turned into model units by platz(), with
 * block x 4.5 mapped to model x 0. farbe() and leuchtet() are static functions of group, index,
 * sub-slot and time, so they can be evaluated for any Platz at any moment. The lettering runs its
 * own cycle in schrift(), while the other timed groups reuse RiesenradLichter.leuchtet.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festaufbau.SchiessbudePlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SchiessbudenLampen {

    public static final String SCHRIFT = "SCHIESSBUDE";
    /**
     * Spacing between letter dots in model units; divided by JE_BLOCK it gives 0.1375 blocks per
     * dot column or row.
     */
    public static final float PUNKT = 1.1F;
    public static final double SCHRIFT_UNTEN = 0.4;
    public static final int SCHRIFT_ZEILEN = 7;
    /**
     * Forward offset in blocks for lamps on front faces; passed as -VOR it becomes z = -0.56 model
     * units.
     */
    static final double VOR = 0.07;

    /**
     * Model units per block: platz() multiplies every block coordinate by this.
     */
    static final float JE_BLOCK = 8.0F;
    /**
     * Model y for block height 0; block y values are subtracted from it, so by = 3 lands at model
     * y 0.
     */
    static final float BODEN = 24.0F;

    private SchiessbudenLampen() {}

    public static final int EMBLEM_LICHTER = 20;
    public static final int SEITEN_LICHTER = 3;
    public static final int FRIES_LICHTER = 18;
    public static final double FRIES_OBEN = 0.32;
    public static final int SAEULEN_LICHTER = 10;

    // Zeitlogik der „SCHIESSBUDE“-Schrift
    public static final int SCHRIFT_TAKT = 8;
    /**
     * One lettering cycle: 88 time units to light the eleven letters, 48 of blinking, then 24
     * fully lit.
     */
    public static final int SCHRIFT_ZYKLUS = 160;

    /** Punktraster der Buchstaben in 7 Zeilen, „#“ leuchtet. */
    static final Map<Character, String[]> ZEICHEN = Map.of(
            'S', new String[] {
                    ".###",
                    "#...",
                    "#...",
                    ".##.",
                    "...#",
                    "...#",
                    "###."
            },
            'C', new String[] {
                    ".###",
                    "#...",
                    "#...",
                    "#...",
                    "#...",
                    "#...",
                    ".###"
            },
            'H', new String[] {
                    "#..#",
                    "#..#",
                    "#..#",
                    "####",
                    "#..#",
                    "#..#",
                    "#..#"
            },
            'I', new String[] {
                    "###",
                    ".#.",
                    ".#.",
                    ".#.",
                    ".#.",
                    ".#.",
                    "###"
            },
            'E', new String[] {
                    "####",
                    "#...",
                    "#...",
                    "###.",
                    "#...",
                    "#...",
                    "####"
            },
            'B', new String[] {
                    "###.",
                    "#..#",
                    "#..#",
                    "###.",
                    "#..#",
                    "#..#",
                    "###."
            },
            'U', new String[] {
                    "#..#",
                    "#..#",
                    "#..#",
                    "#..#",
                    "#..#",
                    "#..#",
                    ".##."
            },
            'D', new String[] {
                    "###.",
                    "#..#",
                    "#..#",
                    "#..#",
                    "#..#",
                    "#..#",
                    "###."
            });

    /**
     * Width in dot columns, taken from the first row of the glyph; a character missing from
     * ZEICHEN makes get return null and throws NullPointerException.
     */
    static int breite(char c) {
        return ZEICHEN.get(c)[0].length();
    }

    public static int schriftBreite() {
        int b = -1;
        for (char c : SCHRIFT.toCharArray()) {
            b += breite(c) + 1;
        }
        return b;
    }

    /** Gruppen mit eigenen Reihenfolgen und Farbregeln. */
    public enum Gruppe { SCHRIFT, RAND, EMBLEM, FRIES, SAEULE, DECKE, RAHMEN }

    /**
     * platz is the letter number for SCHRIFT, the row for FRIES and DECKE, the side for SAEULE and
     * 0 otherwise; x, y and z are model units produced by platz().
     */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz,
            float x, float y, float z) {

        /**
         * Group ordinal, platz and index keep each name in plaetze() distinct, because within
         * every group the pair of platz and index never repeats; reordering Gruppe changes the
         * names.
         */
        public String name() {
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return SchiessbudenLampen.farbe(gruppe, index, platz);
        }

        public boolean klein() {
            return gruppe == Gruppe.SCHRIFT;
        }
    }

    // Blockkoordinaten in Modelleinheiten, x um die Mitte, y von oben gezählt.
    private static Platz platz(Gruppe g, int index, int anzahl, int platz,
            double bx, double by, double bz) {
        // Example: block point (4.5, 3.0, -VOR) becomes model (0, 0, -0.56); blocks 0 to 9 in x
        // span model x -36 to 36.
        return new Platz(g, index, anzahl, platz,
                (float) (-36.0 + bx * JE_BLOCK),
                (float) (BODEN - by * JE_BLOCK),
                (float) (bz * JE_BLOCK));
    }

    /** Die „SCHIESSBUDE“-Punkte in Blockeinheiten: x, y und Buchstabennummer. */
    public static List<double[]> schriftPunkte() {
        List<double[]> punkte = new ArrayList<>();
        double schritt = PUNKT / JE_BLOCK;
        // Centres the 53-column text on block x 4.5: links = 4.5 - 53 * 0.1375 / 2 = 0.85625.
        double links = 4.5 - schriftBreite() * schritt / 2.0;
        double unten = 3.4;
        int spalte0 = 0;
        for (int b = 0; b < SCHRIFT.length(); b++) {
            String[] zeichen = ZEICHEN.get(SCHRIFT.charAt(b));
            // Row 0 is the top row of a glyph and gets the largest value, unten + 6.5 * schritt;
            // row 6 gets unten + 0.5 * schritt.
            for (int zeile = 0; zeile < SCHRIFT_ZEILEN; zeile++) {
                for (int s = 0; s < zeichen[zeile].length(); s++) {
                    if (zeichen[zeile].charAt(s) == '#') {
                        // Each lit dot is stored at its cell centre (the +0.5); the third entry is
                        // the letter number b as a double, which plaetze() casts back to int.
                        punkte.add(new double[] {
                                links + (spalte0 + s + 0.5) * schritt,
                                unten + (SCHRIFT_ZEILEN - zeile - 0.5) * schritt,
                                b});
                    }
                }
            }
            // Skips the letter plus one gap column, matching the count in schriftBreite().
            spalte0 += zeichen[0].length() + 1;
        }
        return punkte;
    }

    /** Alle Lampenplätze der Bude in fester Reihenfolge. */
    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();

        // ---- „SCHIESSBUDE“ ----
        double mitte = 4.5;
        // Index i runs over all lettering dots, while p[2] carries the letter number that
        // schrift() times.
        List<double[]> schrift = schriftPunkte();
        for (int i = 0; i < schrift.size(); i++) {
            double[] p = schrift.get(i);
            liste.add(platz(Gruppe.SCHRIFT, i, schrift.size(), (int) p[2],
                    p[0], p[1], -VOR));
        }

        // ---- Schild-Rand ohne die Mitte, dazu drei Lichter je Seite ----
        List<double[]> rand = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            double x = 0.25 + i * 0.5;
            // Keeps top positions farther than 0.95 from the middle, dropping x = 3.75, 4.25, 4.75
            // and 5.25; 14 of 18 remain, and six side lights make 20 RAND lamps.
            if (Math.abs(x - mitte) > 0.9500000000000001) {
                rand.add(new double[] {x, SchiessbudePlan.schildOberkante(x) - 0.09});
            }
        }
        for (int seite = 0; seite < 2; seite++) {
            for (int i = 0; i < 3; i++) {
                // Side lights at x 0.09 and 8.91, three each at y 3.55, 4.02 and 4.49.
                rand.add(new double[] {seite == 0 ? 0.09 : 8.91,
                        3.55 + i * 0.47});
            }
        }
        for (int i = 0; i < rand.size(); i++) {
            liste.add(platz(Gruppe.RAND, i, rand.size(), 0, rand.get(i)[0], rand.get(i)[1], -VOR));
        }

        // ---- Emblemkranz: 20 Lichter auf einem Kreis mit Radius 0.75 ----
        double r = 0.75, emblemY = 5.18;
        for (int i = 0; i < EMBLEM_LICHTER; i++) {
            // Angle steps of 18 degrees, sin for x and cos for y: i = 0 sits at (4.5, 5.93), i = 5
            // at (5.25, 5.18).
            double w = Math.PI * 2 * i / EMBLEM_LICHTER;
            liste.add(platz(Gruppe.EMBLEM, i, EMBLEM_LICHTER, 0,
                    mitte + r * Math.sin(w), emblemY + r * Math.cos(w), -VOR));
        }

        // ---- Fries: zwei Reihen ----
        for (int reihe = 0; reihe < 2; reihe++) {
            // Row 0 at y 3.07, row 1 at y 3.29; the row goes into platz and picks the colour rule
            // in farbe().
            double y = 3.0 + (reihe == 0 ? 0.07 : 0.29000000000000004);
            for (int i = 0; i < FRIES_LICHTER; i++) {
                liste.add(platz(Gruppe.FRIES, i, FRIES_LICHTER, reihe, 0.25 + i * 0.5, y, -VOR));
            }
        }

        // ---- Säulen: 10 je Seite, abwechselnd versetzt ----
        for (int seite = 0; seite < 2; seite++) {
            double x = seite == 0 ? 0.5 : 8.5;
            for (int i = 0; i < SAEULEN_LICHTER; i++) {
                // Even lights shift -0.12 on the left column and +0.12 on the right, mirroring the
                // columns: left alternates 0.38/0.62, right 8.62/8.38, y from 0.375 to 2.625.
                double dx = (i % 2 == 0 ? -0.12 : 0.12) * (seite == 0 ? 1 : -1);
                liste.add(platz(Gruppe.SAEULE, i, SAEULEN_LICHTER, seite, x + dx, 0.375 + i * 0.25,
                        0.1175));
            }
        }

        // ---- Decke: drei Reihen, je Reihe Tiefe (z) und Randabstand (x) ----
        double deckeY = 2.94;
        // Each row is {z depth, inset from the sides} in blocks.
        double[][] reihen = {{0.5, 1.0}, {2.5, 2.0}, {3.5, 2.0}};
        for (int reihe = 0; reihe < reihen.length; reihe++) {
            double von = reihen[reihe][1] + 0.25;
            double bis = 9.0 - reihen[reihe][1];
            // Row 0: von 1.25, bis 8.0, round(13.5) + 1 = 15 lamps; rows 1 and 2: von 2.25, bis
            // 7.0, round(9.5) + 1 = 11 lamps, each at x = von + i * 0.5.
            int n = (int) Math.round((bis - von) / 0.5) + 1;
            for (int i = 0; i < n; i++) {
                liste.add(platz(Gruppe.DECKE, i, n, reihe, von + i * 0.5, deckeY, reihen[reihe][0]));
            }
        }

        // ---- Rahmen: 10 Lichter oben, 4 je Seite ----
        double rz = 4.94;
        List<double[]> rahmen = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            rahmen.add(new double[] {2.25 + i * 0.5, 2.9});
        }
        for (int seite = 0; seite < 2; seite++) {
            for (int i = 0; i < 4; i++) {
                // Side columns at x 2.06 and 6.94, four each from y 2.55 down to 1.20 in steps of
                // 0.45.
                rahmen.add(new double[] {seite == 0 ? 2.06 : 6.9399999999999995, 2.55 - i * 0.45});
            }
        }
        for (int i = 0; i < rahmen.size(); i++) {
            liste.add(platz(Gruppe.RAHMEN, i, rahmen.size(), 0, rahmen.get(i)[0], rahmen.get(i)[1],
                    rz));
        }

        // Group order is SCHRIFT, RAND, EMBLEM, FRIES row 0 then 1, SAEULE left then right, DECKE
        // rows 0 to 2, RAHMEN; list position differs from Platz.index.
        return List.copyOf(liste);
    }

    /** Farbe einer Position. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        // EMBLEM and FRIES row 0 cycle through the first six Farbe constants in declaration order;
        // floorMod keeps negative indices in range.
        return switch (gruppe) {
            case SCHRIFT -> RiesenradLichter.Farbe.GELB;
            case RAND -> Math.floorMod(index, 2) == 0 ? RiesenradLichter.Farbe.ROT
                    : RiesenradLichter.Farbe.WARMWEISS;
            case EMBLEM -> RiesenradLichter.Farbe
                    .values()[Math.floorMod(index, 6)];
            case FRIES -> platz == 0
                    ? RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)]
                    : Math.floorMod(index, 2) == 0 ? RiesenradLichter.Farbe.GELB
                    : RiesenradLichter.Farbe.WARMWEISS;
            // Pillars repeat ROT, GELB, WARMWEISS along each column, so index 4 is GELB.
            case SAEULE -> switch (index % 3) {
                case 0 -> RiesenradLichter.Farbe.ROT;
                case 1 -> RiesenradLichter.Farbe.GELB;
                default -> RiesenradLichter.Farbe.WARMWEISS;
            };
            case DECKE -> RiesenradLichter.Farbe.WARMWEISS;
            case RAHMEN -> Math.floorMod(index, 2) == 0 ? RiesenradLichter.Farbe.PINK
                    : RiesenradLichter.Farbe.BLAU;
        };
    }

    /** Ob eine Position zur Zeit {@code zeit} leuchtet; jede Gruppe hat ihr eigenes Zeitmodell. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit) {
        // SCHRIFT is timed by the letter number in platz, not the dot index; RAND, EMBLEM and
        // FRIES share the FELGE timing, SAEULE uses BEIN and RAHMEN uses SOCKEL.
        return switch (gruppe) {
            case SCHRIFT -> schrift(platz, zeit);
            case RAND, EMBLEM, FRIES -> RiesenradLichter.leuchtet(RiesenradLichter.Gruppe.FELGE,
                    index, anzahl, platz, zeit, true);
            case SAEULE -> RiesenradLichter.leuchtet(RiesenradLichter.Gruppe.BEIN,
                    index, anzahl, platz, zeit, true);
            case DECKE -> true; // immer an
            case RAHMEN -> RiesenradLichter.leuchtet(RiesenradLichter.Gruppe.SOCKEL,
                    index, anzahl, platz, zeit, true);
        };
    }

    /**
     * Lauflicht der Schrift, Zyklus von {@link #SCHRIFT_ZYKLUS}: zuerst geht Buchstabe für Buchstabe
     * an, je ein {@link #SCHRIFT_TAKT}; danach blinkt die Schrift sechs Takte lang, abwechselnd aus
     * und an; bis zum Ende des Zyklus bleibt sie an.
     */
    static boolean schrift(int buchstabe, float zeit) {
        // Wraps zeit into [0, 160) and keeps its fraction; negative times wrap too. Example: zeit
        // 250.5 gives t = 90.5.
        float t = Math.floorMod((long) Math.floor(zeit), SCHRIFT_ZYKLUS)
                + (zeit - (float) Math.floor(zeit));
        float aufbau = SCHRIFT.length() * SCHRIFT_TAKT;
        if (t < aufbau) {
            // Letter b lights at t = 8b and stays on, so letter 0 is on from t 0 and letter 10
            // from t 80.
            return t >= buchstabe * SCHRIFT_TAKT;
        }
        // Blinking spans t 88 to 136 in six phases of 8: t = 90.5 is phase 0 and dark, t = 100 is
        // phase 1 and lit.
        final float blinken = aufbau + 48.0F;
        if (t < blinken) {
            // Gerade Takte aus, ungerade an.
            return ((int) ((t - aufbau) / SCHRIFT_TAKT)) % 2 == 1;
        }
        // From t 136 to 160 the whole text stays lit until the cycle restarts.
        return true;
    }


}
