/*
 * Builds the fixed catalogue of lamp positions for the Hexentanz ride: tower slats and spikes, two
 * drum rings, eight arms with their gondolas, a ring around the platform, and the fixed scenery.
 * plaetze() calls turm, then for each arm the arm chain and gondeln, then the platform ring, then
 * kulisse. All of them append to one shared list in that order, and the result is returned as an
 * unmodifiable copy. Each Platz carries its group, index, group size, slot number, parent name and
 * start coordinates; the parent decides whether a lamp turns with the tower (DREH), follows an arm
 * part (hebel, traeger) or stays fixed (empty string). Colours come from HexentanzLichter.farbe.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Rechenmasse der Lampen am <b>Hexentanz</b>. Eintraege mit den Eltern
 * {@link #DREH} drehen mit dem Turm, Eintraege an {@link #hebel} oder
 * {@link #traeger} haengen an ihrem Arm, Eintraege ohne Eltern haengen an der
 * WELT (Plattform, Rueckwand, Medaillons, Kasse, Kessel).
 *
 * <p>Drehachse x=0,z=0.
 */
public final class HexentanzLampen {

    /** Masseinheiten je Block. */
    public static final float JE_BLOCK = 8f;

    public static final float BODEN = 24f;

    public static final float RAND = 96f;

    /**
     * Half a block, 4 units; kulisse uses it as the spacing between rear-wall lamps, which gives
     * four lamps per 16-unit field.
     */
    static final float SCHRITT = JE_BLOCK / 2;

    // ----------------------------------------------------------------------
    // Plattform + Treppe.
    // ----------------------------------------------------------------------

    /** Radius der Plattform. */
    public static final float PLATTFORM_R = 80f;

    public static final float PLATTFORM_OBEN = 16f;

    public static final float STREIFEN = 8f;

    /** Halbe Treppenbreite. */
    public static final float TREPPE_HALB = 20f;

    public static final float TREPPE_VORN = -94f;

    public static final float TREPPE_MITTE = -86f;

    // ----------------------------------------------------------------------
    // Arme.
    // ----------------------------------------------------------------------

    public static final float GELENK_Y = 0f;

    public static final float GELENK_R = 12f;

    public static final float ARM = 48f;

    public static final float TRAEGER = 8.8f;

    public static final float SAEULE_HALB = 6f;

    public static final float KRAGEN_HALB = 20f;

    public static final float KRAGEN_OBEN = -7f;

    public static final float KRAGEN_UNTEN = -4f;

    // ----------------------------------------------------------------------
    // Trommel.
    // ----------------------------------------------------------------------

    public static final int TROMMEL_TAFELN = 8;

    public static final float TROMMEL_R = 17f;

    public static final float TROMMEL_BREITE = 14f;

    public static final float TROMMEL_UNTEN = -7f;

    public static final float TROMMEL_OBEN = -23f;

    // ----------------------------------------------------------------------
    // Turm.
    // ----------------------------------------------------------------------

    public static final int LAMELLEN = 8;

    public static final float TURM_R = 11f;

    public static final float LAMELLE_BREITE = 9f;

    public static final float LAMELLE_DICKE = 2f;

    public static final float TURM_OBEN_WELT = -104f;

    public static final float TURM_HOEHE = 75f;

    public static final float ZACKEN_HOCH = 6f;

    // ----------------------------------------------------------------------
    // Gondel.
    // ----------------------------------------------------------------------

    public static final float GONDEL_HALB_U = 4f;

    public static final float GONDEL_HALB_V = 6f;

    public static final float GONDEL_BODEN = 3f;

    public static final float LEHNE_OBEN = -10f;

    public static final float WAND_OBEN_GONDEL = -4f;

    // ----------------------------------------------------------------------
    // Rueckwand.
    // ----------------------------------------------------------------------

    public static final int WAND_FELDER = 11;

    public static final float WAND_FELD = 16f;

    public static final float WAND_HALB = 88f;

    public static final float WAND_Z = 86f;

    public static final float WAND_DICKE = 6f;

    /** Oberkante je Wandfeld. */
    public static final float[] WAND_OBEN = {
            -10f, -16f, -20f, -24f, -26f, -28f, -26f, -24f, -20f, -16f, -10f
    };

    public static final float WAND_HOEHE_MAX = 52f;

    // ----------------------------------------------------------------------
    // Hexe und Kessel.
    // ----------------------------------------------------------------------

    public static final float[] HEXE = {70f, 70f};

    public static final float HEXE_HOCH = 42f;

    public static final float[] KESSEL = {50f, 74f};

    public static final float KESSEL_HALB = 8f;

    public static final float KESSEL_HOCH = 10f;

    // ----------------------------------------------------------------------
    // Medaillons und Tafeln.
    // ----------------------------------------------------------------------

    public static final float MEDAILLON_X = 60f;

    public static final float MEDAILLON_Z = -88f;

    public static final float MEDAILLON_D = 28f;

    public static final float MEDAILLON_MITTE_Y = -20f;

    public static final float TAFEL_HALB = 12f;

    public static final float TAFEL_OBEN = -6f;

    public static final float TAFEL_UNTEN = 8f;

    // ----------------------------------------------------------------------
    // Kasse.
    // ----------------------------------------------------------------------

    public static final float KASSE_X = -76f;

    public static final float KASSE_Z = -76f;

    public static final float KASSE_HALB = 10f;

    public static final float KASSE_WAND = 16f;

    /** Halbe Breite der Dachstufen der Kasse. */
    public static final float[] DACH_HALB = {15f, 11f, 7f};

    public static final float DACH_STUFE = 5f;

    /** Eltern-Name der mit dem Turm drehenden Lampen. */
    public static final String DREH = "dreh";

    private HexentanzLampen() {}

    public static String halter(int arm) {
        return "arm_" + arm;
    }

    /**
     * Parent name for the ten lamps along each arm, built in plaetze with the arm number 0 to 7.
     */
    public static String hebel(int arm) { return "hebel_" + arm; }

    public static String spitze(int arm) { return "spitze_" + arm; }

    /**
     * Parent name for the twelve gondola lamps of an arm, used in gondeln.
     */
    public static String traeger(int arm) { return "traeger_" + arm; }

    /** Rueckwand-Feld b -> linke Kante in x. */
    public static float wandFeldX(int b) {
        // Fields are 16 wide from -88, so b=0 gives -88 and b=10 gives 72; the last field ends at
        // 88, and the eleven fields span 2*WAND_HALB exactly.
        return -WAND_HALB + b * WAND_FELD;
    }

    /** Halbe Breite der Plattform im Abstand z von der Achse. */
    public static float plattformBreite(float z) {
        // Half-chord of the platform circle at distance z, rounded to whole units; for example
        // z=48 gives sqrt(6400-2304)=64, and any |z| of 80 or more gives 0.
        return Math.abs(z) >= PLATTFORM_R ? 0 : Math.round((float) Math.sqrt(PLATTFORM_R * PLATTFORM_R - z * z));
    }

    // ----------------------------------------------------------------------
    // Katalog - Plaetze mit Eltern und Startlage.
    // ----------------------------------------------------------------------

    public record Platz(
            HexentanzLichter.Gruppe gruppe, int index, int anzahl, int platz,
            String eltern, float x, float y, float z) {

        /** Name der Lampe aus Gruppe, Platz und Index. */
        public String name() { return "l_" + gruppe.ordinal() + "_" + platz + "_" + index; }

        /**
         * Passes index and platz unchanged, so the colour pattern depends on how each builder
         * numbers its lamps, for example the reversed index on the lower drum ring.
         */
        public RiesenradLichter.Farbe farbe() { return HexentanzLichter.farbe(gruppe, index, platz); }
    }

    /** Alle Lampenplaetze des Hexentanzes. */
    public static List<Platz> plaetze() {
        List<Platz> l = new ArrayList<>();
        // The order of these calls fixes the order of the returned list; the turm lamps come
        // first.
        turm(l);

        // Acht Arme mit je zehn Lampen am Hebel, dazu ihre Gondeln.
        for (int arm = 0; arm < 8; arm++) {
            for (int i = 0; i < 10; i++) {
                // Ten lamps evenly spaced from z=-6 (i=0) to z=-44 (i=9), 38/9 ≈ 4.22 apart; x is
                // 0 and y is -3.5 relative to the arm's hebel parent.
                float z = -6f - i * (96f - 58f) / 9f;
                l.add(new Platz(HexentanzLichter.Gruppe.ARM, i, 10, arm, hebel(arm),
                        0, 4.5f - 8f, z));
            }
            // Gondola lamps follow directly after the chain of the same arm, so each arm's lamps
            // stay together in the list.
            gondeln(l, arm);
        }

        // 96 Lampen im Kreis knapp ausserhalb der Plattform.
        for (int i = 0; i < 96; i++) {
            // One step is 2π/96; i=0 sits at x=0, z=-80.5 and i=24 at x=80.5, z=0, just outside
            // the 80-unit platform radius at y=18, fixed to the world.
            double w = 2 * Math.PI * i / 96;
            float r = PLATTFORM_R + 0.5f;
            l.add(new Platz(HexentanzLichter.Gruppe.PLATTFORM, i, 96, 0, "",
                    r * (float) Math.sin(w), 22f - 4f, -r * (float) Math.cos(w)));
        }

        kulisse(l);

        // List.copyOf gives an unmodifiable list, so callers cannot change the catalogue.
        return List.copyOf(l);
    }

    private static void turm(List<Platz> l) {
        // Je Lamelle eine senkrechte Kette von unten nach oben, darueber drei Zacken.
        int n = 22;
        float unten = -26f;
        // 22 lamps spaced 69/21 ≈ 3.29 apart, running from y=-26 (index 0) to y=-95 (index 21);
        // smaller y is higher here.
        float abstand = 69f / (n - 1);
        for (int k = 0; k < LAMELLEN; k++) {
            // Slat k sits at angle k·45°; k=0 gives (0, -12.5) and k=2 gives (12.5, 0) in x,z.
            double c = 2 * Math.PI * k / LAMELLEN;
            float r = 12.5f;
            float x = r * (float) Math.sin(c), z = -r * (float) Math.cos(c);
            for (int i = 0; i < n; i++)
                l.add(new Platz(HexentanzLichter.Gruppe.TURM, i, n, k, DREH, x, unten - i * abstand, z));
            // Spitzenzacken: die mittlere sitzt hoeher.
            float oben = -98f;
            for (int i = 0; i < 3; i++) {
                // The offsets -3, 0 and 3 are applied along (cos c, sin c), which is perpendicular
                // to the radial direction (sin c, -cos c), so the three spikes stand side by side
                // across the slat face.
                float q = (i - 1) * 3f;
                // The middle spike goes to y=-104 and the outer two to y=-102, both above the
                // chain top at -95.
                float y = oben - (i == 1 ? ZACKEN_HOCH : 4f);
                l.add(new Platz(HexentanzLichter.Gruppe.ZACKEN, i, 3, k, DREH,
                        x + q * (float) Math.cos(c), y, z + q * (float) Math.sin(c)));
            }
        }
        // Zwei Ringe um die Trommel, oben und unten; der untere zaehlt rueckwaerts weiter.
        int t = 24;
        for (int rand = 0; rand < 2; rand++) {
            float y = rand == 0 ? -23.5f : -6.5f;
            float r = 18.5f;
            for (int i = 0; i < t; i++) {
                // The half-step offset turns each ring 7.5° against the slat angles; there are 24
                // lamps on a 18.5 radius.
                double w = 2 * Math.PI * (i + 0.5) / t;
                // The upper ring gets indices 0..23 and the lower ring 47 down to 24, so indices
                // 0..47 run once around the top and back around the bottom in the opposite sense;
                // anzahl is 48 for both rings.
                int index = rand == 0 ? i : 2 * t - 1 - i;
                l.add(new Platz(HexentanzLichter.Gruppe.TROMMEL, index, 2 * t, 0, DREH,
                        r * (float) Math.sin(w), y, -r * (float) Math.cos(w)));
            }
        }
    }

    /** Gondel-Lampen eines Armes: je Seite sechs, am Traeger des Armes. */
    private static void gondeln(List<Platz> l, int arm) {
        int n = 6;
        for (int seite = 0; seite < 2; seite++) {
            float s = seite == 0 ? 1f : -1f;
            // s=+1 on one side and -1 on the other, which mirrors the side's centre to x=±8.8
            // relative to the arm's traeger parent.
            float mitte = s * TRAEGER;
            for (int i = 0; i < 3; i++) {
                float v = (i - 1) * 4.5f;
                // Inner row: x=±5.8, y=-10.5, z at -4.5, 0 or 4.5; indices 0..2 or 6..8.
                l.add(new Platz(HexentanzLichter.Gruppe.GONDEL, seite * n + i, 2 * n, arm,
                        traeger(arm), mitte - s * 3f, -10.5f, v));
                // Outer row: x=±15.3, z squeezed to ±2.7, with the middle lamp at y=-6.5 and the
                // outer ones at -5.5; indices 3..5 or 9..11. The middle lamps (1, 4, 7, 10) are
                // the ones HexentanzLichter.farbe colours warm white.
                l.add(new Platz(HexentanzLichter.Gruppe.GONDEL, seite * n + 3 + i, 2 * n, arm,
                        traeger(arm), mitte + s * 6.5f, -6.5f + Math.abs(i - 1), v * 0.6f));
            }
        }
    }

    /** Rueckwand, Medaillons mit Tafeln, Kasse und Kessel: alles an der Welt. */
    private static void kulisse(List<Platz> l) {
        List<float[]> oben = new ArrayList<>();
        // In each field x runs from left+2 while below left+16 in steps of 4, so there are four
        // lamps per field at left+2, 6, 10 and 14, and 44 lamps over eleven fields, each 2 units
        // below that field's top edge.
        for (int f = 0; f < WAND_FELDER; f++)
            for (float x = wandFeldX(f) + 2f; x < wandFeldX(f) + WAND_FELD; x += SCHRITT)
                oben.add(new float[] { x, WAND_OBEN[f] + 2f });
        int n = oben.size();
        // Obere Kante vorwaerts, untere Kante rueckwaerts gezaehlt.
        for (int i = 0; i < n; i++) {
            // The top edge is numbered 0..43 left to right; the bottom edge at y=21 is numbered 87
            // down to 44 at the same x values, so the 88 indices form one loop.
            l.add(new Platz(HexentanzLichter.Gruppe.RUECKWAND, i, 2 * n, 0, "", oben.get(i)[0], oben.get(i)[1], 85.5f));
            l.add(new Platz(HexentanzLichter.Gruppe.RUECKWAND, 2 * n - 1 - i, 2 * n, 0, "", oben.get(i)[0],
                    21f, 85.5f));
        }
        for (int s = 0; s < 2; s++) {
            // s=0 is the medallion at x=-60 and s=1 the one at x=60; s becomes platz.
            float mx = (s == 0 ? -1f : 1f) * MEDAILLON_X;
            int m = 28;
            float r = 15f;
            for (int i = 0; i < m; i++) {
                double w = 2 * Math.PI * i / m;
                // 28 lamps on a radius of 15 around (mx, -20); i=0 sits at y=-35.
                l.add(new Platz(HexentanzLichter.Gruppe.MEDAILLON, i, m, s, "",
                        mx + r * (float) Math.sin(w), MEDAILLON_MITTE_Y - r * (float) Math.cos(w), -89.5f));
            }
            List<float[]> rahmen = rechteck(mx, TAFEL_HALB, TAFEL_OBEN, TAFEL_UNTEN);
            for (int i = 0; i < rahmen.size(); i++)
                l.add(new Platz(HexentanzLichter.Gruppe.TAFEL, i, rahmen.size(), s, "",
                        rahmen.get(i)[0], rahmen.get(i)[1], -89.5f));
        }
        // Kasse: zwei Dachstufen, je vier Seiten mit jeSeite Lampen.
        int index = 0, jeSeite = 4;
        for (int stufe = 0; stufe < 2; stufe++) {
            // Step 0 uses h=15.5 at y=9 and step 1 uses h=11.5 at y=4; only the first two
            // DACH_HALB entries are read.
            float h = DACH_HALB[stufe] + 0.5f;
            float y = 8f - stufe * DACH_STUFE + 1f;
            for (int seite = 0; seite < 4; seite++) {
                for (int k = 0; k < jeSeite; k++) {
                    // The lamps sit at the centres of four equal segments; for h=15.5 these are
                    // -11.625, -3.875, 3.875 and 11.625.
                    float entlang = -h + (k + 0.5f) * 2f * h / jeSeite;
                    // Sides 0 to 3 are front, right, back and left, with the direction of
                    // 'entlang' flipped on sides 2 and 3, so the indices walk around the square in
                    // one direction; the 32 indices cover both steps.
                    float x = seite == 0 ? entlang : seite == 1 ? h : seite == 2 ? -entlang : -h;
                    float z = seite == 0 ? -h : seite == 1 ? entlang : seite == 2 ? h : -entlang;
                    l.add(new Platz(HexentanzLichter.Gruppe.KASSE, index++, 8 * jeSeite, 0, "",
                            KASSE_X + x, y, KASSE_Z + z));
                }
            }
        }
        int k = 8;
        for (int i = 0; i < k; i++) {
            double w = 2 * Math.PI * i / k;
            float r = 8.5f;
            // Eight lamps on a radius of 8.5 around the cauldron centre (50, 74) at y=13.5.
            l.add(new Platz(HexentanzLichter.Gruppe.KESSEL, i, k, 0, "",
                    KESSEL[0] + r * (float) Math.sin(w), 13.5f,
                    KESSEL[1] - r * (float) Math.cos(w)));
        }
    }

    /**
     * Lichter rund um eine Rechtecktafel: obere Kante, rechte Seite, untere Kante
     * rueckwaerts, linke Seite.
     */
    private static List<float[]> rechteck(float mx, float halb, float oben, float unten) {
        List<float[]> r = new ArrayList<>();
        // With halb=12 there are six top lamps at offsets -12..8, one lamp at the right edge, six
        // bottom lamps at 12..-8 and one at the left edge, 14 in all. The index order runs around
        // the frame; each lamp is set 0.5 outside the edge.
        for (float x = -halb; x < halb; x += 4f) r.add(new float[] { mx + x, oben - 0.5f });
        r.add(new float[] { mx + halb + 0.5f, (oben + unten) / 2f });
        for (float x = halb; x > -halb; x -= 4f) r.add(new float[] { mx + x, unten + 0.5f });
        r.add(new float[] { mx - halb - 0.5f, (oben + unten) / 2f });
        return r;
    }
}
