/*
 * Builds the full list of ride lamps as Platz records. Each record carries a light group, the part
 * it rides on, its position within its chain (index out of anzahl), a chain number, and an x, y, z
 * position in model units. Ride dimensions from WolkenwischerFahrt are scaled by JE_BLOCK, with
 * height and depth negated so that y grows downward from BODEN; the other sizes are local
 * constants. plaetze has bank, arms, frame and backdrop each append to one shared list, in that
 * order, and returns it unmodifiable. The stars, the sign edge and the lettering draw on the
 * helpers sternEcken, schildHoehe, spalteX and schriftPunkte.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.kirmes.WolkenwischerLichter.Gruppe;
import io.github.galvoto.schuetzenfest.kirmes.WolkenwischerLichter.Teil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wo die Glühbirnen des Wolkenwischers hängen: an Bank und Armen (bewegt)
 * und an Gestell und Kulisse (fest), in Modelleinheiten, {@link #JE_BLOCK} je Block.
 */
public final class WolkenwischerLampen {

    /** Modelleinheiten je Block. */
    public static final float JE_BLOCK = 8.0f;
    /** Bodenhöhe; {@code y} wächst nach unten. */
    public static final float BODEN = 3.0f * JE_BLOCK;
    // --- Gestell --- ---------------------------------------------------------

    /** Höhe der Achse. */
    public static final float ACHSE_Y = BODEN - (float) (WolkenwischerFahrt.ACHS_HOEHE * JE_BLOCK);
    /**
     * Depth changes sign on conversion: ACHS_Z of -2.5 blocks becomes +20 units. The axle height
     * above works the same way, 24 - 5.8·8 = -22.4, which lies above the floor because y grows
     * downward.
     */
    public static final float ACHSE_Z = (float) (-WolkenwischerFahrt.ACHS_Z * JE_BLOCK);
    /**
     * ARM_X and ARM_LAENGE are scaled without a sign change, giving 5·8 = 40 and 3.5·8 = 28 units.
     */
    public static final float ARM_X = (float) (WolkenwischerFahrt.ARM_X * JE_BLOCK);
    public static final float ARM = (float) (WolkenwischerFahrt.ARM_LAENGE * JE_BLOCK);

    // --- Podest · Treppe · Geländer · Wand · Schild --- ----------------------

    public static final float PODEST_Y = BODEN - (float) (WolkenwischerFahrt.PODEST_HOEHE * JE_BLOCK);
    /**
     * At a lamp spacing of SCHRITT, a platform edge 144 units wide holds 37 lamps.
     */
    public static final float PODEST_HALB = 9.0f * JE_BLOCK;
    public static final float PODEST_VORN = -1.5f * JE_BLOCK;
    /**
     * Number of rays around the wall star. They are 30° apart, and the first is offset by 15°.
     */
    public static final int STRAHLEN = 12;

    /** Treppe: halbe Breite und Zahl der Stufen. */
    public static final float TREPPE_HALB = 1.5f * JE_BLOCK;
    /**
     * Three steps of STUFE_TIEFE each, so the stair stringers run 15 units forward from
     * PODEST_VORN.
     */
    public static final int STUFEN = 3;
    public static final float STUFE_TIEFE = 5.0f;
    public static final float GELAENDER_HOCH = 8.0f;
    public static final float GELAENDER_INNEN = 7.5f * JE_BLOCK;

    public static final float WAND_Z = 4.25f * JE_BLOCK;
    public static final float WAND_DICKE = 4.0f;
    public static final float WAND_HALB = 8.75f * JE_BLOCK;
    public static final float WAND_OBEN = -6.0f * JE_BLOCK;
    public static final float TURM_INNEN = 8.75f * JE_BLOCK;
    public static final float TURM_AUSSEN = 10.5f * JE_BLOCK;
    /**
     * Front face of the wall, 34 - 4 = 30. Tower edge lamps sit half a unit in front of it, at
     * 29.5.
     */
    public static final float TURM_VORN = WAND_Z - WAND_DICKE;
    public static final float TURM_HINTEN = WAND_Z + JE_BLOCK;
    public static final float TURM_OBEN = -9.0f * JE_BLOCK;
    /**
     * Tower stars sit at -84, above the tower tops at TURM_OBEN (-72).
     */
    public static final float TURM_STERN_Y = -10.5f * JE_BLOCK;
    public static final float TURM_STERN_R = 8.0f;

    /** Das Schild über der Wand. */
    public static final float SCHILD_HALB = 8.0f * JE_BLOCK;
    public static final float SCHILD_Z = 31.0f;
    public static final float SCHILD_DICKE = 0.5f * JE_BLOCK;
    public static final int SCHILD_SPALTEN = 32;
    /**
     * 128 / 32 = 4 units, the same as SCHRITT, which gives room for two lamps per column, at +1
     * and +3.
     */
    public static final float SPALTE = 2.0f * SCHILD_HALB / SCHILD_SPALTEN;
    // --- Schrift: WOLKENWISCHER --- ------------------------------------------

    public static final String SCHRIFT = "WOLKENWISCHER";
    /**
     * Dot pitch of the lettering. Each letter is 5 dots wide plus a one-dot gap, so the 13 letters
     * span (13·6 − 1)·1.6 = 123.2 units.
     */
    public static final float PUNKT = 1.6f;
    /**
     * Top of the lettering. With seven rows, dot centres fall between -61.2 and -51.6.
     */
    public static final float SCHRIFT_OBEN = -7.75f * JE_BLOCK;
    // --- Sterne · Masten --- -------------------------------------------------

    public static final float WANDSTERN_Y = -2.0f * JE_BLOCK;
    /**
     * Radius 16. The rays around this star begin at radius 20, just beyond its points.
     */
    public static final float WANDSTERN_R = 2.0f * JE_BLOCK;
    public static final float MAST_X = 8.75f * JE_BLOCK;
    public static final float MAST_Z = -1.875f * JE_BLOCK;
    public static final float MAST_STERN_Y = -5.5f * JE_BLOCK;
    public static final float MAST_STERN_R = 9.0f;
    /**
     * The pylon lamp columns stand at ±40 ± 3.5.
     */
    public static final float PYLON_X = 5.0f * JE_BLOCK;
    public static final float PYLON_HALB = 3.0f;
    public static final float PYLON_Z = 3.375f * JE_BLOCK;

    // --- Bank --- ------------------------------------------------------------

    public static final float BANK_Z = (float) (-WolkenwischerFahrt.BANK_Z * JE_BLOCK);
    public static final float GELAENDER_SEITE_AB = 25.0f;
    /**
     * A half-width of 54 gives 28 lamps per bank row at SCHRITT spacing.
     */
    public static final float BANK_HALB = 6.75f * JE_BLOCK;
    public static final float BANK_VORN = -0.75f * JE_BLOCK;
    public static final float BANK_HINTEN = 1.0f * JE_BLOCK;

    /** Höhe der Sitzfläche über der Bank ({@link WolkenwischerFahrt#SITZ_UEBER_BANK}). */
    public static final float SITZ_Y = (float) (-WolkenwischerFahrt.SITZ_UEBER_BANK * JE_BLOCK);
    /** Oberkante der Lehnen. */
    public static final float LEHNE_OBEN = -2.0f * JE_BLOCK;
    /** Oberkante der Querbalken. */
    public static final float BALKEN_OBEN = -2.375f * JE_BLOCK;

    /** Fahnen auf der Bank. */
    public static final int BANK_FAHNEN = WolkenwischerFahrt.PLAETZE / 2;
    public static final float FAHNE_HOCH = 1.75f * JE_BLOCK;

    /** Das Kassenhäuschen: Grundriss und Höhe. */
    public static final float KASSE_X1 = 7.75f * JE_BLOCK;
    /**
     * The booth spans x 62..82 and z -40..-18. Its roof underside lies at BODEN - KASSE_HOEHE =
     * -2.
     */
    public static final float KASSE_X2 = KASSE_X1 + 2.5f * JE_BLOCK;
    public static final float KASSE_VORN = -5.0f * JE_BLOCK;
    public static final float KASSE_HINTEN = -2.25f * JE_BLOCK;
    public static final float KASSE_HOEHE = 3.25f * JE_BLOCK;

    /** Abstand zwischen zwei Lampen. */
    static final float SCHRITT = 4.0f;

    // --- Bewegte Lampen --- ---------------------------------------------------

    public static final int ARM_LICHTER = 6;
    /**
     * Seven lamps per pylon column, running from y 6 up to -18.
     */
    public static final int PYLON_LICHTER = 7;

    /** Namen der bewegten Teile. */
    public static final String ARM_LINKS = "arm_links";
    public static final String ARM_RECHTS = "arm_rechts";
    public static final String BANK = "bank";

    /** Buchstaben im 5x7-Raster; {@code 1} leuchtet. */
    static final Map<Character, String[]> ZEICHEN = Map.of(
            'W', new String[]{"10001", "10001", "10001", "10101", "10101", "11011", "10001"},
            'O', new String[]{"01110", "10001", "10001", "10001", "10001", "10001", "01110"},
            'L', new String[]{"10000", "10000", "10000", "10000", "10000", "10000", "11111"},
            'K', new String[]{"10001", "10010", "10100", "11000", "10100", "10010", "10001"},
            'E', new String[]{"11111", "10000", "10000", "11110", "10000", "10000", "11111"},
            'N', new String[]{"10001", "11001", "10101", "10011", "10001", "10001", "10001"},
            'I', new String[]{"11111", "00100", "00100", "00100", "00100", "00100", "11111"},
            'S', new String[]{"01111", "10000", "10000", "01110", "00001", "00001", "11110"},
            'C', new String[]{"01111", "10000", "10000", "10000", "10000", "10000", "01111"},
            'H', new String[]{"10001", "10001", "10001", "11111", "10001", "10001", "10001"});
    /**
     * Map.of accepts at most ten key-value pairs, and ZEICHEN already holds ten, so R lives in
     * this second map.
     */
    private static final Map<Character, String[]> R = Map.of(
            'R', new String[]{"11110", "10001", "10001", "11110", "10100", "10010", "10001"});

    /**
     * Looks in ZEICHEN first, then in R. Every letter of SCHRIFT is covered; any other character
     * yields null, and schriftPunkte would then throw on z.length.
     */
    static String[] zeichen(char c) {
        String[] z = ZEICHEN.get(c);
        return z != null ? z : R.get(c);
    }

    // --- Die Kulisse --- ------------------------------------------------------

    /** Höhe der Schildspalte {@code s} über der Wand: ein Bogen mit Wellen, auf ganze Einheiten gerundet. */
    public static float schildHoehe(int s) {
        // Samples the centre of column s. For s = 0, t = 0.015625 gives 18 + 0.59 + 0.87 = 19.46.
        double t = (s + 0.5) / SCHILD_SPALTEN;
        // Rounds to whole units: s = 0 gives 19, and s = 16 gives 29 (18 + 11.99 − 0.87). The
        // large sine makes the arch and the 6π term adds three waves.
        return Math.round(18.0 + 12.0 * Math.sin(Math.PI * t) + 3.0 * Math.sin(6.0 * Math.PI * t));
    }

    /** Wo die Spalte {@code s} auf dem Schild beginnt, Mitte Null. */
    public static float spalteX(int s) {
        // s = 0 starts at -64 and s = 31 at 60, so the 32 columns tile the sign from -64 to 64.
        return -SCHILD_HALB + s * SPALTE;
    }

    /**
     * Die Lampenpunkte der Schrift {@code WOLKENWISCHER}, als
     * {@code {x, y, buchstabe}}; der Buchstabe ist die Nummer des Zugs.
     */
    public static List<float[]> schriftPunkte() {
        List<float[]> pts = new ArrayList<>();
        // Centres the text on x = 0. Half of 77·1.6 gives -61.6.
        float links = -(SCHRIFT.length() * 6 - 1) * PUNKT / 2.0f;
        for (int b = 0; b < SCHRIFT.length(); b++) {
            String[] z = zeichen(SCHRIFT.charAt(b));
            for (int y = 0; y < z.length; y++) {
                for (int x = 0; x < z[y].length(); x++) {
                    if (z[y].charAt(x) == '1') {
                        // The first dot of W (b = 0, x = 0) lands at -61.6 + 0.8 = -60.8. The last
                        // column of R lands at +60.8, so the lettering is symmetric.
                        pts.add(new float[]{
                                links + (b * 6 + x + 0.5f) * PUNKT,
                                SCHRIFT_OBEN + (y + 0.5f) * PUNKT,
                                b
                        });
                    }
                }
            }
        }
        return pts;
    }

    /**
     * Die zehn Ecken eines fünfzackigen Sterns, abwechselnd außen ({@code r})
     * und innen ({@code 0.45 r}). Ecke 0 oben, dann im Uhrzeigersinn, relativ
     * zur Mitte.
     */
    public static float[][] sternEcken(float r) {
        float[][] ecken = new float[10][];
        for (int k = 0; k < 10; k++) {
            // Corners are 36° apart. Even k lie on the outer radius r and odd k on 0.45 r.
            double a = Math.PI * k / 5.0;
            float aussen = k % 2 == 0 ? r : r * 0.45f;
            // Because y grows downward, corner 0 at (0, -r) is the top point, and increasing k
            // moves toward positive x.
            ecken[k] = new float[]{aussen * (float) Math.sin(a), -aussen * (float) Math.cos(a)};
        }
        return ecken;
    }

    // --- Platzierung --- ------------------------------------------------------

    /** Ein Lämpchen: Gruppe, Teil, Reihenfolge innerhalb des Zugs, Länge des Zugs, Zug-Nr., Lage. */
    public record Platz(WolkenwischerLichter.Gruppe gruppe, WolkenwischerLichter.Teil teil,
                        int index, int anzahl, int platz, float x, float y, float z) {

        /** Benennung {@code l_<gruppe>_<platz>_<index>}. */
        public String name() {
            // The name stays distinct only as long as each (gruppe, platz, index) triple occurs
            // once. Every chain below numbers its own index from 0, and the lettering numbers its
            // index across all letters.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            // The colour is chosen by WolkenwischerLichter.farbe from group, index and chain
            // number.
            return WolkenwischerLichter.farbe(gruppe, index, platz);
        }
    }

    /** Alle Lampen, bewegte und feste. */
    public static List<Platz> plaetze() {
        var l = new ArrayList<Platz>();
        // Moving parts come first, then fixed ones. Each helper only appends, so this call order
        // fixes the order of the result.
        bank(l);
        arme(l);
        gestell(l);
        kulisse(l);
        // List.copyOf returns an unmodifiable list, so callers cannot add or remove lamps.
        return List.copyOf(l);
    }

    private static void bank(List<Platz> l) {
        // Zwei Reihen über die ganze Bankbreite, als ein Zug.
        int zaehl = Math.round(2.0f * BANK_HALB / SCHRITT) + 1;
        for (int i = 0; i < zaehl; i++) {
            float x = -BANK_HALB + i * SCHRITT;
            l.add(new Platz(Gruppe.BANK, Teil.BANK, i, 2 * zaehl, 0, x, 1.0f, BANK_VORN - 0.5f));
            // The upper row continues the numbering at zaehl + i, also left to right. The chain is
            // therefore 56 long and has a jump between the two rows.
            l.add(new Platz(Gruppe.BANK, Teil.BANK, zaehl + i, 2 * zaehl, 0, x, -18.5f, 3.0f));
        }
        for (int s = 0; s < WolkenwischerFahrt.PLAETZE; s++) {
            // Zwei Lampen an jeder Lehne, links und rechts der Platzmitte.
            float cx = (float) (WolkenwischerFahrt.sitzX(s) * JE_BLOCK);
            for (int k = 0; k < 2; k++) {
                // Each seat gets its own two-lamp chain (platz = seat number), with lamps 1.5
                // units either side of the seat centre.
                l.add(new Platz(Gruppe.LEHNE, Teil.BANK, k, 2, s, cx + (k == 0 ? -1.5f : 1.5f), -16.5f, 2.5f));
            }
        }
    }

    private static void arme(List<Platz> l) {
        for (int a = 0; a < 2; a++) {
            var teil = a == 0 ? Teil.ARM_LINKS : Teil.ARM_RECHTS;
            for (int k = 0; k < ARM_LICHTER; k++) {
                // Lamps run along x from 6 to 26, short of ARM (28). Both arms receive identical
                // coordinates; only teil and platz (0 left, 1 right) tell them apart.
                l.add(new Platz(Gruppe.ARM, teil, k, ARM_LICHTER, a, 1.5f * 4.0f + k * 4.0f, 0.0f, -2.5f));
            }
        }
    }

    /** Pylone, Podest, Geländer und Treppe. */
    private static void gestell(List<Platz> l) {
        int p = 0;
        for (float sx : new float[]{-1.0f, 1.0f}) {
            // Two columns per pylon, 3.5 units either side of its centre line, which makes four
            // chains numbered p = 0..3.
            for (float q : new float[]{-0.4375f * JE_BLOCK, 0.4375f * JE_BLOCK}) {
                for (int k = 0; k < PYLON_LICHTER; k++) {
                    l.add(new Platz(Gruppe.PYLON, Teil.FEST, k, PYLON_LICHTER, p,
                            sx * PYLON_X + q, 6.0f - k * 4.0f, PYLON_Z));
                }
                p++;
            }
        }
        // Podest: Ober- und Unterkante, als ein Zug im Kreis.
        int zaehl = Math.round(2.0f * PODEST_HALB / SCHRITT) + 1;
        for (int i = 0; i < zaehl; i++) {
            float x = -PODEST_HALB + i * SCHRITT;
            l.add(new Platz(Gruppe.PODEST, Teil.FEST, i, 2 * zaehl, 0, x, 9.5f, PODEST_VORN - 0.5f));
            // The lower edge is numbered in reverse (73 − i). Index 0..36 runs left to right along
            // the top and 37..73 runs right to left along the bottom, closing a loop.
            l.add(new Platz(Gruppe.PODEST, Teil.FEST, 2 * zaehl - 1 - i, 2 * zaehl, 0, x, 22.5f,
                    PODEST_VORN - 0.5f));
        }
        // Die Treppe: schräge Wangen an beiden Seiten, dazu die Stufenkanten.
        List<float[]> tr = new ArrayList<>();
        for (float sx : new float[]{-1.0f, 1.0f}) {
            for (int k = 0; k <= 2 * STUFEN; k++) {
                // Seven points per stringer, k = 0..6, stepping 2.5 units forward, so z goes from
                // -12 to -27.
                float z = PODEST_VORN - k * STUFE_TIEFE / 2.0f;
                // y goes from 0 to 12 in steps of 2 along the stringer.
                float y = 0.0f + k * 16.0f / 8.0f;
                tr.add(new float[]{sx * (TREPPE_HALB + 0.5f), y, z});
            }
        }
        for (int k = 0; k < STUFEN; k++) {
            float z = PODEST_VORN - (k + 1) * STUFE_TIEFE + 0.5f;
            // Using the stufeOben values 12, 16 and 20, the edge lamps sit at y 12.5, 16.5 and
            // 20.5, and at z -17.5, -22.5 and -27.5.
            float y = stufeOben(k) + 0.5f;
            // x takes -10, -6, -2, 2, 6 and 10, giving six lamps per step. The stairs total 14 +
            // 18 = 32 lamps.
            for (float x = -10.0f; x <= 10.0f; x += SCHRITT) {
                tr.add(new float[]{x, y, z - 1.0f});
            }
        }
        int g = 0;
        for (float sx : new float[]{-1.0f, 1.0f}) {
            List<float[]> fahrt = new ArrayList<>();
            // Three lamps at x 62, 66 and 70 along z = -11, then two at z 26 and 30 along x =
            // ±72.5. That makes one five-lamp chain per side, g = 0 and 1.
            for (float x = 62.0f; x < 72.0f; x += SCHRITT) {
                fahrt.add(new float[]{sx * x, -11.0f});
            }
            for (float z = 26.0f; z < 31.0f; z += SCHRITT) {
                fahrt.add(new float[]{sx * 72.5f, z});
            }
            for (int at = 0; at < fahrt.size(); at++) {
                var platz = fahrt.get(at);
                l.add(new Platz(Gruppe.GELAENDER, Teil.FEST, at, fahrt.size(), g, platz[0],
                        -1.0f, platz[1]));
            }
            g++;
        }
        for (float sx : new float[]{-1.0f, 1.0f}) {
            List<float[]> fahrt = new ArrayList<>();
            // y goes from 21 to -31, giving 14 lamps per mast at x = ±70. These are chains g = 2
            // and 3.
            for (float y = 21.0f; y > -35.0f; y -= 4.0f) {
                fahrt.add(new float[]{sx * MAST_X, y});
            }
            for (int at = 0; at < fahrt.size(); at++) {
                var platz = fahrt.get(at);
                l.add(new Platz(Gruppe.GELAENDER, Teil.FEST, at, fahrt.size(), g, platz[0],
                        platz[1], -16.5f));
            }
            g++;
        }
        // A single chain in the order it was collected: left stringer, right stringer, then the
        // three step edges.
        for (int s = 0; s < tr.size(); s++) {
            float[] s1 = tr.get(s);
            l.add(new Platz(Gruppe.TREPPE, Teil.FEST, s, tr.size(), 0, s1[0], s1[1], s1[2]));
        }
    }

    /** Oberkante der Stufe {@code i}, vom Podest abwärts. */
    public static float stufeOben(int i) {
        // The platform top (8) descends to the floor (24) in four rises of 4, so steps 0..2 have
        // tops at 12, 16 and 20.
        return PODEST_Y + (i + 1) * 16.0f / (STUFEN + 1);
    }

    private static void kulisse(List<Platz> l) {
        // Rand der Wand: links hoch, oben neben dem Schild, rechts herab, unten zurück.
        float vorn = WAND_Z - 0.5f;
        List<float[]> kr = new ArrayList<>();
        for (float y = 6.0f; y >= -46.0f; y -= 4.0f) {
            kr.add(new float[]{-68.5f, y});
        }
        for (float x = -67.0f; x <= 67.0f; x += SCHRITT) {
            // Skips the part of the top edge behind the sign. Because x runs -67, -63 … 65, only
            // -67 and 65 remain.
            if (Math.abs(x) > SCHILD_HALB) {
                kr.add(new float[]{x, -46.5f});
            }
        }
        for (float y = -46.0f; y <= 6.0f; y += 4.0f) {
            kr.add(new float[]{68.5f, y});
        }
        // The lower edge runs from 65 down to -63, giving 33 lamps. With 14 lamps up each side,
        // the frame totals 63 lamps as one closed chain.
        for (float x = 65.0f; x >= -65.0f; x -= SCHRITT) {
            kr.add(new float[]{x, 6.0f});
        }
        for (int i = 0; i < kr.size(); i++) {
            l.add(new Platz(Gruppe.WAND, Teil.FEST, i, kr.size(), 0, kr.get(i)[0], kr.get(i)[1], vorn));
        }

        // Die Kanten der beiden Türme.
        int t = 0;
        for (float sx : new float[]{-1.0f, 1.0f}) {
            // The inner edge sits at 71.5 and the outer at 82.5, each 1.5 units inside the tower
            // outline. This gives four chains, t = 0..3.
            for (float kante : new float[]{TURM_INNEN + 1.5f, TURM_AUSSEN - 1.5f}) {
                int zaehl = 0;
                List<Float> kk = new ArrayList<>();
                // y goes from 22 to -70 in steps of 4, giving 24 lamps per edge.
                for (float y = 22.0f; y >= -70.0f; y -= 4.0f) {
                    kk.add(y);
                }
                for (float yk : kk) {
                    l.add(new Platz(Gruppe.TURM, Teil.FEST, zaehl++, kk.size(), t, sx * kante, yk,
                            TURM_VORN - 0.5f));
                }
                t++;
            }
        }
        // Schild mit gewellter Oberkante, zwei Lampen je Spalte, und die Unterkante zurück.
        List<float[]> schild = new ArrayList<>();
        for (int s = 0; s < SCHILD_SPALTEN; s++) {
            // Sits one unit below the column's top edge. For s = 0: -48 − 19 + 1 = -66, with lamps
            // at x -63 and -61.
            float y = WAND_OBEN - schildHoehe(s) + 1.0f;
            schild.add(new float[]{spalteX(s) + 1.0f, y});
            schild.add(new float[]{spalteX(s) + 3.0f, y});
        }
        // The bottom edge runs back from right to left (32 lamps), so the wavy top and the bottom
        // together form a 96-lamp loop.
        for (float x = 62.0f; x >= -62.0f; x -= SCHRITT) {
            schild.add(new float[]{x, WAND_OBEN - 1.5f});
        }
        for (int i = 0; i < schild.size(); i++) {
            l.add(new Platz(Gruppe.SCHILD, Teil.FEST, i, schild.size(), 0, schild.get(i)[0],
                    schild.get(i)[1], SCHILD_Z - 0.5f));
        }

        // --- Die Schrift --- ------------------------------------------------------
        List<float[]> punkte = schriftPunkte();
        for (int i = 0; i < punkte.size(); i++) {
            var f = punkte.get(i);
            // platz is the letter number taken from the third value. index counts across the whole
            // lettering, and anzahl is the total number of dots.
            l.add(new Platz(Gruppe.SCHRIFT, Teil.FEST, i, punkte.size(), (int) f[2], f[0],
                    f[1], SCHILD_Z - 0.5f));
        }

        // --- Die Sterne --- -------------------------------------------------------
        // Einer auf der Wand, je einer auf den Masten und auf den Türmen.
        stern(l, 0, 0.0f, WANDSTERN_Y, SCHILD_Z + 0.5f, WANDSTERN_R);
        stern(l, 1, -MAST_X, MAST_STERN_Y, MAST_Z - 1.5f, MAST_STERN_R);
        stern(l, 2, MAST_X, MAST_STERN_Y, MAST_Z - 1.5f, MAST_STERN_R);
        // Tower stars are centred between the inner and outer tower edges, at ±77.
        float blick = (TURM_INNEN + TURM_AUSSEN) / 2.0f;
        stern(l, 3, -blick, TURM_STERN_Y, WAND_Z + 0.5f, TURM_STERN_R);
        stern(l, 4, blick, TURM_STERN_Y, WAND_Z + 0.5f, TURM_STERN_R);

        // --- Die Strahlen --- -----------------------------------------------------
        // Zwölf Strahlen um den Wandstern, jeder endet am Rand der Wand.
        for (int a = 0; a < STRAHLEN; a++) {
            // The first ray points at 15°, then 45° and so on. Its direction is (sin, -cos),
            // measured from straight up.
            double winkel = (a + 0.5) * Math.PI * 2.0 / STRAHLEN;
            List<float[]> ringen = new ArrayList<>();
            for (float r = 20.0f; r < 80.0f; r += 5.0f) {
                float x = r * (float) Math.sin(winkel);
                float y = WANDSTERN_Y - r * (float) Math.cos(winkel);
                // The first point outside the wall area ends the ray. At 15°, r = 30 reaches y ≈
                // -45 and stops the ray after two lamps. At 105°, r = 70 reaches x ≈ 67.6 and
                // stops it after ten.
                if (Math.abs(x) > SCHILD_HALB || y < -43.0f || y > 3.0f) {
                    break;
                }
                ringen.add(new float[]{x, y});
            }
            for (int i = 0; i < ringen.size(); i++) {
                var platz = ringen.get(i);
                l.add(new Platz(Gruppe.STRAHL, Teil.FEST, i, ringen.size(), a, platz[0],
                        platz[1], vorn));
            }
        }

        // --- Kassenhäuschen --- ---------------------------------------------------
        // Zwei Ringe unter dem Dach, dazu eine Reihe vorn über dem Boden.
        List<float[]> ticket = new ArrayList<>();
        // Roof underside at 24 − 26 = -2. The rings hang 1 and 4 units below it, at y -3 and -6.
        float dachUnterkante = BODEN - KASSE_HOEHE;
        for (float dach : new float[]{dachUnterkante - 1.0f, dachUnterkante - 4.0f}) {
            // Each side uses a strict bound, so no corner is shared twice. Front 5, right 6, back
            // 5 and left 6 give 22 lamps per ring.
            for (float x = KASSE_X1; x < KASSE_X2; x += SCHRITT) {
                ticket.add(new float[]{x, dach, KASSE_VORN - 1.5f});
            }
            for (float z = KASSE_VORN; z < KASSE_HINTEN; z += SCHRITT) {
                ticket.add(new float[]{KASSE_X2 + 1.5f, dach, z});
            }
            for (float x = KASSE_X2; x > KASSE_X1; x -= SCHRITT) {
                ticket.add(new float[]{x, dach, KASSE_HINTEN + 1.5f});
            }
            for (float z = KASSE_HINTEN; z > KASSE_VORN; z -= SCHRITT) {
                ticket.add(new float[]{KASSE_X1 - 1.5f, dach, z});
            }
        }
        // Four lamps at x 66 to 78, low on the front face. With the two rings, the booth chain
        // totals 48.
        for (float x = KASSE_X1 + SCHRITT; x <= KASSE_X2 - SCHRITT; x += SCHRITT) {
            ticket.add(new float[]{x, 12.0f, KASSE_VORN - 0.5f});
        }
        for (int i = 0; i < ticket.size(); i++) {
            var fa = ticket.get(i);
            l.add(new Platz(Gruppe.KASSE, Teil.FEST, i, ticket.size(), 0, fa[0], fa[1], fa[2]));
        }
    }

    /** Ein Stern als Lampenzug entlang seiner zehn Kanten, ab der oberen Spitze. */
    private static void stern(List<Platz> l, int nummer, float mx, float my, float z, float r) {
        float[][] e = sternEcken(r);
        // All ten edges are equally long, so the first edge sets the count. For r = 16 the edge is
        // about 0.689·16 ≈ 11.0, giving 3 lamps per edge; the max keeps small stars at one lamp.
        int jeKante = Math.max(1, Math.round((float) Math.hypot(e[1][0] - e[0][0], e[1][1] - e[0][1]) / SCHRITT));
        int anzahl = 10 * jeKante;
        int index = 0;
        for (int k = 0; k < 10; k++) {
            float[] a = e[k];
            float[] b = e[(k + 1) % 10];
            for (int j = 0; j < jeKante; j++) {
                // t stays below 1, so each corner is placed once, as the start of the edge leaving
                // it.
                float t = (float) j / jeKante;
                l.add(new Platz(Gruppe.STERN, Teil.FEST, index++, anzahl, nummer,
                        mx + a[0] + t * (b[0] - a[0]), my + a[1] + t * (b[1] - a[1]), z));
            }
        }
    }
}
