package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/** Wo die Lichter des Hau-den-Lukas an der Kulisse sitzen und wann sie leuchten.
 *  Farben und Lichtprogramme kommen aus RiesenradLichter. */
public final class LukasLampen {
    /**
     * Lamps use 8 pixels per block, not the 32 of LukasKulisse, but the same floor line.
     */
    public static final float JE_BLOCK = 8f, BODEN = LukasKulisse.BODEN;
    static final float VOR = 0.03f, BIRNE = 0.1f;

    /**
     * 20 scale bulbs / 4 gives stages 0..4. GLOCKE is one above the top stage, and NACHLEUCHTEN is
     * counted in client ticks.
     */
    public static final int JE_STUFE = 4,
        RUHE = -1, GLOCKE = 5, NACHLEUCHTEN = 50;
    /** Anzahl der Lampen auf dem Kronenbogen. */
    static final int KRONE_BOGEN = 40;
    /** Seitlicher Abstand der Skalareihen von der Mitte, in Blöcken. */
    public static final float SKALA_X = 0.42f;

    /** Lampengruppen der Kulisse und die Riesenrad-Gruppe, deren Lichtprogramm sie übernehmen. */
    public enum Gruppe {
        /** Leisten am Mast */
        LEISTE(RiesenradLichter.Gruppe.BEIN),
        /** Skala, Birnen-Index / JE_STUFE ergibt die Stufe */
        SKALA(RiesenradLichter.Gruppe.BEIN),
        /** Krone */
        KRONE(RiesenradLichter.Gruppe.FELGE),
        /** Gürtelband */
        BAND(RiesenradLichter.Gruppe.FELGE),
        /** Sterne an den Leisten */
        STERN(RiesenradLichter.Gruppe.NABE),
        /** Kisten */
        KISTE(RiesenradLichter.Gruppe.SOCKEL),
        /** Rückwand */
        RUECKEN(RiesenradLichter.Gruppe.SOCKEL);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /** Ein Leuchtpunkt, in Modellpixeln. */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {
        /** Name der Lampe, z. B. "l_0_2_3". */
        public String name() {
            // Example: SKALA (ordinal 1), row 0, bulb 7 gives "l_1_0_7". Names are unique only
            // while (group, row, index) is.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return LukasLampen.farbe(gruppe, index, platz);
        }

        /** Die Lage in Blöcken, x, y, z. */
        public float[] inBloecken() {
            // Inverse of the conversion in reihe.
            return new float[]{x / JE_BLOCK, (BODEN - y) / JE_BLOCK, z / JE_BLOCK};
        }
    }

    private LukasLampen() {
    }

    /** Alle Lampenpunkte der Kulisse. */
    public static List<Platz> plaetze() {
        List<Platz> l = new ArrayList<>();
        leisten(l);
        skala(l);
        krone(l);
        band(l);
        sterne(l);
        kisten(l);
        ruecken(l);
        return List.copyOf(l);
    }

    private static void reihe(List<Platz> l, Gruppe g, int platz, List<float[]> punkte) {
        for (int i = 0; i < punkte.size(); i++) {
            float[] p = punkte.get(i);
            // anzahl is the row length, so every lamp knows its row size. y is flipped: height 1
            // block becomes 24 - 8 = 16.
            l.add(new Platz(g, i, punkte.size(), platz, p[0] * JE_BLOCK, BODEN - p[1] * JE_BLOCK, p[2] * JE_BLOCK));
        }
    }

    /** Punkte von unten nach oben, in Blöcken. */
    private static List<float[]> senkrecht(float x, float z, float von, float bis, float schritt) {
        List<float[]> p = new ArrayList<>();
        // The epsilon keeps the end point despite float drift: 1.25..4.75 in steps of 0.25 gives
        // 15 points.
        for (float y = von; y <= bis + 1e-4f; y += schritt) {
            p.add(new float[]{x, y, z});
        }
        return p;
    }

    /** n Punkte von a nach b, jeweils in der Mitte ihres Abschnitts. */
    private static List<float[]> waagerecht(float a, float b, float y, float z, int n) {
        List<float[]> p = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Centres of n equal parts: -1.5..1.5 with n = 12 starts at -1.375, step 0.25.
            p.add(new float[]{a + (b - a) * (i + 0.5f) / n, y, z});
        }
        return p;
    }

    /** Tiefe der vorderen Lampenebene, in Blöcken. */
    static float vorn() {
        return 1.93875f;
    }

    /** Tiefe der Lampen an Krone und Band, in Blöcken. */
    static float krone() {
        return 3.06375f;
    }

    /** Seitlicher Abstand der Leisten von der Mitte, in Blöcken. */
    static float leisteX() {
        return 1.5625f;
    }

    private static void leisten(List<Platz> l) {
        /* Platz 0/1 vorn an den Leisten, 2/3 außen */
        float bis = 4.75f;
        float schritt = 0.25f;

        float aussen = 1.655f;
        float mitteZ = 2.5f;
        reihe(l, Gruppe.LEISTE, 0, senkrecht(-leisteX(), vorn(), 1.25f, bis, schritt));
        reihe(l, Gruppe.LEISTE, 1, senkrecht(leisteX(), vorn(), 1.25f, bis, schritt));
        reihe(l, Gruppe.LEISTE, 2, senkrecht(-aussen, mitteZ, 0.25f, bis, schritt));
        reihe(l, Gruppe.LEISTE, 3, senkrecht(aussen, mitteZ, 0.25f, bis, schritt));
    }

    /** Zwei Skalareihen von unten nach oben, JE_STUFE Birnen je Stufe. */
    private static void skala(List<Platz> l) {
        float schritt = 0.25f;
        float unten = schritt / 2f;
        // 0.125..4.875 gives 20 bulbs per row, four for each of the five stages.
        float bis = 5f - schritt / 2f;
        reihe(l, Gruppe.SKALA, 0, senkrecht(-SKALA_X, vorn(), unten, bis, schritt));
        reihe(l, Gruppe.SKALA, 1, senkrecht(SKALA_X, vorn(), unten, bis, schritt));
    }

    /** Stufe einer Skalabirne. */
    public static int stufe(int index) {
        // Example: bulb 7 is stage 1.
        return index / JE_STUFE;
    }

    /** Lampen entlang der Kronenoberkante, nur der obere Teil des Bogens. */
    private static void krone(List<Platz> l) {
        float ab = 0.1f;
        List<float[]> kurve = new ArrayList<>();
        // 401 samples over the crown width, so the arc-length spacing is close to even.
        for (int i = 0; i <= 400; i++) {
            float x = -1.505f + 3.01f * i / 400f;
            kurve.add(new float[]{x, LukasKulisse.kroneOben(x) - ab});
        }

        List<float[]> p = new ArrayList<>();
        for (float[] q : gleichmaessig(kurve, KRONE_BOGEN)) {
            // Only the upper arc is kept, so the row holds fewer than KRONE_BOGEN lamps.
            if (q[1] > 6.7875f) {
                p.add(new float[]{q[0], q[1], krone()});
            }
        }
        reihe(l, Gruppe.KRONE, 0, p);
    }

    /** n Punkte in gleichem Abstand entlang einer Kurve. */
    static List<float[]> gleichmaessig(List<float[]> kurve, int n) {
        // Cumulative arc length. The curve needs at least two points.
        double[] laenge = new double[kurve.size()];
        for (int i = 1; i < kurve.size(); i++) {
            laenge[i] = laenge[i - 1] + Math.hypot(kurve.get(i)[0] - kurve.get(i - 1)[0], kurve.get(i)[1] - kurve.get(i - 1)[1]);
        }
        double gesamt = laenge[laenge.length - 1];
        List<float[]> p = new ArrayList<>();
        int j = 1;
        for (int k = 0; k < n; k++) {
            // Targets are the midpoints of n equal pieces and only increase, so j never has to
            // move back.
            double ziel = (k + 0.5) * gesamt / n;
            while (j < laenge.length - 1 && laenge[j] < ziel) j++;
            // The 1e-9 floor keeps repeated points from dividing by zero.
            double t = (ziel - laenge[j - 1]) / Math.max(1e-9, laenge[j] - laenge[j - 1]);
            float[] a = kurve.get(j - 1), b = kurve.get(j);
            p.add(new float[]{(float) (a[0] + (b[0] - a[0]) * t), (float) (a[1] + (b[1] - a[1]) * t)});
        }
        return p;
    }

    /** Lampen um das Gürtelband: rechte Seite abwärts, untere Reihe von rechts nach links,
     *  linke Seite aufwärts. */
    private static void band(List<Platz> l) {
        float z = krone();
        float x = 1.3900001f;
        float unten = 5.8375f;
        float hoch = 0.75f;
        int seite = 3;

        List<float[]> p = new ArrayList<>();
        // The index runs unbroken around the band: 3 down, 16 along the bottom, 3 up, 22 lamps.
        for (int i = seite - 1; i >= 0; i--) {
            p.add(new float[]{x, LukasKulisse.BAND_UNTEN + hoch * (i + 0.5f) / seite, z});
        }
        List<float[]> reihe = waagerecht(-x, x, unten, z, 16);
        for (int i = reihe.size() - 1; i >= 0; i--) {
            p.add(reihe.get(i));
        }
        for (int i = 0; i < seite; i++) {
            p.add(new float[]{-x, LukasKulisse.BAND_UNTEN + hoch * (i + 0.5f) / seite, z});
        }
        reihe(l, Gruppe.BAND, 0, p);
    }

    /** Punkte auf dem Umriss eines fünfzackigen Sterns, jeKante Punkte je Kante. */
    static List<float[]> sternUmriss(float cx, float cy, float r, float innen, int jeKante, float z) {
        int zacken = 5;
        List<float[]> ecken = new ArrayList<>();
        for (int k = 0; k < 2 * zacken; k++) {
            // 10 corners alternating tip and notch, starting at the top and going clockwise.
            double w = Math.PI / 2 - k * Math.PI / zacken;
            float rr = (k % 2 == 0) ? r : r * innen;
            ecken.add(new float[]{cx + rr * (float) Math.cos(w), cy + rr * (float) Math.sin(w)});
        }
        List<float[]> p = new ArrayList<>();
        for (int k = 0; k < ecken.size(); k++) {
            float[] a = ecken.get(k);
            float[] b = ecken.get((k + 1) % ecken.size());
            for (int j = 0; j < jeKante; j++) {
                float t = (float) j / jeKante;
                p.add(new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, z});
            }
        }
        return p;
    }

    /** Eine Lampe auf jeder Zacke der beiden Leistensterne. */
    private static void sterne(List<Platz> l) {
        float klein = 0.25f;
        float cy = LukasKulisse.LEISTENSTERN_UNTEN + klein;
        float z = 2.47f;
        for (int s = 0; s < 2; s++) {
            // Radius 0.25 - 0.03 = 0.22. With one point per edge the outline is just the 10
            // corners.
            List<float[]> umriss = sternUmriss((s == 0 ? -1 : 1) * leisteX(), cy, klein - VOR, 0.45f, 1, z);
            List<float[]> zacken = new ArrayList<>();
            // Even entries are the five tips.
            for (int k = 0; k < umriss.size(); k += 2) {
                zacken.add(umriss.get(k));
            }
            reihe(l, Gruppe.STERN, s, zacken);
        }
    }

    /** Je eine Reihe oben und unten an beiden Kisten. */
    private static void kisten(List<Platz> l) {
        float je = LukasKulisse.JE_BLOCK;
        // Front face 31/32 = 0.96875, minus VOR = 0.93875. a..b = 0.5..1.5625 matches the box
        // edges 16..50 px.
        float z = LukasKulisse.KISTE_Z / je - VOR;
        float a = 16f / je;
        float b = 50f / je;
        float oben = LukasKulisse.KISTE / je - 0.09f;

        reihe(l, Gruppe.KISTE, 0, waagerecht(-b, -a, oben, z, 5));
        reihe(l, Gruppe.KISTE, 1, waagerecht(a, b, oben, z, 5));

        reihe(l, Gruppe.KISTE, 2, waagerecht(-b, -a, 0.09f, z, 5));
        reihe(l, Gruppe.KISTE, 3, waagerecht(a, b, 0.09f, z, 5));
    }

    private static void ruecken(List<Platz> l) {
        float z = 3.0925f;
        float links = -LukasKulisse.HALB;
        float rechts = LukasKulisse.HALB;
        /* Reihe oben und unten an der Rückwand */
        reihe(l, Gruppe.RUECKEN, 0, waagerecht(links, rechts, 4.88f, z, 12));
        reihe(l, Gruppe.RUECKEN, 1, waagerecht(links, rechts, 0.6f, z, 12));
    }

    /** Farbe einer Lampe. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            /* vordere Leisten gelb/rot, äußere warmweiß/violett */
            case LEISTE -> platz < 2
                    ? (index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.ROT)
                    : (index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.VIOLETT);
            case SKALA -> skalaFarbe(stufe(index));
            /* Krone reihum durch die ersten sechs Farben */
            case KRONE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case BAND -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.PINK;
            case STERN -> index % 3 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.GELB;
            case KISTE -> index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
            case RUECKEN -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.BLAU;
        };
    }

    /** Skalafarbe von grün unten über gelb und orange bis rot oben. */
    public static RiesenradLichter.Farbe skalaFarbe(int stufe) {
        // With 4 per stage this is stufe * 2: stages 0-1 green, 2 yellow, 3 orange, 4 red. The max
        // guards JE_STUFE = 0.
        int achtel = stufe * 8 / Math.max(1, JE_STUFE);
        if (achtel < 3) return RiesenradLichter.Farbe.GRUEN;
        if (achtel < 5) return RiesenradLichter.Farbe.GELB;
        return achtel < 7 ? RiesenradLichter.Farbe.ORANGE : RiesenradLichter.Farbe.ROT;
    }

    /** Ob eine Lampe leuchtet: beim Läuten blinkt alles im Wechsel, sonst zeigt die Skala
     *  die erreichte Stufe und der Rest folgt dem Riesenrad-Programm. */
    public static boolean leuchtet(Platz p, float zeit, int anzeige) {
        if (anzeige >= GLOCKE) {
            // Index plus row parity makes neighbours in and across rows alternate.
            return Math.floorMod(p.index() + p.platz() + RiesenradLichter.takt(zeit, 3), 2) == 0;
        }
        if (p.gruppe() == Gruppe.SKALA && anzeige >= 0) {
            // Display 0 already lights the bottom four bulbs of each row.
            return stufe(p.index()) <= anzeige;
        }
        return RiesenradLichter.leuchtet(p.gruppe().entsprechung(), p.index(), p.anzahl(), p.platz(), zeit, true);
    }

    /** Nächster Anzeigewert: hält die höchste Stufe, solange der Schlitten unterwegs ist,
     *  und geht nach NACHLEUCHTEN ruhigen Ticks zurück auf RUHE. */
    public static int naechsteSpitze(int spitze, int schlitten, boolean liegt, int ruhig) {
        // At rest or with no sled, the value is held until the rest count reaches NACHLEUCHTEN.
        if (schlitten < 0 || liegt) {
            if (spitze != RUHE && ruhig >= NACHLEUCHTEN) return RUHE;
            return spitze;
        }
        // While the sled moves, the highest height reached is kept.
        return Math.max(spitze, schlitten);
    }

    /** Ob ein Buchstabe der Leuchtschrift leuchtet. */
    public static boolean schriftLeuchtet(int buchstabe, float zeit, int anzeige) {
        if (anzeige >= GLOCKE) {
            return Math.floorMod(RiesenradLichter.takt(zeit, 3), 2) == 0;
        }
        int laenge = LukasKulisse.SCHRIFT.length();
        return switch (RiesenradLichter.programm(zeit)) {
            // Counts 0..7 over 5 letters: counts 5 to 7 show all letters lit for three steps
            // before restarting empty.
            case LAUFLICHT -> buchstabe < Math.floorMod(RiesenradLichter.takt(zeit, 6), laenge + 3);
            case WECHSELBLINKEN -> Math.floorMod(buchstabe + RiesenradLichter.takt(zeit, 10), 2) == 0;
            default -> true;
        };
    }
}
