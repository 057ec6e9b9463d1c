/*
 * Builds the fixed table of lamp positions for the Polyp ride and its backdrop as Platz records,
 * all in model units. plaetze is the only entry point that assembles the table: it appends the
 * rings, arm arcs, gondolas and their rim lamps, the central column, the arches (boegen) and the
 * backdrop (kulisse) to one list in that order, then returns an unmodifiable copy. Each Platz
 * carries its group, its index in the group, the group size, a placement number and the parent
 * bone it moves with. Colours and blinking are not decided here; Platz hands group, index and
 * placement on to PolypLichter. The constants show the height convention: every "oben" value is
 * smaller than its "unten" counterpart, so up is negative y.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Masse und Lampenplaetze des Polyps samt Kulisse als {@link Platz}-Liste.
 * Jede Lampe haengt an einem Elternknochen, mit dem sie sich bewegt
 * ("" = fest).
 */
public final class PolypLampen {

    // ---------------------------------------------------------------------
    // Raster: Lampen stehen im Abstand SCHRITT.
    // ---------------------------------------------------------------------
    static final float SCHRITT = 4;
    /** Modellpunkte je Block. */
    public static final float JE_BLOCK = 8;
    /**
     * Three blocks, 24 model units.
     */
    public static final float BODEN = 3 * JE_BLOCK;
    /**
     * 96 model units, the same as WAND_HALB (6 fields × 32 / 2).
     */
    public static final float RAND = SCHRITT * 24;
    /**
     * -12, one and a half blocks upward under the negative-up convention.
     */
    public static final float GELENK_Y = -1.5f * JE_BLOCK;

    // ---------------------------------------------------------------------
    // Bodenflaeche.
    // ---------------------------------------------------------------------
    public static final float BODEN_GELB_R = 7 * JE_BLOCK;
    /**
     * The pink ring reaches 56 + 34 = 90 units.
     */
    public static final float BODEN_PINK_R = BODEN_GELB_R + 34;
    public static final float BODEN_STREIFEN = 2 * SCHRITT;

    // ---------------------------------------------------------------------
    // Boegen und Podest.
    // ---------------------------------------------------------------------
    public static final double BOGEN_HOCH = 3.3;
    public static final float BOGEN_BREITE = 9f;
    public static final float BOGEN_DICKE = 6f;
    public static final int BOGEN_REIHEN = 3;
    /**
     * 20 units, so PODEST_HOCH below is 14.
     */
    public static final float PODEST_HALB = 5 * SCHRITT;
    public static final float PODEST_HOCH = PODEST_HALB - 6f;
    public static final int BOGEN_STUECKE = 20;

    // ---------------------------------------------------------------------
    // Rueckwand.
    // ---------------------------------------------------------------------
    public static final int WAND_FELDER = 6;
    /**
     * 32 units per field, eight lamp steps, which is why kulisse places eight top-edge lamps per
     * field.
     */
    public static final float WAND_FELD = SCHRITT * 8;
    /**
     * 96, so the fields span x from -96 to 96 and wandFeldX(5) = 64 is the left edge of the last
     * field.
     */
    public static final float WAND_HALB = WAND_FELDER * WAND_FELD / 2;
    /**
     * Backdrop lamps sit just in front of this plane, at 92.5 and 93.5.
     */
    public static final float WAND_Z = 94;
    public static final float WAND_DICKE = 2f;
    /** Oberkante der Wand je Feld. */
    public static final float[] WAND_OBEN = {-3 * JE_BLOCK, -5 * JE_BLOCK, -6 * JE_BLOCK, -6 * JE_BLOCK, -5 * JE_BLOCK, -3 * JE_BLOCK};

    // ---------------------------------------------------------------------
    // Kronen auf der Wand.
    // ---------------------------------------------------------------------
    public static final int KRONEN_JE_FELD = 3;
    public static final float KRONE_HOCH = JE_BLOCK;

    // ---------------------------------------------------------------------
    // Schild mit Schriftzug.
    // ---------------------------------------------------------------------
    public static final float ZIER_VOR = 1f;
    public static final float SCHILD_HALB = 8 * JE_BLOCK;
    public static final float SCHILD_UNTEN = -7 * JE_BLOCK;
    /**
     * -56 - 24 = -80. It lies above SCHILD_UNTEN, and the frame and lettering are centred between
     * the two at -68.
     */
    public static final float SCHILD_OBEN = SCHILD_UNTEN - 3 * JE_BLOCK;

    /** Schriftzug des Schilds, gesetzt aus 3x5-Punktzeichen. */
    public static final String SCHRIFT = "KRAKENZAUBER";
    /**
     * Spacing between dot centres, both across and down.
     */
    public static final float SCHRIFT_PUNKT = 2.5f;

    /**
     * Each character maps to five row strings of three columns, where '1' means a lit dot. Every
     * character of SCHRIFT needs an entry here, or schriftPunkte gets no row array for it.
     * Map.ofEntries also refuses duplicate keys.
     */
    private static final Map<Character, String[]> ZEICHEN = Map.ofEntries(
        Map.entry('K', new String[]{"101", "101", "110", "101", "101"}),
        Map.entry('R', new String[]{"110", "101", "110", "101", "101"}),
        Map.entry('A', new String[]{"010", "101", "111", "101", "101"}),
        Map.entry('E', new String[]{"111", "100", "110", "100", "111"}),
        Map.entry('N', new String[]{"101", "111", "111", "101", "101"}),
        Map.entry('Z', new String[]{"111", "001", "010", "100", "111"}),
        Map.entry('U', new String[]{"101", "101", "101", "101", "111"}),
        Map.entry('B', new String[]{"110", "101", "110", "101", "110"}));

    // ---------------------------------------------------------------------
    // Kasse.
    // ---------------------------------------------------------------------
    public static final float KASSE_X = -78;
    public static final float KASSE_Z = -80;
    /**
     * The lamp ring in kulisse uses half sizes 12.5 and 10.5, so it stands 2.5 units outside these
     * extents.
     */
    public static final float KASSE_HALB_X = 10;
    public static final float KASSE_HALB_Z = 8;
    public static final float KASSE_HOEHE = 28;

    // ---------------------------------------------------------------------
    // Saeulen der Kulisse, je {x, z}.
    // ---------------------------------------------------------------------
    public static final float[][] SAEULEN = {
        {84, -84}, {-84, 84}, {84, 84},
    };
    /**
     * 64 units, sixteen lamp steps.
     */
    public static final float SAEULE_HOCH = SCHRITT * 16;

    // Kraken an der Wand, je {x, fuss, z}.
    public static final float[][] WANDKRAKEN = {{-72, -24, 89}, {72, -24, 89}};

    // Gelaender.
    public static final float GELAENDER_Z = -95;
    public static final float GELAENDER_HOCH = JE_BLOCK;
    public static final float GELAENDER_LUECKE = 2 * JE_BLOCK;
    public static final float GELAENDER_ENDE = 8 * JE_BLOCK;

    // Wanne.
    public static final float WANNE = 4.5f;
    public static final float WANNE_VORN = SCHRITT;
    public static final float WANNE_HINTEN = JE_BLOCK;
    /**
     * Parent bone of the ring lamps that turn with the ride. An empty string marks lamps that stay
     * fixed.
     */
    public static final String DREH = "dreh";

    /**
     * Only static members, so the class is never instantiated.
     */
    private PolypLampen() {
    }

    public static String halter(int arm) {
        // Bone name "arm_<n>". None of the lamp placements here uses it as a parent.
        return "arm_" + arm;
    }

    public static String hebel(int arm) {
        // Parent bone of the arm lamps and of all three arch rows of the same arm.
        return "hebel_" + arm;
    }

    public static String stern(int arm) {
        return "stern_" + arm;
    }

    public static String kreuz(int arm) {
        // Parent bone of a gondola and its eight rim lamps.
        return "kreuz_" + arm;
    }

    /** Punkt auf dem Bogen ueber [0,1] als {entlang, hoch}, um {@code mehr} entlang der Normalen versetzt. */
    public static double[] bogenPunkt(double t, double mehr) {
        // The arc runs 7.5 blocks along and rises to BOGEN_HOCH at t = 0.5. At t = 0.5 the slope
        // dh is 0, so l = 7.5 and the offset goes straight up: the result is {3.75, 3.3 + mehr}.
        double entlang = t * 7.5;
        double hoch = BOGEN_HOCH * Math.sin(Math.PI * t);
        // Ableitung nach t, daraus die Normale
        double de = 7.5;
        // The unit normal is (-dh, de) / l, perpendicular to the tangent (de, dh). A positive mehr
        // moves the point to the outer side of the arc and a negative one to the inner side.
        double dh = BOGEN_HOCH * Math.PI * Math.cos(Math.PI * t);
        double l = Math.hypot(de, dh);
        return new double[]{entlang - dh / l * mehr, hoch + de / l * mehr};
    }

    /** x des linken Randes des i-ten Feldes der Rueckwand. */
    public static float wandFeldX(int feld) {
        // For example, field 0 starts at -96 and field 2 at -96 + 64 = -32.
        return -WAND_HALB + feld * WAND_FELD;
    }

    /** Position der nummer-ten Krone: drei je Feld, auf der Oberkante der Wand. */
    public static float[] krone(int nummer) {
        // Valid numbers are 0 to 17, since WAND_OBEN has six entries. For nummer 4 this gives
        // field 1, column 1: x = -64 + 32 × 1.5 / 3 = -48 and y = WAND_OBEN[1] = -40.
        int feld = nummer / 3;
        int spalte = nummer % 3;
        float x = wandFeldX(feld) + WAND_FELD * (spalte + 0.5f) / 3;
        return new float[]{x, WAND_OBEN[feld]};
    }

    /**
     * Punkte des Schriftzugs, mittig im Schild; jeder Punkt ist eine eigene Lampe.
     */
    public static List<float[]> schriftPunkte() {
        List<float[]> punkte = new ArrayList<>();
        // Twelve characters of three dots each, plus eleven one-dot gaps: 90 + 27.5 = 117.5.
        float breite = SCHRIFT.length() * 3 * SCHRIFT_PUNKT
            + (SCHRIFT.length() - 1) * SCHRIFT_PUNKT;
        // The first dot centre is at -57.5 and, by symmetry, the last one is at +57.5, so the text
        // is centred on x = 0.
        float links = -breite / 2 + SCHRIFT_PUNKT / 2;
        // The five rows lie at -73, -70.5, -68, -65.5 and -63, which puts the middle row on the
        // shield centre at -68.
        float oben = (SCHILD_UNTEN + SCHILD_OBEN) / 2 - SCHRIFT_PUNKT * 2;
        for (int b = 0; b < SCHRIFT.length(); b++) {
            String[] zeichen = ZEICHEN.get(SCHRIFT.charAt(b));
            for (int spalte = 0; spalte < 3; spalte++) {
                for (int zeile = 0; zeile < 5; zeile++) {
                    if (zeichen[zeile].charAt(spalte) == '1') {
                        // Each character takes four dot columns: three for the glyph and one as a
                        // gap. Points are added character by character, column by column, top to
                        // bottom, and that order fixes their SCHRIFT index.
                        float x = links + (b * 4 + spalte) * SCHRIFT_PUNKT;
                        float y = oben + zeile * SCHRIFT_PUNKT;
                        punkte.add(new float[]{x, y});
                    }
                }
            }
        }
        return punkte;
    }

    /**
     * Alle Lampen als geordnete, unveraenderliche Liste.
     */
    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();

        // --- Ringe um die Mitte: Kranz, Kopf und Kappe drehen mit, der Sockel steht. ---
        ring(liste, PolypLichter.Gruppe.KRANZ, DREH, 10, 10.5f, 0);
        ring(liste, PolypLichter.Gruppe.KOPF, DREH, 10, 10.5f, -14);
        ring(liste, PolypLichter.Gruppe.SOCKEL, "", 18, 20.5f, 9.5f);
        ring(liste, PolypLichter.Gruppe.KAPPE, DREH, 6, 7.5f, -25);

        // --- Arme: Lampen entlang des Bogens, dazu je vier Gondeln mit Randlampen. ---
        for (int arm = 0; arm < 5; arm++) {
            for (int i = 0; i < PolypLichter.ARM_LICHTER; i++) {
                // t runs from 1/30 to 29/30, so no lamp sits on an arc end. The offset of -0.4375
                // blocks puts these lamps 3.5 units on the inner side of the arc, opposite to the
                // arch rows.
                double[] p = bogenPunkt((i + 0.5) / PolypLichter.ARM_LICHTER, -0.4375);
                liste.add(new Platz(PolypLichter.Gruppe.ARM, i, PolypLichter.ARM_LICHTER, arm, hebel(arm),
                    0, (float) (-p[1] * JE_BLOCK), (float) (-p[0] * JE_BLOCK)));
            }
            // Gondolas sit 14 units from the arm centre; boden = 16 is the height the rim lamp
            // heights are measured from.
            float r = JE_BLOCK + 1.5f * SCHRITT;
            float boden = 2 * JE_BLOCK;
            for (int g = 0; g < PolypLichter.GONDEL_LICHTER; g++) {
                // The four directions come out as (0,-1), (1,0), (0,1) and (-1,0), so the gondolas
                // form a cross.
                int[] o = aussen(g);
                float gx = r * o[0];
                float gz = r * o[1];
                liste.add(new Platz(PolypLichter.Gruppe.GONDEL, g, PolypLichter.GONDEL_LICHTER, arm, kreuz(arm),
                    gx, -3, gz));
                // e counts 0 to 7 per gondola, so the rim index g × 8 + e fills 0 to 31, which is
                // RAND_LICHTER.
                int e = 0;
                // Lampen 0-3: vorn und hinten, quer zur Aussenrichtung
                for (var a : new float[]{SCHRITT, -3.5f}) {
                    // The outer pair (a = 4) sits at y = 11.5 and the inner pair (a = -3.5) at y =
                    // 7.5.
                    float y = a > 0 ? boden - SCHRITT - 0.5f : boden - 2 * SCHRITT - 0.5f;
                    for (float b : new float[]{-3.5f, 3.5f}) {
                        // (-o[1], o[0]) is the outward direction turned by 90°, so b shifts the
                        // lamp sideways while a moves it along the outward direction.
                        liste.add(new Platz(PolypLichter.Gruppe.RAND, g * 8 + e++, PolypLichter.RAND_LICHTER, arm, kreuz(arm),
                            gx + a * o[0] - b * o[1], y, gz + a * o[1] + b * o[0]));
                    }
                }
                // Lampen 4-7: an den beiden Seiten
                for (float b : new float[]{-SCHRITT, SCHRITT}) {
                    // The side lamps all sit at y = 12.5, four units to either side, and slightly
                    // inward (-1) or outward (1.5).
                    for (var a : new float[]{-1, 1.5f}) {
                        liste.add(new Platz(PolypLichter.Gruppe.RAND, g * 8 + e++, PolypLichter.RAND_LICHTER, arm, kreuz(arm),
                            gx + a * o[0] - b * o[1], boden - 3.5f, gz + a * o[1] + b * o[0]));
                    }
                }
            }
        }
        // Mittelsaeule: fuenf Reihen je Seite
        for (int seite = 0; seite < 4; seite++) {
            for (int reihe = 0; reihe < 5; reihe++) {
                // Rows at y = 7, 3.5, 0, -3.5 and -7, counting upward.
                float y = 7 - reihe * SCHRITT * 0.875f;
                float a = 9.5f;
                // Sides 0 to 3 lie at z = -9.5, x = 9.5, z = 9.5 and x = -9.5, and the side number
                // is stored as the placement.
                float x = seite == 1 ? a : seite == 3 ? -a : 0;
                float z = seite == 0 ? -a : seite == 2 ? a : 0;
                liste.add(new Platz(PolypLichter.Gruppe.SAEULE, reihe, 5, seite, "", x, y, z));
            }
        }

        boegen(liste);
        kulisse(liste);

        // List.copyOf gives callers an unmodifiable list, while the order of the appends above
        // stays as it was.
        return List.copyOf(liste);
    }

    /** Aussenrichtung der g-ten Gondel als ganzzahliger {x, z}-Vektor. */
    public static int[] aussen(int g) {
        // Rounding turns sin and -cos of multiples of 90° into exact -1, 0 or 1.
        double winkel = g * Math.PI / 2;
        return new int[]{(int) Math.round(Math.sin(winkel)), (int) Math.round(-Math.cos(winkel))};
    }

    /** Boegen: je Arm drei Reihen Lampen entlang des Bogens. */
    private static void boegen(List<Platz> liste) {
        int jeBogen = PolypLichter.BOGEN_LICHTER;
        for (int b = 0; b < 5; b++) {
            for (int reihe = 0; reihe < BOGEN_REIHEN; reihe++) {
                // Three parallel rows at x = -3.5, 0 and 3.5.
                float x = (reihe - 1) * 3.5f;
                for (int i = 0; i < jeBogen; i++) {
                    double t = (i + 0.5) / jeBogen;
                    // Same t values as the arm lamps, but offset 3.5 units to the outer side of
                    // the arc.
                    double[] p = bogenPunkt(t, 0.4375);
                    // Placement 3 × b + reihe runs from 0 to 14, so every arch row has its own
                    // placement number.
                    liste.add(new Platz(PolypLichter.Gruppe.BOGEN, i, jeBogen, 3 * b + reihe, hebel(b),
                        x, (float) (-p[1] * JE_BLOCK), (float) (-p[0] * JE_BLOCK)));
                }
            }
        }
    }

    /** Kulisse: Rueckwand, Schild mit Schriftzug, Saeulen, Wandkraken und Kasse. */
    private static void kulisse(List<Platz> liste) {
        // Oberkante der Rueckwand, Feld fuer Feld
        List<float[]> oben = new ArrayList<>();
        for (int f = 0; f < WAND_FELDER; f++) {
            // x runs from the field's left edge + 2 to + 30 in steps of 4, giving eight lamps per
            // field and 48 in total.
            for (float x = wandFeldX(f) + SCHRITT / 2; x < wandFeldX(f) + WAND_FELD; x += SCHRITT) {
                oben.add(new float[]{x, WAND_OBEN[f] - 3});
            }
        }
        // Obere Reihe vorwaerts, untere Reihe rueckwaerts nummeriert
        int n = oben.size();
        float vorWand = WAND_Z - 1.5f;
        for (int i = 0; i < n; i++) {
            // The top row gets indices 0 to 47 from left to right. Its partner at y = 20 gets 95
            // down to 48, so the numbers run across the top and back along the bottom as one loop
            // of 96.
            liste.add(new Platz(PolypLichter.Gruppe.RUECKWAND, i, 2 * n, 0, "",
                oben.get(i)[0], oben.get(i)[1], vorWand));
            liste.add(new Platz(PolypLichter.Gruppe.RUECKWAND, 2 * n - 1 - i, 2 * n, 0, "",
                oben.get(i)[0], 20, WAND_Z - 0.5f));
        }

        // Rahmen des Schilds, einmal rundherum
        List<float[]> rahmen = new ArrayList<>();
        // The top edge runs from x = -64 to 60, giving 32 lamps at y = -79.
        for (var x = -SCHILD_HALB; x < SCHILD_HALB; x += SCHRITT) {
            rahmen.add(new float[]{x, SCHILD_OBEN + 1});
        }
        // The right edge adds 6 lamps at y = -79 to -59. The bottom edge adds 32 lamps from right
        // to left, and the left edge adds 6 going back up, for 76 in total, numbered in one sweep
        // around the frame.
        for (var y = SCHILD_OBEN + 1; y < SCHILD_UNTEN - 1; y += SCHRITT) {
            rahmen.add(new float[]{SCHILD_HALB, y});
        }
        for (var x = SCHILD_HALB; x > -SCHILD_HALB; x -= SCHRITT) {
            rahmen.add(new float[]{x, SCHILD_UNTEN - 1});
        }
        for (var y = SCHILD_UNTEN - 1; y > SCHILD_OBEN + 1; y -= SCHRITT) {
            rahmen.add(new float[]{-SCHILD_HALB, y});
        }
        for (int i = 0; i < rahmen.size(); i++) {
            liste.add(new Platz(PolypLichter.Gruppe.SCHILD, i, rahmen.size(), 0, "",
                rahmen.get(i)[0], rahmen.get(i)[1], WAND_Z - 0.5f));
        }
        List<float[]> schrift = schriftPunkte();
        for (int i = 0; i < schrift.size(); i++) {
            liste.add(new Platz(PolypLichter.Gruppe.SCHRIFT, i, schrift.size(), 0, "",
                schrift.get(i)[0], schrift.get(i)[1], WAND_Z - 1.5f));
        }

        // Saeulen: je ein Streifen aus 14 Lampen, darunter ein Krakenkranz
        int reihen = 14;
        // 14 strip lamps plus an 8-lamp ring gives each column 22 indices.
        int anzahl = reihen + PolypLichter.KRAKEN_LICHTER;
        for (int s = 0; s < SAEULEN.length; s++) {
            float sx = SAEULEN[s][0];
            float sz = SAEULEN[s][1];
            for (int k = 0; k < reihen; k++) {
                liste.add(new Platz(PolypLichter.Gruppe.SAEULEN, k, anzahl, s, "",
                    sx, 20 - k * SCHRITT, sz - 3.5f));
            }
            // The ring continues the column's numbering at 14 to 21 and sits at y = -40 - 11 =
            // -51.
            krakenKranz(liste, s, reihen, anzahl, sx, -40, sz);
        }
        for (int w = 0; w < WANDKRAKEN.length; w++) {
            // Wall octopus rings get placements 3 and 4, after the three columns, and their own
            // indices 0 to 7 at y = -24 - 11 = -35.
            krakenKranz(liste, SAEULEN.length + w, 0, PolypLichter.KRAKEN_LICHTER,
                WANDKRAKEN[w][0], WANDKRAKEN[w][1], WANDKRAKEN[w][2]);
        }

        // Lampenring um die Kasse, etwas groesser als ihr Grundriss
        float kx = 12;
        float halbX = kx + 0.5f;
        float halbZ = 10.5f;
        // round(24 / 4) gives 6 lamps per side and 24 in total.
        int jeSeite = Math.round(2 * kx / SCHRITT);
        int index = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (int k = 0; k < jeSeite; k++) {
                float entlang = -kx + k * SCHRITT;
                float x, z;
                switch (seite) {
                    case 0:
                        x = entlang;
                        z = -halbZ;
                        break;
                    case 1:
                        x = halbX;
                        // On the short sides, along is scaled by 10.5 / 12, so the 24-unit step
                        // range fits the 21-unit depth.
                        z = entlang * halbZ / kx;
                        break;
                    case 2:
                        x = -entlang;
                        z = halbZ;
                        break;
                    default:
                        x = -halbX;
                        z = -entlang * halbZ / kx;
                        break;
                }
                liste.add(new Platz(PolypLichter.Gruppe.KASSE, index++, 4 * jeSeite, 0, "",
                    KASSE_X + x, -7, KASSE_Z + z));
            }
        }
    }

    /** Acht Lampen im Kreis um (x, z), unterhalb von {@code fuss}. */
    private static void krakenKranz(List<Platz> liste, int platz, int ab, int anzahl,
                                    float x, float fuss, float z) {
        for (int i = 0; i < 8; i++) {
            // i = 0 sits at (x, z - 6.5) and i = 2 at (x + 6.5, z), so the ring turns at 45°
            // steps.
            double a = 2 * Math.PI * i / 8;
            // 6 + 0.5 = 6.5 units.
            float r = 3 * SCHRITT / 2 + 1f / 2;
            liste.add(new Platz(PolypLichter.Gruppe.SAEULEN, ab + i, anzahl, platz, "",
                x + r * (float) Math.sin(a), fuss - 2.75f * SCHRITT, z - r * (float) Math.cos(a)));
        }
    }

    /** Lampen rund um ein Quadrat, je Seite im Abstand SCHRITT, Seite fuer Seite nummeriert. */
    private static void ring(List<Platz> liste, PolypLichter.Gruppe gruppe, String eltern,
                             float innen, float aussen, float y) {
        // The number of lamps per side comes from the inner half-width, while aussen sets how far
        // out the sides lie. This is how the rings use a step of SCHRITT on a square slightly
        // larger than their span.
        int jeSeite = Math.round(2 * innen / SCHRITT);
        int anzahl = 4 * jeSeite;
        int index = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (int k = 0; k < jeSeite; k++) {
                float entlang = -innen + k * SCHRITT;
                float x, z;
                switch (seite) {
                    case 0:
                        x = entlang;
                        z = -aussen;
                        break;
                    case 1:
                        x = aussen;
                        z = entlang;
                        break;
                    case 2:
                        x = -entlang;
                        z = aussen;
                        break;
                    default:
                        x = -aussen;
                        z = -entlang;
                        break;
                }
                // Ring lamps use their index as their placement too, so each has a unique name
                // within its group.
                liste.add(new Platz(gruppe, index, anzahl, index, eltern, x, y, z));
                index++;
            }
        }
    }

    /**
     * Ein Lampenplatz: Gruppe, Index darin, Gruppengroesse, Platz (etwa
     * Armnummer oder Seite), Elternknochen ("" = fest) und Position.
     */
    public record Platz(PolypLichter.Gruppe gruppe, int index, int anzahl, int platz, String eltern,
                        float x, float y, float z) {
        /**
         * The name is built from the enum ordinal, so reordering PolypLichter.Gruppe renames
         * lamps. In the table from plaetze, group, placement and index never repeat together, so
         * the names are distinct.
         */
        public String name() {
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            // The colour is worked out again on each call from group, index and placement.
            return PolypLichter.farbe(gruppe, index, platz);
        }
    }

}
