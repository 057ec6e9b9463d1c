/*
 * Builds the fixed list of carousel lamp positions. Each lamp is tagged with a KarussellLichter
 * group, its index and count within that group, a seat or spoke number, and the name of the model
 * part it hangs on. plaetze first walks the twelve spokes, then the roof parts, the dome, the 24
 * platform rings, the horse poles, ORGEL and KASSE. Colours are delegated to
 * KarussellLichter.farbe, and part names come from the small name helpers.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Lampenorte des Karussells, jede Lampe mit ihrer KarussellLichter-Gruppe.
 */
public final class KarussellLampen {

    private KarussellLampen() {
    }

    /** Name des drehenden Teils. */
    public static final String DREHTEIL = "drehteil";
    /** Teil der Orgel. */
    public static final String ORGEL = "orgel";
    /** Teil der Kasse. */
    public static final String KASSE = "kasse";

    /**
     * Ein Lampenort: Gruppe, Index und Anzahl in der Gruppe, Platz, Eltern-Teil und Lage.
     */
    public record Platz(KarussellLichter.Gruppe gruppe, int index, int anzahl,
                        int platz, String eltern, float x, float y, float z) {
        /**
         * The name is built from the group's ordinal, so reordering the Gruppe constants changes
         * every name; for example BLENDE lamp 3 on platz 0 becomes l_0_0_3.
         */
        public String name() {
            // eindeutig je Gruppe, Platz und Index
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        /**
         * The colour depends on group, index and platz, so a lamp whose index runs across all
         * spokes gets a colour sequence that spans the whole ring.
         */
        public RiesenradLichter.Farbe farbe() {
            return KarussellLichter.farbe(gruppe, index, platz);
        }
    }

    /**
     * Part names take the raw number: ring runs 0..23, and plaetze only ever passes even numbers
     * to dach.
     */
    public static String ring(int j) {
        return "ring_" + j;
    }

    public static String strahl(int k) {
        return "strahl_" + k;
    }

    public static String blende(int k) {
        return "blende_" + k;
    }

    public static String dach(int j) {
        return "dach_" + j;
    }

    public static String krone(int k) {
        return "krone_" + k;
    }

    public static String mittel(int k) {
        return "mittel_" + k;
    }

    /**
     * Oberkante des Kamms an x: Kosinusbogen von -28.5 an den Enden bis -32 in der Mitte.
     */
    public static float kammOben(float x) {
        // This is half the crest width of 23.2; x is clamped to ±1 of it, so beyond ±11.6 the
        // curve stays flat at -28.5.
        float halb = 23.2f / 2;
        double c = Math.cos(Math.PI * Math.max(-1, Math.min(1, x / halb)) / 2);
        // Example: x=0 gives cos 0 = 1 and so -32; x=8 gives cos(0.69·π/2) ≈ 0.47 and so about
        // -30.14.
        return (float) (-28.5 - 3.5 * c);
    }

    /**
     * Alle Lampen des Karussells.
     */
    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();
        // Each pass for spoke k adds that spoke's BLENDE, KAMM, OVAL, BEHANG, SCHILD, STRAHL,
        // KRONE and KRONENKAMM lamps, plus MITTELBAU from k=2 on.
        int n = KarussellGeometrie.STRAHLEN;
        float vorBlende = -44.3f;
        for (int k = 0; k < n; k++) {
            String b = blende(k);
            for (int i = 0; i < KarussellLichter.BLENDE_JE; i++) {
                // Seven lamps are spread from -6.6 to 6.6 in steps of 13.2/6 = 2.2. The index
                // k*7+i runs across all spokes with count 84 and platz 0, so one pattern spans the
                // whole ring.
                float x = -6.6f + i * (13.2f / (KarussellLichter.BLENDE_JE - 1));
                liste.add(new Platz(KarussellLichter.Gruppe.BLENDE, k * KarussellLichter.BLENDE_JE + i,
                        n * KarussellLichter.BLENDE_JE, 0, b, x, -13.2f, vorBlende));
            }
            // Kamm: Lampen im Abstand 2 entlang der Oberkante
            for (int i = 0; i < KarussellLichter.KAMM_JE; i++) {
                // Nine lamps run from x=-8 to 8 in steps of 2, each set 0.9 off the crest curve at
                // that x.
                float x = -8 + i * (16f / (KarussellLichter.KAMM_JE - 1));
                float oben = kammOben(x);
                liste.add(new Platz(KarussellLichter.Gruppe.KAMM, k * KarussellLichter.KAMM_JE + i,
                        n * KarussellLichter.KAMM_JE, 0, b, x, oben + 0.9f, vorBlende));
            }
            for (int i = 0; i < KarussellLichter.OVAL_JE; i++) {
                // Angles start at -π/2 and step 36°, tracing an ellipse with half axes 6 and 4.5
                // around (0, -21). Unlike BLENDE, the index restarts on each spoke and the spoke
                // number goes into platz.
                double w = -Math.PI / 2 + i * 2 * Math.PI / KarussellLichter.OVAL_JE;
                liste.add(new Platz(KarussellLichter.Gruppe.OVAL, i, KarussellLichter.OVAL_JE, k,
                        b, 6 * (float) Math.cos(w), -21 + 4.5f * (float) Math.sin(w), vorBlende + 0.1f));
            }
            // Behang: fünf Lampen je Bogen
            float bogen = 23.2f / KarussellLichter.BEHANG_JE;
            for (int i = 0; i < KarussellLichter.BEHANG_JE; i++) {
                // bogen is 23.2/5 = 4.64, so the lamps sit at -9.28, -4.64, 0, 4.64 and 9.28, each
                // in the middle of its arc.
                float x = -11.6f + (i + 0.5f) * bogen;
                liste.add(new Platz(KarussellLichter.Gruppe.BEHANG, k * KarussellLichter.BEHANG_JE + i,
                        n * KarussellLichter.BEHANG_JE, 0, b, x, -7.2f, -44.399998f));
            }
            // Schild am Strahl
            String s = strahl(k);
            float vorSchild = -45.6f;
            // These are eight fixed points hung on the strahl part rather than the blende part;
            // the count 8 equals SCHILD_JE.
            float[][] schild = {
                    {0, -33.2f},
                    {-2.2f, -29.5f},
                    {2.2f, -29.5f},
                    {-2.2f, -22}, {2.2f, -22},
                    {-2.2f, -15}, {2.2f, -15}, {0, -12.8f}};
            for (int i = 0; i < schild.length; i++) {
                liste.add(new Platz(KarussellLichter.Gruppe.SCHILD, i, 8, k, s,
                        schild[i][0], schild[i][1], vorSchild));
            }
            // Lampen entlang des Strahls
            for (int i = 0; i < KarussellLichter.STRAHL_JE; i++) {
                // Eight lamps are spaced 4 apart along the spoke, at z = -12, -16, ... -40.
                liste.add(new Platz(KarussellLichter.Gruppe.STRAHL, i, KarussellLichter.STRAHL_JE, k, s,
                        0, -10, -(12 + i * 4f)));
            }
            // Kronen: zwei Lampen und eine auf dem Kamm
            String kr = krone(k);
            for (int i = 0; i < KarussellLichter.KRONE_JE; i++) {
                // The index k*2+i counts over all 24 crown lamps, with the first lamp at x=-1.6
                // and the second at 1.6.
                liste.add(new Platz(KarussellLichter.Gruppe.KRONE, k * KarussellLichter.KRONE_JE + i,
                        n * KarussellLichter.KRONE_JE, 0, kr, i == 0 ? -1.6f : 1.6f, -44.9f, -13.400001f));
            }
            liste.add(new Platz(KarussellLichter.Gruppe.KRONENKAMM, k, n, 0, kr, 0, -57.1f, -13.1f));
            // Spokes 0 and 1 get no MITTELBAU lamps, so only ten spokes carry seven rows each,
            // from y=16 down to -8 in steps of 4.
            if (k >= 2) {
                // Mittelbau: sieben Reihen je Strahl ab dem dritten
                for (int r = 0; r < KarussellLichter.MITTELBAU_REIHEN; r++) {
                    liste.add(new Platz(KarussellLichter.Gruppe.MITTELBAU, r,
                            KarussellLichter.MITTELBAU_REIHEN, k, mittel(k), -2.6999998f,
                            16f - r * 4f, -9.9f));
                }
            }
        }
        // The last roof lamp sits 2.5 before the roof length and the others at fixed distances 10
        // to 28; entlang must hold DACH_JE entries.
        float laenge = KarussellMasse.dachLaenge();
        // Dach: jedes zweite Dachteil, fünf Lampen entlang
        float[] entlang = {10, 16, 22, 28, laenge - 2.5f};
        // j steps 0, 2, ... 22, so lamps go on twelve dach parts, and platz j/2 = 0..11 chooses
        // their colour.
        for (int j = 0; j < 2 * KarussellGeometrie.STRAHLEN; j += 2) {
            for (int i = 0; i < KarussellLichter.DACH_JE; i++) {
                liste.add(new Platz(KarussellLichter.Gruppe.DACH, i, KarussellLichter.DACH_JE, j / 2,
                        dach(j), 0, -1.5f, entlang[i]));
            }
        }
        // Kuppel: acht Lampen im Kreis, dazu vier am Knauf
        for (int i = 0; i < 8; i++) {
            // Eight dome lamps sit at 45° steps on a circle 0.6 wider than KUPPEL_HALB[1]; with
            // the four knob lamps indexed 8..11, they make up the count of 12.
            double w = i * Math.PI / 4;
            float r = KarussellMasse.KUPPEL_HALB[1] + 0.6f;
            liste.add(new Platz(KarussellLichter.Gruppe.KUPPEL, i, KarussellLichter.KUPPEL_LICHTER,
                    0, DREHTEIL, r * (float) Math.sin(w), KarussellMasse.KUPPEL_OBEN[1] + 1.5f, -r * (float) Math.cos(w)));
        }
        float[][] knauf = {{2.6f, 0}, {0, 2.6f}, {-2.6f, 0}, {0, -2.6f}};
        for (int i = 0; i < knauf.length; i++) {
            liste.add(new Platz(KarussellLichter.Gruppe.KUPPEL, 8 + i, KarussellLichter.KUPPEL_LICHTER,
                    0, DREHTEIL, knauf[i][0], -70f, knauf[i][1]));
        }
        // Plattform: ein Lampenpaar je Ring
        for (int j = 0; j < 2 * KarussellGeometrie.STRAHLEN; j++) {
            String tr = ring(j);
            for (int i = 0; i < KarussellLichter.PLATTFORM_JE; i++) {
                // The index j*2+i over 24 rings gives 48 lamps, a pair at x=±2.4 on each ring.
                liste.add(new Platz(KarussellLichter.Gruppe.PLATTFORM, j * KarussellLichter.PLATTFORM_JE + i,
                        2 * KarussellGeometrie.STRAHLEN * KarussellLichter.PLATTFORM_JE, 0, tr,
                        i == 0 ? -2.4f : 2.4f, 22.0f, -37f));
            }
        }
        // ein Licht an der Stange jedes Pferds
        for (int p = 0; p < KarussellGeometrie.PLAETZE; p++) {
            // Only seats where KarussellMasse.pferd is true get a pole lamp, placed at the pole
            // position and keyed by seat number.
            if (!KarussellMasse.pferd(p)) {
                continue;
            }
            float[] st = KarussellMasse.stangeLage(p);
            liste.add(new Platz(KarussellLichter.Gruppe.STANGE, 0, 1,
                    p, DREHTEIL, st[0], -9.6f, st[1]));
        }
        // Orgel: Rundbogen aus neun Lampen, dazu eine Reihe aus fünf
        float orgelZ = -12.6f;
        for (int i = 0; i < KarussellLichter.ORGEL_BOGEN; i++) {
            // w runs from 0 to π in eight steps, so x goes from -6 to 6 and y reaches its extreme
            // of -11 at the middle lamp, i=4.
            double w = i * Math.PI / (KarussellLichter.ORGEL_BOGEN - 1);
            liste.add(new Platz(KarussellLichter.Gruppe.ORGEL, i, KarussellLichter.ORGEL_BOGEN + KarussellLichter.ORGEL_REIHE,
                    0, ORGEL, -6 * (float) Math.cos(w), -5 - 6 * (float) Math.sin(w), orgelZ));
        }
        for (int i = 0; i < KarussellLichter.ORGEL_REIHE; i++) {
            // The row continues the index at 9..13, so the ORGEL count of 14 covers both arc and
            // row; x runs from -6 to 6 in steps of 3.
            liste.add(new Platz(KarussellLichter.Gruppe.ORGEL, KarussellLichter.ORGEL_BOGEN + i,
                    KarussellLichter.ORGEL_BOGEN + KarussellLichter.ORGEL_REIHE, 0, ORGEL,
                    -6 + i * 3f, 12, orgelZ));
        }
        // Kasse: vier Lampen je Wand, dazu vier nach den Knauf-Richtungen
        float d = 8.5f;
        int kasseI = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (int i = 0; i < 4; i++) {
                // r runs -6, -2, 2, 6 along each wall of a square at distance 8.5. The two
                // switches turn it a quarter turn per seite: side 0 lies at z=-8.5, side 1 at
                // x=8.5, side 2 at z=8.5 and side 3 at x=-8.5.
                float r = -6 + i * 4f;
                float x = switch (seite) {
                    case 0 -> r;
                    case 1 -> d;
                    case 2 -> -r;
                    default -> -d;
                };
                float z = switch (seite) {
                    case 0 -> -d;
                    case 1 -> r;
                    case 2 -> d;
                    default -> -r;
                };
                liste.add(new Platz(KarussellLichter.Gruppe.KASSE, kasseI++,
                        KarussellLichter.KASSE_LICHTER, 0, KASSE, x, 1, z));
            }
        }
        // The four knob directions scaled by 2.15 give points about 5.59 out, indexed 16..19 after
        // the 16 wall lamps.
        for (float[] k : knauf) {
            liste.add(new Platz(KarussellLichter.Gruppe.KASSE, kasseI++,
                    KarussellLichter.KASSE_LICHTER, 0, KASSE, k[0] * 2.15f, -1.5f,
                    k[1] * 2.15f));
        }
        // List.copyOf returns an unmodifiable list.
        return List.copyOf(liste);
    }
}
