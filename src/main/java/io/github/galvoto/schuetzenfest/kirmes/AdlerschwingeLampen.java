/*
 * Computes the fixed position of every lamp on the ride and its scenery, along with the dimensions
 * those positions come from. plaetze() walks the lamp groups in a fixed order. It turns local
 * coordinates into ride coordinates with beinPunkt, gondelPunkt, schildPunkt, strebeHalb and
 * wandFeldX, and wraps each point in a Platz record that carries group, index in its chain, chain
 * length and slot number. kulisse() appends the scenery lamps to the same list, which is then
 * returned unmodifiable. Each Platz derives its name, part and colour from group, slot and index.
 * The class holds no instance state, and every plaetze() call builds a new list.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Die Lichter der Adlerschwinge: Maße des Geräts und die Lage jeder Lampe,
 * ob an Gondeln, Armen, Beinen und Säulen oder an der Kulisse.
 */
public final class AdlerschwingeLampen {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private AdlerschwingeLampen() {}

    public static final float JE_BLOCK = 8.0f;

    public static final float BODEN = 24.0f;

    /**
     * The y axis grows toward BODEN, so this axle height lies 160 units from the floor at y = 24.
     */
    public static final float ACHSE_Y = -136.0f;

    public static final float ARM = 140.0f;

    public static final float SITZ_RADIUS = 22.0f;
    public static final float SITZ_ABSTAND = 8.0f;

    public static final float SITZ_UNTER_NABE = 10.0f;
    public static final float SITZ_Y = 14.0f;

    public static final float GONDEL_NABE = 6.0f;
    public static final float GONDEL_NABE_OBEN = -GONDEL_NABE;
    public static final float GONDEL_NABE_HOEHE = 8.0f;

    public static final float GONDEL_GURT = 2.5f;
    public static final float GONDEL_GURT_DICKE = 2.0f;

    public static final float GONDEL_DIAGONALE = 6.0f;

    public static final float GONDEL_ARM_OBEN = -5.0f;

    public static final float TRAEGER_Z = 27.0f;
    public static final float TRAEGER_DICKE = 4.0f;
    public static final float TRAEGER_HALB = 18.0f;
    public static final float TRAEGER_OBEN = -6.0f;
    public static final float TRAEGER_HOEHE = 4.0f;

    /**
     * About 33.96, the distance of a point 29 out and 18 across from the gondola centre.
     */
    public static final float GONDEL_RADIUS = (float) Math.hypot(29.0, 18.0);

    public static final float LAUTSPRECHER_HALB = 3.0f;
    public static final float LAUTSPRECHER_HOEHE = 6.0f;

    public static final float BOCK_X = 41.5f;

    public static final float FUSS_Z = 64.0f;
    /**
     * About 172.33 and 0.3805 rad: the slant length and tilt of a leg that drops 160 from the axle
     * and spreads 64 to FUSS_Z.
     */
    public static final float BEIN_LAENGE = (float) Math.hypot(160.0, 64.0);
    public static final float BEIN_WINKEL = (float) Math.atan2(64.0, 160.0);
    public static final float BEIN_HALB = 3.5f;

    public static final float[] STREBEN_Y = {-8, -44, -80, -112};
    public static final float STREBE = 3.0f;

    public static final float SAEULE_HALB = 5.0f;
    public static final float SAEULE_OBEN = -129.0f;
    public static final int SAEULE_MASKEN = 9;
    public static final float SAEULE_MASKE = 16.0f;

    public static final float PLATTFORM = 32.0f;

    public static final float NABE = 9.0f;
    public static final float NABE_BREITE = 10.0f;
    public static final float NABE_DICKE = 2.0f;

    public static final float ARM_GURT = 3.5f;
    public static final float ARM_GURT_DICKE = 3.0f;

    public static final float ARM_DIAGONALE = 8.0f;
    public static final float ARM_GURT_AB = 7.0f;
    public static final float BALKEN_HALB = 4.0f;

    public static final float[] BILDSCHIRM_X = {-20.0f, 20.0f};

    public static final float AFFE_X = 24.0f;
    public static final float AFFE_SEIL = 10.0f;

    public static final float RAND_Z = 192.0f;

    public static final float TOR_X = 22.0f;
    public static final float TOR_Z = -190.0f;
    public static final float TOR_HOEHE = 32.0f;
    public static final float TOR_BALKEN = 6.0f;

    public static final float TOR_SCHILD = 12.0f;
    public static final float TOR_SCHILD_HALB = 18.0f;

    public static final float KASSE_X = -36.0f;
    public static final float KASSE_Z = -183.5f;
    public static final float KASSE_HALB = 6.0f;
    public static final float KASSE_HOEHE = 24.0f;

    public static final float ZAUN_HOEHE = 14.0f;
    /** Zaunstücke als {x von, x bis, z von, z bis}. */
    public static final float[][] ZAUN = {
            {24.0f, 44.0f, -190.0f, -188.0f},
            {-30.0f, -24.0f, -190.0f, -188.0f},
            {42.0f, 44.0f, -188.0f, -78.0f},
            {-44.0f, -42.0f, -177.5f, -78.0f},
    };

    public static final float TOTEM_X = 40.0f;
    public static final float TOTEM_Z = 74.0f;
    public static final float TOTEM_HALB = 3.5f;
    public static final float TOTEM_MASKE = 16.0f;
    public static final float TOTEM_HOEHE = 48.0f;
    public static final float TOTEM_STANGE = 12.0f;

    public static final int WAND_FELDER = 4;
    public static final float WAND_FELD = 22.0f;
    public static final float WAND_HALB = 44.0f;
    public static final float WAND_Z = 188.0f;
    public static final float WAND_DICKE = 4.0f;
    public static final float[] WAND_HOCH = {44.0f, 52.0f, 52.0f, 44.0f};
    public static final float ZIER_HOEHE = 3.0f;

    /**
     * SCHEINWERFER_HALB works out to 2.5.
     */
    public static final float SCHEINWERFER_Z = 178.0f, SCHEINWERFER_HALB = 5.0f / 2, SCHEINWERFER_HOEHE = 4.0f;
    public static final float[] SCHEINWERFER_X = {-33.0f, 0, 33.0f};

    /** Abstand der Lampen entlang einer Kette. */
    static final float SCHRITT = 4.0f;

    public static final float SCHILD_HALB = 44.0f;
    public static final float SCHILD_HOEHE = 24.0f;
    public static final float SCHILD_UNTEN = -154.0f;
    public static final float SCHILD_Z = 0.0f;
    /**
     * The sign tilt is stored in radians, about 0.349, for direct use in cos and sin inside
     * schildPunkt.
     */
    public static final float SCHILD_NEIGUNG = (float) Math.toRadians(20.0);
    public static final float SCHILD_RAND = 3.0f;

    public static final float GORILLA_HOEHE = 38.5f;
    public static final String SCHRIFT = "GORILLA";
    /**
     * Each letter takes 3 dot columns plus a 1-column gap, and the last gap is dropped, so 7
     * letters need 27 columns. 80 / 27 ≈ 2.963 is below 3.5, so the text fills exactly 80 units.
     */
    public static final float SCHRIFT_PUNKT = Math.min(
            3.5f,
            80.0f / (4 * SCHRIFT.length() - 1)
    );

    /** Buchstabenmasken der Leuchtschrift: 3 Spalten zu 5 Zeilen, Punktmatrix. */
    private static final Map<Character, String> ZEICHEN = Map.ofEntries(
            Map.entry('A', "010101111101101"), Map.entry('B', "110101110101110"),
            Map.entry('C', "011100100100011"), Map.entry('D', "110101101101110"),
            Map.entry('E', "111100110100111"), Map.entry('F', "111100110100100"),
            Map.entry('G', "011100101101011"), Map.entry('H', "101101111101101"),
            Map.entry('I', "111010010010111"), Map.entry('J', "001001001101010"),
            Map.entry('K', "101101110101101"), Map.entry('L', "100100100100111"),
            Map.entry('M', "101111111101101"), Map.entry('N', "101111111101101"),
            Map.entry('O', "010101101101010"), Map.entry('P', "110101110100100"),
            Map.entry('R', "110101110101101"), Map.entry('S', "011100010001110"),
            Map.entry('T', "111010010010010"), Map.entry('U', "101101101101111"),
            Map.entry('W', "101101111111101"), Map.entry('Z', "111001010100111"),
            Map.entry(' ', "000000000000000")
    );

    /**
     * These counts equal the literal loop counts used in plaetze: 9 rim lamps per arm, 5 per strut
     * row, 12 per hub face, 30 per arm row, 41 per leg row and 36 per column row.
     */
    public static final int TRAEGER_LICHTER = 9;
    public static final int SPINNEN_LICHTER = 5;
    public static final int NABEN_LICHTER = 12;
    public static final int ARM_LICHTER = 30;
    public static final int BEIN_LICHTER = 41;
    public static final int SAEULEN_LICHTER = 36;

    public static final String PENDEL = "pendel";
    public static final String RING = "ring";

    /** Punkt auf einem Bein, um die Achse zur Seite des Fußes geneigt. */
    public static float[] beinPunkt(float seite, float vorn, float xl, float yl, float zl) {
        // Rotates the local point about the x axis by the leg tilt, with vorn (±1) choosing the
        // tilt direction. Example: yl = 172.33, zl = 0, vorn = 1 gives y = -136 + 160 = 24 = BODEN
        // and z = 64 = FUSS_Z, so the leg's far end sits on the foot.
        double w = vorn * BEIN_WINKEL;
        float c = (float) Math.cos(w);
        float s = (float) Math.sin(w);
        return new float[]{seite * BOCK_X + xl, ACHSE_Y + yl * c - zl * s, yl * s + zl * c};
    }

    /** Punkt an einer Gondel, um die senkrechte Achse gedreht. */
    public static float[] gondelPunkt(double b, float xl, float yl, float zl) {
        // A standard rotation about the vertical y axis by b radians. The height yl is passed
        // through unchanged.
        float c = (float) Math.cos(b);
        float s = (float) Math.sin(b);
        return new float[]{xl * c - zl * s, yl, xl * s + zl * c};
    }

    public static float strebeHalb(float y) {
        // Half the strut width grows linearly from 0 at the axle to FUSS_Z at BODEN. Example: y =
        // -8 gives 64 × 128 / 160 = 51.2.
        return FUSS_Z * (y - ACHSE_Y) / 160.0f;
    }

    /** Punkt auf dem geneigten Schild über der Kirmes. */
    public static float[] schildPunkt(float x, float y, float z) {
        // Rotates (y, z) by 20° about the sign's lower edge, then shifts the result to y =
        // SCHILD_UNTEN and z = SCHILD_Z.
        float w = SCHILD_NEIGUNG;
        float c = (float) Math.cos(w);
        float s = (float) Math.sin(w);
        return new float[]{x, SCHILD_UNTEN + y * c - z * s, SCHILD_Z + y * s + z * c};
    }

    public static float wandFeldX(int feld) {
        // The four fields are 22 wide and start at -44, -22, 0 and 22, spanning -WAND_HALB to
        // +WAND_HALB.
        return -WAND_HALB + feld * WAND_FELD;
    }

    /** Zeichenpunkte der Leuchtschrift, Schild in der Fläche. */
    public static List<float[]> schriftPunkte() {
        List<float[]> punkte = new ArrayList<>();
        float p = SCHRIFT_PUNKT;
        // With p ≈ 2.963: breite ≈ 80 and x0 ≈ -38.52, so the centre of the first dot column sits
        // half a dot inside the left edge.
        float breite = (4 * SCHRIFT.length() - 1) * p;
        float x0 = -breite / 2 + p / 2;
        // Shifts the five rows so the middle row (z = 2) lands at y = -12 on the sign face.
        float y0 = -12.0f - 2 * p;
        for (int b = 0; b < SCHRIFT.length(); b++) {
            String zeichen = ZEICHEN.get(SCHRIFT.charAt(b));
            for (int z = 0; z < 5; z++) {
                for (int s = 0; s < 3; s++) {
                    // Mask bit z*3+s is row z, column s. Letter b starts at column 4b, which
                    // leaves a blank column between letters.
                    if (zeichen.charAt(z * 3 + s) == '1') {
                        punkte.add(new float[]{x0 + (b * 4 + s) * p, y0 + z * p});
                    }
                }
            }
        }
        return punkte;
    }

    /** Alle Lampen des Geräts und der Kulisse. */
    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();
        // All four arms share one chain of 36 rim lamps. Index arm*9+k runs 0..35, so a pattern
        // can flow from arm to arm.
        int kranz = 36;
        for (int arm = 0; arm < 4; arm++) {
            double b = AdlerschwingeFahrt.armwinkel(arm);
            for (int k = 0; k < 9; k++) {
                float xl = -16.0f + k * 4.0f;
                float[] p = gondelPunkt(b, xl, -4.0f, -29.5f);
                liste.add(new Platz(AdlerschwingeLichter.Gruppe.KRANZ, arm * 9 + k, kranz, 0, p[0], p[1], p[2]));
            }
            for (int g = 0; g < 2; g++) {
                float xl = (g == 0 ? -1 : 1) * 2.5f;
                for (int i = 0; i < 5; i++) {
                    float[] p = gondelPunkt(b, xl, -5.5f, -(8.0f + i * 4.0f));
                    // Two rows per arm, each its own 5-lamp chain. The slot arm*2+g numbers the
                    // eight rows 0..7.
                    liste.add(new Platz(AdlerschwingeLichter.Gruppe.SPINNE, i, 5, arm * 2 + g, p[0], p[1], p[2]));
                }
            }
        }
        int reihe = 0;
        for (float gx : new float[]{-3.5f, 3.5f}) {
            for (float z : new float[]{-2.0f, 2.0f}) {
                for (int i = 0; i < 30; i++) {
                    // Arm lamps stay in local coordinates: four rows at x ±3.5 and z ±2, running
                    // from y = 11 to 127.
                    liste.add(new Platz(AdlerschwingeLichter.Gruppe.ARM, i, 30, reihe, gx, 11.0f + i * 4.0f, z));
                }
                reihe++;
            }
        }
        for (int seite = 0; seite < 2; seite++) {
            float z = (seite == 0 ? -1 : 1) * 2.5f;
            for (int i = 0; i < 12; i++) {
                // Twelve lamps 30° apart on a radius-7 circle. i = 0 sits at (0, 7), because sin
                // gives x and cos gives y.
                double b = i * Math.PI * 2.0 / 12.0;
                liste.add(new Platz(AdlerschwingeLichter.Gruppe.NABE, i, 12, seite,
                        7.0f * (float) Math.sin(b), 7.0f * (float) Math.cos(b), z));
            }
        }
        int bein = 0;
        for (float seite : new float[]{-1.0f, 1.0f}) {
            for (float vorn : new float[]{-1.0f, 1.0f}) {
                for (int g = 0; g < 2; g++) {
                    float zl = g == 0 ? -2.0f : 2.0f;
                    for (int i = 0; i < 41; i++) {
                        // Lamps start 4 along the leg and end at 164, just short of BEIN_LAENGE.
                        // The slot bein*2+g numbers the eight rows of the four legs.
                        float[] p = beinPunkt(seite, vorn, seite * 4.0f, 4.0f * (i + 1), zl);
                        liste.add(new Platz(AdlerschwingeLichter.Gruppe.BEIN, i, 41, bein * 2 + g, p[0], p[1], p[2]));
                    }
                }
                bein++;
            }
        }
        int bock = 0;
        for (float seite : new float[]{-1.0f, 1.0f}) {
            List<float[]> streben = new ArrayList<>();
            for (float y : STREBEN_Y) {
                float halb = strebeHalb(y);
                // The strut lamps stop 2 short of each end at a 4-unit pitch. The half-width 51.2
                // at y = -8 gives 25 lamps from -49.2 to 49.2.
                for (float z = -halb + 2.0f; z <= halb - 2.0f; z += 4.0f) {
                    streben.add(new float[]{y, z});
                }
            }
            // All four strut heights on one side are flattened into a single chain, so index and
            // anzahl count across the whole side.
            for (int i = 0; i < streben.size(); i++) {
                liste.add(new Platz(AdlerschwingeLichter.Gruppe.STREBE, i, streben.size(), bock, seite * 43.5f,
                        streben.get(i)[0], streben.get(i)[1]));
            }
            for (int s = 0; s < 2; s++) {
                float z = (s == 0 ? -1 : 1) * 5.5f;
                for (int i = 0; i < 36; i++) {
                    // 36 lamps per column edge, from y = 18 up to y = -122, on both faces z ±5.5.
                    // The slot bock*2+s gives 0..3.
                    liste.add(new Platz(AdlerschwingeLichter.Gruppe.SAEULE, i, 36, bock * 2 + s, seite * BOCK_X,
                            18.0f - i * 4.0f, z));
                }
            }
            bock++;
        }
        // Sockelkranz: vier Seiten der Plattform, reihum
        int jeSeite = 16;
        int anzahl = 4 * jeSeite;
        int index = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (int k = 0; k < jeSeite; k++) {
                // Each side runs entlang from -32 to 28. The four cases turn the direction by a
                // quarter each time, so index 0..63 goes once around the square and each side ends
                // beside the next side's start.
                float entlang = -32.0f + k * 4.0f;
                float aussen = 33.0f;
                float x;
                float z;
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
                liste.add(new Platz(AdlerschwingeLichter.Gruppe.SOCKEL, index, anzahl, 0, x, 22.5f, z));
                index++;
            }
        }
        for (int i = 0; i < 16; i++) {
            double b = AdlerschwingeFahrt.grundwinkel(i);
            // The result of sitzVersatz is scaled by 8, and each seat gets a lamp 2 to either side
            // of that offset. The seat number is the slot.
            float t = (float) (AdlerschwingeFahrt.sitzVersatz(i) * 8.0);
            for (int s = 0; s < 2; s++) {
                float quer = s == 0 ? -2.0f : 2.0f;
                float[] p = gondelPunkt(b, t + quer, -1.5f, -25.5f);
                liste.add(new Platz(AdlerschwingeLichter.Gruppe.SITZ, s, 2, i, p[0], p[1], p[2]));
            }
        }
        kulisse(liste);
        // The copy is unmodifiable, so callers cannot change the lamp list.
        return List.copyOf(liste);
    }

    /** Lampen der Kulisse: Schild, Schrift, Tor, Zaun, Kasse, Totems und Wand. */
    private static void kulisse(List<Platz> liste) {
        List<float[]> rahmen = new ArrayList<>();
        float innen = 42.5f;
        float oben = -22.5f;
        float unten = -1.5f;
        // Walks the frame rectangle once: top edge forward, right edge down, bottom edge back,
        // left edge up. Example: the top edge yields 22 lamps from -42.5 to 41.5, and the whole
        // loop yields 54. Index order follows this walk.
        for (float x = -innen; x < innen; x += 4.0f) {
            rahmen.add(new float[]{x, oben});
        }
        for (float y = oben + 4.0f; y < unten; y += 4.0f) {
            rahmen.add(new float[]{innen, y});
        }
        for (float x = innen; x > -innen; x -= 4.0f) {
            rahmen.add(new float[]{x, unten});
        }
        for (float y = unten - 4.0f; y > oben; y -= 4.0f) {
            rahmen.add(new float[]{-innen, y});
        }
        for (int i = 0; i < rahmen.size(); i++) {
            float[] p = schildPunkt(rahmen.get(i)[0], rahmen.get(i)[1], -2.5f);
            liste.add(new Platz(AdlerschwingeLichter.Gruppe.SCHILD, i, rahmen.size(), 0, p[0], p[1], p[2]));
        }
        List<float[]> schrift = schriftPunkte();
        for (int i = 0; i < schrift.size(); i++) {
            // The text sits at local z = -3.5, one unit off the frame's -2.5, so the two lie on
            // separate depths of the tilted sign.
            float[] p = schildPunkt(schrift.get(i)[0], schrift.get(i)[1], -3.5f);
            liste.add(new Platz(AdlerschwingeLichter.Gruppe.SCHRIFT, i, schrift.size(), 0, p[0], p[1], p[2]));
        }
        List<float[]> tor = new ArrayList<>();
        float vorn = -190.5f;
        // Up the left post (7 lamps from 20 to -4), across the beam at y = -11 (12 lamps from -22
        // to 22), then down the right post (7 lamps). The result is one 26-lamp chain.
        for (float y = 20.0f; y > -8.0f; y -= 4.0f) {
            tor.add(new float[]{-22.0f, y});
        }
        float balken = -11.0f;
        for (float x = -22.0f; x <= 22.0f; x += 4.0f) {
            tor.add(new float[]{x, balken});
        }
        for (float y = -4.0f; y <= 20.0f; y += 4.0f) {
            tor.add(new float[]{22.0f, y});
        }
        for (int i = 0; i < tor.size(); i++) {
            liste.add(new Platz(AdlerschwingeLichter.Gruppe.TOR, i, tor.size(), 0, tor.get(i)[0], tor.get(i)[1], vorn));
        }
        float schildOben = -26.0f;
        int schild = 0;
        // x runs -18..18 in steps of 4, giving 10 lamps. This has to match the anzahl passed on
        // each Platz.
        int schildAnzahl = 9 + 1;
        for (float x = -18.0f; x <= 18.0f; x += 4.0f) {
            liste.add(new Platz(AdlerschwingeLichter.Gruppe.TOR, schild++, schildAnzahl, 1, x, schildOben - 0.5f,
                    vorn + 1.0f));
        }
        for (int z = 0; z < ZAUN.length; z++) {
            float[] s = ZAUN[z];
            List<float[]> stueck = new ArrayList<>();
            // Lampen entlang der längeren Seite des Zaunstücks
            if (s[1] - s[0] > s[3] - s[2]) {
                for (float x = s[0] + 2.0f; x <= s[1] - 2.0f; x += 4.0f) {
                    stueck.add(new float[]{x, (s[2] + s[3]) / 2.0f});
                }
            } else {
                for (float zz = s[2] + 2.0f; zz <= s[3] - 2.0f; zz += 4.0f) {
                    stueck.add(new float[]{(s[0] + s[1]) / 2.0f, zz});
                }
            }
            for (int i = 0; i < stueck.size(); i++) {
                // Gate, sign and fences share the TOR group. Slots 0, 1 and 2..5 keep their names
                // distinct.
                liste.add(new Platz(AdlerschwingeLichter.Gruppe.TOR, i, stueck.size(), 2 + z, stueck.get(i)[0], 9.5f,
                        stueck.get(i)[1]));
            }
        }
        int jeSeite = 4;
        int index = 0;
        for (int s = 0; s < 4; s++) {
            for (int k = 0; k < jeSeite; k++) {
                float entlang = -8.0f + k * 4.0f;
                float aussen = 8.5f;
                // The same quarter-turn walk as the base ring, on a square of half-side 8.5 around
                // the ticket booth. Index 0..15 goes around once.
                float x = s == 0 ? entlang : s == 1 ? aussen : s == 2 ? -entlang : -aussen;
                float z = s == 0 ? -aussen : s == 1 ? entlang : s == 2 ? aussen : -entlang;
                liste.add(new Platz(AdlerschwingeLichter.Gruppe.KASSE, index++, 4 * jeSeite, 0, KASSE_X + x, -3.0f,
                        KASSE_Z + z));
            }
        }
        int totem = 0;
        for (float sx : new float[]{-1.0f, 1.0f}) {
            for (float sz : new float[]{-1.0f, 1.0f}) {
                float r = 4.5f;
                // Eight points clockwise around a square of half-side 4.5. The two heights
                // together give each totem 16 indices, with the upper ring first.
                float[][] ring = {{0.0f, -r}, {r, -r}, {r, 0.0f}, {r, r}, {0.0f, r}, {-r, r}, {-r, 0.0f}, {-r, -r}};
                int i = 0;
                for (float y : new float[]{12.0f, -12.0f}) {
                    for (float[] p : ring) {
                        liste.add(new Platz(AdlerschwingeLichter.Gruppe.TOTEM, i++, 16, totem, sx * TOTEM_X + p[0], y,
                                sz * TOTEM_Z + p[1]));
                    }
                }
                totem++;
            }
        }
        List<float[]> wandOben = new ArrayList<>();
        for (int f = 0; f < WAND_FELDER; f++) {
            // Each 22-wide field gets 6 lamps at offsets 1, 5 … 21, so there are 24 in total.
            // Field 0 has its top at y = 24 - 44 + 2 = -18, and the taller middle fields are at
            // -26.
            for (float x = wandFeldX(f) + 1.0f; x < wandFeldX(f) + WAND_FELD; x += 4.0f) {
                wandOben.add(new float[]{x, BODEN - WAND_HOCH[f] + 2.0f});
            }
        }
        // Oberkante vorwärts, Unterkante rückwärts: eine umlaufende Kette
        int n = wandOben.size();
        for (int i = 0; i < n; i++) {
            liste.add(new Platz(AdlerschwingeLichter.Gruppe.WAND, i, 2 * n, 0, wandOben.get(i)[0], wandOben.get(i)[1],
                    187.5f));
            // The lower lamp under upper index i gets index 47 - i when n = 24. The top edge is
            // numbered left to right and the bottom edge right to left, so indices 23 and 24 meet
            // at the right end.
            liste.add(new Platz(AdlerschwingeLichter.Gruppe.WAND, 2 * n - 1 - i, 2 * n, 0, wandOben.get(i)[0], 20.0f,
                    187.5f));
        }
        for (int i = 0; i < SCHEINWERFER_X.length; i++) {
            // The spotlights are a separate 3-lamp chain in slot 1 of the wall group.
            liste.add(new Platz(AdlerschwingeLichter.Gruppe.WAND, i, SCHEINWERFER_X.length, 1, SCHEINWERFER_X[i], 19.5f,
                    180.5f));
        }
    }

    /** Namen kodieren Gruppe, Platz und Index der Lampe. */
    public record Platz(AdlerschwingeLichter.Gruppe gruppe, int index, int anzahl, int platz,
                        float x, float y, float z) {
        public String name() {
            // Example: group ordinal 2, slot 3, index 7 gives "l_2_3_7". Names are unique only
            // while group, slot and index are, and they change if the Gruppe constants are
            // reordered.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public AdlerschwingeLichter.Teil teil() {
            return gruppe.teil();
        }

        public RiesenradLichter.Farbe farbe() {
            // The colour is chosen from group, index and slot, not from the position.
            return AdlerschwingeLichter.farbe(gruppe, index, platz);
        }
    }
}
