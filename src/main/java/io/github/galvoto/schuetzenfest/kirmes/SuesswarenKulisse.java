package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse.Quader;

import java.util.ArrayList;
import java.util.List;

/**
 * Masse und Quader der Kulisse der Süsswaren-Bude.
 *
 * <p>Quader werden in Pixeln zu 1/16 Block angegeben, y von oben gezaehlt mit
 * dem Boden bei {@link #BODEN}. Hoehen und Abstaende der Formeln sind in
 * Bloecken.</p>
 *
 * @see AutoscooterKulisse
 */
public final class SuesswarenKulisse {

    /** Pixel je Block. */
    public static final float JE_BLOCK = 16f;

    /**
     * y grows downwards, so a height of h blocks lies at 24 - 16h. AUFSATZ_OBEN of 7 gives -88.
     */
    public static final float BODEN = 24f;

    /** Flaeche der Leinwaende. */
    public static final int TEXTUR_BREITE = 512;
    public static final int TEXTUR_HOEHE = 128;

    /** Halbe Breite des Aufsatzes in Bloecken. */
    public static final float HALB = 4.5f;

    public static final float TIEFE = 5f;

    /** Unter- und Oberkante des Aufsatzes in Bloecken. */
    public static final float AUFSATZ_UNTEN = 4f;
    public static final float AUFSATZ_OBEN = 7f;
    public static final int AUFSATZ_Z = 3;

    /** Mittelpunkt, Halbmesser, Blattzahl und Welligkeit des grossen Faechers. */
    public static final float FAECHER_Y = 4.6f;
    public static final float FAECHER_R = 2.4f;
    public static final int FAECHER_BLAETTER = 9;
    public static final float FAECHER_WELLE = 0.07f;
    /** Dasselbe fuer die beiden kleinen Faecher, gespiegelt um x = 0. */
    public static final float NEBEN_X = 3.1f;
    public static final float NEBEN_Y = 4.9f;
    public static final float NEBEN_R = 1.4f;
    public static final int NEBEN_BLAETTER = 5;
    public static final float NEBEN_WELLE = 0.1f;
    /** Unterkante des Herzens in Bloecken. */
    public static final float HERZ_UNTEN = 6.0f;
    public static final int HERZ_BREITE = 18;
    public static final int HERZ_HOEHE = 16;
    public static final int HERZ_Z = 1;
    /**
     * Free height in blocks that the build demands above the plan. It is passed to BausatzItem for
     * both build paths.
     */
    public static final int FREI_HOEHE = 7;

    public static final int SAEULE_BREITE = 6;
    /**
     * 4.3125 blocks is 69 pixels from the middle.
     */
    public static final float SAEULE_X = 4.3125f;
    public static final float SAEULE_OBEN = 5.8125f;
    public static final int KAPPE_BREITE = 8;
    public static final int KAPPE_HOEHE = 3;
    public static final int SOCKEL_HOEHE = 4;

    public static final int LUTSCHER_D = 16;
    public static final float LUTSCHER_UNTEN = 6f;
    public static final float LUTSCHER_Y = 6.5f;
    public static final int LUTSCHER_Z = -5;

    public static final float BLENDE_VON = 0.375f;
    public static final float BLENDE_BIS = 4.875f;
    public static final float BLENDE_UNTEN = 4f;
    public static final float BLENDE_OBEN = 6f;
    public static final float STANGE_Y = 2.8125f;

    public static final float BEHANG_VON = 0.85f;
    public static final float BEHANG_ABSTAND = 0.6f;
    public static final int BEHANG_ANZAHL = 7;

    /** Pixel je Block der Leuchtschrift. */
    public static final float SCHRIFT_JE_BLOCK = 2 * JE_BLOCK;
    /**
     * Twice BODEN, because the lettering uses twice the pixels per block. The floor stays at the
     * same height.
     */
    public static final float SCHRIFT_BODEN = 48f;
    public static final int SCHRIFT_TEXTUR_BREITE = 576;
    public static final int SCHRIFT_TEXTUR_HOEHE = 64;

    /** Bogenmass je Grad. */
    private static final float GRAD = 0.017453292f;

    /** Behang an den Stangen, mit seiner Lage auf der Leinwand. */
    public enum Behang {
        /**
         * u and v are pixel positions on the 512 by 128 canvas, followed by width and height in
         * pixels.
         */
        HERZ_GROSS(146, 84, 14, 16),
        TUETE_ROSA(176, 84, 10, 16),
        HERZ_KLEIN(198, 84, 11, 13),
        TUETE_BLAU(222, 84, 10, 16);

        private final int u;
        private final int v;
        private final int breite;
        private final int hoehe;

        Behang(int u, int v, int breite, int hoehe) {
            this.u = u;
            this.v = v;
            this.breite = breite;
            this.hoehe = hoehe;
        }

        public int u() {
            return u;
        }

        public int v() {
            return v;
        }

        public int breite() {
            return breite;
        }

        public int hoehe() {
            return hoehe;
        }
    }

    private SuesswarenKulisse() {
    }

    /** Hoehe in Bloecken zur y-Koordinate der Kulisse. */
    public static float y(float hoehe) {
        // Heights here are in blocks, counted upwards. y(4) gives 24 - 64 = -40.
        return BODEN - hoehe * JE_BLOCK;
    }

    /** Halbmesser des Faecherrandes im Winkel {@code w}, gewellt nach der Blattzahl. */
    public static double rand(double w, double r, int blaetter, double welle) {
        // |cos(n(w - pi/2))| has n lobes across the half circle, with a tip straight up at w =
        // pi/2. The radius swings between r(1 - welle) and r. For the big fan that is 2.232 to
        // 2.4.
        return r * (1 - welle + welle * Math.abs(Math.cos(blaetter * (w - Math.PI / 2))));
    }

    /** Liegt ein Punkt im Blatt einer Faechergruppe? */
    static boolean imFaecher(double x, double y, double mx, double my, double r, int blaetter, double welle) {
        double dx = x - mx, dy = y - my;
        // The fans are half discs, so points below the centre are never inside.
        if (dy < 0) return false;
        return Math.hypot(dx, dy) <= rand(Math.atan2(dy, dx), r, blaetter, welle);
    }

    /** Der grosse Faecher ueber dem Herzen. */
    public static boolean imGrossenFaecher(double x, double y) {
        return imFaecher(x, y, 0, FAECHER_Y, FAECHER_R, FAECHER_BLAETTER, FAECHER_WELLE);
    }

    /** Die beiden kleinen Faecher links und rechts. */
    public static boolean imKleinenFaecher(double x, double y) {
        // Mirroring with |x| lets one test cover both small fans.
        return imFaecher(Math.abs(x), y, NEBEN_X, NEBEN_Y, NEBEN_R, NEBEN_BLAETTER, NEBEN_WELLE);
    }

    /**
     * Liegt der Punkt im Aufsatz: in der Platte bis zur Hoehe der
     * Faechermitte oder in einem der Faecher darueber?
     */
    public static boolean imAufsatz(double x, double y) {
        // Works in blocks, with y as height above the floor, not in canvas pixels.
        if (y < AUFSATZ_UNTEN || Math.abs(x) > HALB) return false;
        return y <= FAECHER_Y || imGrossenFaecher(x, y) || imKleinenFaecher(x, y);
    }

    /**
     * Oberkante der Seitenblende in Bloecken an der Tiefe {@code z}, in der
     * Mitte gewoelbt und leicht gewellt.
     */
    public static double seitenOben(double z) {
        // t maps z from 0.375..4.875 (BLENDE_VON..BLENDE_BIS) onto -1..1, and the clamp holds the
        // edge height beyond that range. The top is 5.72 in the middle and 5.12 at the ends.
        double t = Math.clamp((z - 2.625) / 2.25, -1, 1);
        return 5 + 0.6 * (1 - t * t) + 0.12 * Math.abs(Math.cos(3 * Math.PI * t));
    }

    /**
     * Ein Punkt der klassischen Herzkurve, in die Flaeche des Herzens gelegt.
     *
     * @param t Winkel, 0 ist die Kerbe oben.
     * @param s Massstab um die Mitte des Herzens.
     * @return x ab der Mitte und Hoehe, beides in Bloecken.
     */
    public static double[] herzPunkt(double t, double s) {
        // For t in 0..2pi the curve spans x -16..16 and y about -17..12, a height of 29 units.
        // Adding 2.5 centres y to -14.5..14.5.
        double hx = 16 * Math.pow(Math.sin(t), 3);
        double hy = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
        double sx = HERZ_BREITE / 32.0 / JE_BLOCK, sy = HERZ_HOEHE / 29.0 / JE_BLOCK;
        // With s = 1 the bottom point at t = pi lands exactly on HERZ_UNTEN.
        double mitteY = HERZ_UNTEN + 14.5 * sy;
        return new double[]{hx * sx * s, mitteY + (hy + 2.5) * sy * s};
    }

    /** Die festen Quader der Kulisse. */
    public static List<Quader> koerper() {
        List<Quader> liste = new ArrayList<>();

        // 144 pixels is twice HALB, that is 9 blocks. The height of 48 pixels covers AUFSATZ_UNTEN
        // to AUFSATZ_OBEN.
        int breite = 144;
        liste.add(Quader.fest("aufsatz", 0, 0,
                -breite / 2f, y(AUFSATZ_OBEN), AUFSATZ_Z,
                breite, 48, 1));
        // Since y grows downwards, the top edge is the bottom edge minus the height.
        liste.add(Quader.fest("herz", 292, 0,
                -HERZ_BREITE / 2f, y(HERZ_UNTEN) - HERZ_HOEHE, HERZ_Z,
                HERZ_BREITE, HERZ_HOEHE, 2));

        // Saeulen links und rechts, je mit Kappe, Sockel und Lutscher.
        int saeuleHoehe = (int) (SAEULE_OBEN * JE_BLOCK);
        for (int seite = 0; seite < 2; seite++) {
            String s = seite == 0 ? "links" : "rechts";
            float mx = (seite == 0 ? -SAEULE_X : SAEULE_X) * JE_BLOCK;
            float mz = -3f;
            liste.add(Quader.fest("saeule_" + s, 380, 0,
                    mx - SAEULE_BREITE / 2f, y(SAEULE_OBEN), mz - SAEULE_BREITE / 2f,
                    SAEULE_BREITE, saeuleHoehe, SAEULE_BREITE));
            liste.add(Quader.fest("kappe_" + s, 406, 0,
                    mx - KAPPE_BREITE / 2f, y(SAEULE_OBEN) - KAPPE_HOEHE, mz - KAPPE_BREITE / 2f,
                    KAPPE_BREITE, KAPPE_HOEHE, KAPPE_BREITE));
            liste.add(Quader.fest("sockel_" + s, 406, 12,
                    mx - KAPPE_BREITE / 2f, BODEN - SOCKEL_HOEHE, mz - KAPPE_BREITE / 2f,
                    KAPPE_BREITE, SOCKEL_HOEHE, KAPPE_BREITE));
            // The right lollipop reads its texture 26 pixels lower than the left.
            liste.add(Quader.fest("lutscher_" + s, 440, 26 * seite,
                    mx - LUTSCHER_D / 2f, y(LUTSCHER_UNTEN) - LUTSCHER_D, LUTSCHER_Z,
                    LUTSCHER_D, LUTSCHER_D, 2));
        }

        // Seitenblenden und Stangen, um 90 Grad zur Seite gedreht.
        int laenge = (int) ((BLENDE_BIS - BLENDE_VON) * JE_BLOCK);
        int blendeHoehe = (int) ((BLENDE_OBEN - BLENDE_UNTEN) * JE_BLOCK);
        float aussen = HALB * JE_BLOCK;
        float von = BLENDE_VON * JE_BLOCK;
        liste.add(gedreht("blende_rechts", 0, 81,
                von, y(BLENDE_OBEN), -aussen,
                laenge, blendeHoehe, 1, true));
        // The left copy starts at -von - laenge, so its span mirrors the right one before the
        // opposite turn.
        liste.add(gedreht("blende_links", 0, 81,
                -von - laenge, y(BLENDE_OBEN), -aussen,
                laenge, blendeHoehe, 1, false));
        int stange = 65;
        float stangeVon = 9.6f;
        liste.add(gedreht("stange_rechts", 146, 81,
                stangeVon, y(STANGE_Y), -aussen - 2,
                stange, 1, 1, true));
        liste.add(gedreht("stange_links", 146, 81,
                -stangeVon - stange, y(STANGE_Y), -aussen - 2,
                stange, 1, 1, false));
        // Behang unter den Stangen, die Sorten im Wechsel.
        for (int i = 0; i < BEHANG_ANZAHL; i++) {
            // Centres at 0.85 + 0.6i blocks. The last, i = 6, sits at 4.45 blocks, which is 71.2
            // pixels.
            float mitte = (BEHANG_VON + i * BEHANG_ABSTAND) * JE_BLOCK;
            for (int seite = 0; seite < 2; seite++) {
                // Shifting the right side by 2 gives it a different sort at the same index. For i
                // = 0 the left gets HERZ_GROSS and the right HERZ_KLEIN.
                Behang b = behang(seite == 0 ? i : i + 2);
                float x = seite == 1
                        ? mitte - b.breite() / 2f
                        : -mitte - b.breite() / 2f;
                liste.add(gedreht("behang_" + (seite == 0 ? "links_" : "rechts_") + i, b.u(), b.v(),
                        x, y(STANGE_Y) - 1, -aussen - 3,
                        b.breite(), b.hoehe(), 1, seite == 1));
            }
        }
        // The caller gets an unmodifiable list.
        return List.copyOf(liste);
    }

    /** Behang fuer {@code i}, reihum durch alle Sorten. */
    public static Behang behang(int i) {
        // floorMod also maps negative i onto a valid sort.
        return Behang.values()[Math.floorMod(i, Behang.values().length)];
    }

    /** Quader, um die y-Achse nach rechts oder links gedreht. */
    private static Quader gedreht(String name, int u, int v, float x, float y, float z,
                                  int breite, int hoehe, int tiefe, boolean rechts) {
        // Plus or minus 90 degrees is converted to radians with GRAD.
        return new Quader(name, u, v, x, y, z, breite, hoehe, tiefe, 0, 0, 0, 0,
                (rechts ? -90f : 90f) * GRAD, 0);
    }

    /** Die flache Tafel der Leuchtschrift. */
    public static Quader leuchtschrift() {
        // At 32 pixels per block this is 9 by 2 blocks. With SCHRIFT_BODEN 48, the top edge -144
        // is 6 blocks up and the bottom edge 4 blocks up.
        int breite = 288;
        int hoehe = 64;
        float oben = -144f;
        return Quader.fest("leuchtschrift", 0, 0,
                -breite / 2f, oben, -0.5f,
                breite, hoehe, 0);
    }
}
