package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/** Kulisse des Hau-den-Lukas: Leisten, Bretter, Rückwand, Krone, Kisten und Leuchtschrift als Quader.
 *  Koordinaten in Modellpixeln, JE_BLOCK Pixel je Block, der Boden liegt bei BODEN. */
public final class LukasKulisse {
    /**
     * Model y grows downward: a point one block higher sits 32 pixels lower in y.
     */
    public static final float JE_BLOCK = 32f;
    public static final float BODEN = 24f;
    /** Maßstab der Kulisse. */
    public static final float MASSSTAB = 0.5f;

    /**
     * Atlas size in pixels; every *_UV origin below is meant to lie within it.
     */
    public static final int TEXTUR_BREITE = 512;
    public static final int TEXTUR_HOEHE = 512;

    /** Halbe Breite, Tiefe und Lage des Masts, in Blöcken. */
    public static final float HALB = 1.5f;
    public static final float TIEFE = 3.0f, MAST_VORN = 2.0f, MAST_HINTEN = 3.0f;
    /** Oberkante der Bretter, in Blöcken. */
    public static final float BRETT_OBEN = 5.0f;
    /** Breite der Eck-Leisten, in Pixeln. */
    public static final int LEISTE = 4;

    /** Halbe Breite der Krone, in Blöcken. */
    public static final float AUSSEN = 1.625f;
    public static final float KRONE_UNTEN = 5.0f;
    public static final int KRONE_PIXEL = 64, KRONE_BLAETTER = 5;
    public static final float KRONE_OBEN = 7.0f;
    public static final float FAECHER_Y = 5.1f;
    /** Medaillon und Gürtelband, Blockgrößen. */
    public static final float MEDAILLON_Y = 5.47f;
    public static final float MEDAILLON_R = 0.45f;
    public static final float BAND_UNTEN = 5.9375f, BAND_OBEN = 6.6875f, BAND_HALB = 1.45f;

    /** Leuchtschrift, Buchstaben 16 Pixel breit. */
    public static final String SCHRIFT = "LUKAS";
    public static final int PUNKT = 3, BUCHSTABE = 16, SCHRIFT_HOEHE = 23;

    /** Kappe auf den Leisten, Höhe in Pixeln. */
    public static final int KAPPE_HOEHE = 6;
    /** Stern an den Leisten, Größe in Pixeln. */
    public static final int LEISTENSTERN_PIXEL = 16;
    public static final float LEISTENSTERN_UNTEN = 5.1875f;
    public static final float LEISTENSTERN_Z = 80.0f;
    /** Kisten links und rechts am Fuß, Kantenlänge in Pixeln. */
    public static final int KISTE = 34;
    public static final float KISTE_X = 33f;
    public static final float KISTE_Z = 31f;
    /** Tiefe der vorderen Bretter. */
    public static final float BRETT_Z = KISTE_Z + 32f; // 63
    /** Tiefe der Rückwand. */
    public static final float RUECKWAND_Z = 97f;
    /**
     * Two pixels behind the rear wall, so the crown box sits just behind it.
     */
    public static final float KRONE_Z = RUECKWAND_Z + 2.0f;

    /** Sprüche der Anzeige. */
    public static final String[] SPRUECHE = {"LOS!", "MAU", "GEHT|SO", "STARK", "FAST!"};

    /** Lage der Teile im Texturatlas. */
    static final int[] LEISTE_UV = {0, 0};
    static final int[] BRETT_LINKS_UV = {76, 0};
    static final int[] BRETT_RECHTS_UV = {142, 0};
    static final int[] RUECKWAND_UV = {208, 0};
    static final int[] KRONE_UV = {0, 200};
    static final int[] SCHRIFT_UV = {210, 200};
    static final int[] LEISTENSTERN_UV = {210, 226};
    static final int[] KAPPE_UV = {402, 0};
    static final int[] KISTE_LINKS_UV = {0, 270};
    static final int[] KISTE_RECHTS_UV = {136, 270};

    private LukasKulisse() {}

    /** Modell-y einer Höhe in Blöcken über dem Boden. */
    public static float y(float hoehe) {
        // Example: y(5) = 24 - 5 * 32 = -136, the top edge of the boards.
        return BODEN - hoehe * JE_BLOCK;
    }

    /** Höhe in Blöcken über dem Boden zu einem Modell-y. */
    public static float hoehe(float y) {
        // Inverse of y: hoehe(-136) = 5.
        return (BODEN - y) / JE_BLOCK;
    }

    /** Kraft, ab der eine Stufe erreicht ist: 100 auf 5 Stufen verteilt. */
    public static int kraftAb(int stufe) {
        // 20 per stage: stage 3 gives 60 and stage 5 gives 100. Because 100/5 divides evenly, ceil
        // changes nothing here.
        return (int) Math.ceil(stufe * 100.0 / 5.0);
    }

    /** Oberkante der Krone über x: Ellipse mit fünf Blattwellen. Höhe in Blöcken. */
    public static float kroneOben(float x) {
        // t is clamped to 1, so asin stays defined past AUSSEN and the result there is FAECHER_Y.
        double t = Math.min(1, Math.abs(x) / AUSSEN);
        // max(0, ...) keeps float rounding near t = 1 from passing a negative value to sqrt.
        double ellipse = Math.sqrt(Math.max(0, 1 - t * t));
        // |cos(5 * asin t)| gives five bumps across the crown. The bumps are scaled by the
        // ellipse, so they fade toward the edges.
        double welle = 0.1 * Math.abs(Math.cos(KRONE_BLAETTER * Math.asin(t)));
        // At x = 0 this is 5.1 + 1.8 + 0.1 = 7.0, which equals KRONE_OBEN.
        return (float) (FAECHER_Y + 1.8f * ellipse + welle * ellipse);
    }

    /** Die festen Quader der Kulisse. */
    public static List<AutoscooterKulisse.Quader> koerper() {
        List<AutoscooterKulisse.Quader> l = new ArrayList<>();
        float brettY = y(BRETT_OBEN);
        // 160 pixels, five blocks from the floor up to BRETT_OBEN.
        int brettH = Math.round(JE_BLOCK * 5);
        // 48 pixels: the boards and rear wall span x = -48..48.
        float e = HALB * JE_BLOCK;
        for (int s : new int[]{-1, 1}) {
            String seite = s < 0 ? "links" : "rechts";
            /* Leiste, Kappe und Stern je Seite */
            float leisteX = s < 0 ? -e - LEISTE : e;
            l.add(AutoscooterKulisse.Quader.fest("leiste_" + seite, LEISTE_UV[0], LEISTE_UV[1],
                    leisteX, brettY, BRETT_Z, LEISTE, brettH, 34));
            // Cap is 8 wide, 38 deep and 2 px proud on every side, centred on the post (-54..-46
            // around -50). Its top is at -142.
            l.add(AutoscooterKulisse.Quader.fest("kappe_" + seite, KAPPE_UV[0], KAPPE_UV[1],
                    s < 0 ? -e - LEISTE - 2 : e - 2,
                    brettY - KAPPE_HOEHE, BRETT_Z - 2,
                    LEISTE * 2, KAPPE_HOEHE, 38));
            // Star centred on the post (x = ±50). Its bottom is y(5.1875) = -142, so it stands on
            // the cap.
            l.add(AutoscooterKulisse.Quader.fest("leistenstern_" + seite, LEISTENSTERN_UV[0], LEISTENSTERN_UV[1],
                    s * (e + 2) - LEISTENSTERN_PIXEL / 2f,
                    y(LEISTENSTERN_UNTEN) - LEISTENSTERN_PIXEL, LEISTENSTERN_Z,
                    LEISTENSTERN_PIXEL, LEISTENSTERN_PIXEL, 1));
            /* Kiste neben jeder Leiste */
            int[] uv = s < 0 ? KISTE_LINKS_UV : KISTE_RECHTS_UV;
            // Boxes span x = -50..-16 and 16..50. y = -10 plus 34 puts their bottom at 24, on the
            // floor.
            l.add(AutoscooterKulisse.Quader.fest("kiste_" + seite, uv[0], uv[1],
                    s * KISTE_X - KISTE / 2f, -10f,
                    KISTE_Z, KISTE, KISTE, KISTE));
        }
        /* Bretter, Rückwand und Krone */
        l.add(AutoscooterKulisse.Quader.fest("brett_links", BRETT_LINKS_UV[0], BRETT_LINKS_UV[1],
                -e, brettY, BRETT_Z, 32, brettH, 1));
        l.add(AutoscooterKulisse.Quader.fest("brett_rechts", BRETT_RECHTS_UV[0], BRETT_RECHTS_UV[1],
                e - 32, brettY, BRETT_Z, 32, brettH, 1));
        l.add(AutoscooterKulisse.Quader.fest("rueckwand", RUECKWAND_UV[0], RUECKWAND_UV[1],
                -e, brettY, RUECKWAND_Z, 96, brettH, 1));
        // 1.625 * 2 * 32 = 104 pixels.
        int kroneB = Math.round(AUSSEN * 2 * JE_BLOCK);
        l.add(AutoscooterKulisse.Quader.fest("krone", KRONE_UV[0], KRONE_UV[1],
                -kroneB / 2f, y(KRONE_OBEN - 2) - KRONE_PIXEL, KRONE_Z, kroneB, KRONE_PIXEL, 1));
        return List.copyOf(l);
    }

    /** Ein Quader je Buchstabe der Leuchtschrift, von links nach rechts. */
    public static List<AutoscooterKulisse.Quader> leuchtschrift() {
        List<AutoscooterKulisse.Quader> l = new ArrayList<>();
        // 5 letters * 16 = 80 pixels, centred: -40..40.
        float links = -SCHRIFT.length() * BUCHSTABE / 2f;
        // Centred on 6.3125 blocks, the middle of the belt band: y = -178 - 11.5 = -189.5, rounded
        // to -189.
        float oben = Math.round(y(6.3125f) - SCHRIFT_HOEHE / 2f);
        for (int b = 0; b < SCHRIFT.length(); b++) {
            // Atlas u advances 32 per letter, e.g. letter 4 at 210 + 128 = 338. Depth is 0 and z =
            // 98, between rear wall (97) and crown (99).
            l.add(AutoscooterKulisse.Quader.fest("schrift_" + b,
                    SCHRIFT_UV[0] + b * BUCHSTABE * 2, SCHRIFT_UV[1],
                    links + b * BUCHSTABE, oben, RUECKWAND_Z + 1,
                    BUCHSTABE, SCHRIFT_HOEHE, 0));
        }
        return List.copyOf(l);
    }
}
