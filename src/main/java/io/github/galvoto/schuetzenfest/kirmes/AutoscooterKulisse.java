package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Kulisse der Autoscooterhalle als Modell aus Quadern, in Bloecken und Pixeln. Hier steht
 * nur, wo was sitzt.
 */
public final class AutoscooterKulisse {

    // --- Masse ----------------------------------------------------------------------------------

    /** Pixel je Block. */
    public static final float JE_BLOCK = 16F;

    /** Die Modell-y des Bodens. */
    public static final float BODEN = 24F;

    /** Groesse der Textur in Pixeln. */
    public static final int TEXTUR_BREITE = 1024;
    /**
     * Every Quader's u, v and field size must fit inside 1024 x 256 pixels.
     */
    public static final int TEXTUR_HOEHE = 256;

    /** Halbe Breite der Halle in Bloecken. */
    public static final float HALB = 7F;

    /** Tiefe der Halle und Unterkante des Dachs, in Bloecken. */
    public static final float TIEFE = 20F;
    public static final float DACH_UNTEN = 5F;

    /** Oberkante des Dachs. */
    public static final float DACH_OBEN = 6F;

    /** Oberkante der Bande. */
    public static final float BANDE_OBEN = 0.5F + 1F / 8F;

    /** Ein Pixel in Bloecken. */
    static final float PIXEL = 0.0625F;

    // --- Die Eingaenge -----------------------------------------------------------------------

    /** Der Giebel ueber dem Eingang. */
    public static final float GIEBEL_HALB = 3.5F;
    public static final float GIEBEL_FUSS = DACH_OBEN + 0.5F;
    public static final float GIEBEL_HOCH = 3F;

    /** Das Beschriftungsband an der Stirn. */
    public static final float BAND_UNTEN = 6.25F;
    /**
     * This is 7.25, the top used for the schriftband and the leuchtschrift.
     */
    public static final float BAND_OBEN = BAND_UNTEN + 1F;

    /** Oberkante der Fluegel neben dem Giebel. */
    public static final float FLUEGEL_OBEN = 9F;

    /** Die Faecher auf den Fluegeln. */
    public static final float FAECHER_X = 5.875F;
    public static final float FAECHER_Y = 7.5F;
    public static final float FAECHER_R = 1.25F;
    public static final float FAECHER_WINKEL = 60F;

    /** Der Fries rund um die Halle. */
    public static final float FRIES_UNTEN = 4.5F;
    public static final float FRIES_OBEN = 6.0625F;

    /** Die Krone an den Seiten. */
    public static final float KRONE_VON = 0.5F;
    public static final float KRONE_BIS = 19.5F;
    public static final float KRONE_OBEN = 9F;
    public static final float KRONE_FAECHER_Z = 10F;
    public static final float KRONE_FAECHER_Y = 6.6F;
    public static final float KRONE_FAECHER_R = 2.3F;
    public static final float KRONE_FAECHER_WINKEL = 65F;

    public static final float HINTEN_HALB = 6.75F;
    public static final float HINTEN_OBEN = 7.25F;

    // --- Die Rueckwand -------------------------------------------------------------------------

    public static final float WAND_HALB = 6F;
    public static final float WAND_Z = 19.4375F;

    // --- Die Saeulen ---------------------------------------------------------------------------

    /** Die Saeulen als {x, z} in Bloecken, vorn und hinten. */
    public static final float[][] SAEULEN_VORN = {{-6.5F, 0.5F}, {-3.5F, 0.5F}, {3.5F, 0.5F}, {6.5F, 0.5F}};
    public static final float[][] SAEULEN_HINTEN = {{-6.5F, 10.5F}, {6.5F, 10.5F}, {-6.5F, 19.5F}, {6.5F, 19.5F}};
    /**
     * This is 0.5625 blocks, which is 9 pixels, matching sh in koerper.
     */
    public static final float SAEULE_HALB = 4.5F / 8F;

    // --- Der Neonrand ------------------------------------------------------------------------

    /** Tiefe der Schuerze in Pixeln. */
    public static final int SCHUERZE_TIEFE = 11;

    /** Breite einer Neonroehre in Pixeln, und wie viele vorn und an jeder Seite sitzen. */
    public static final int ROEHRE_BREITE = 12;
    public static final int ROEHREN_VORN = 15;
    public static final int ROEHREN_SEITE = 24;
    public static final int NEON_FARBEN = 4;

    /** Block, bei dem die Kulisse in der Halle verankert ist. */
    public static final int ANKER_X = 5;

    /**
     * This is pi / 180, the factor from degrees to radians.
     */
    private static final float GRAD = 0.017453292F;

    /**
     * Ein Quader des Modells. {@code x..d} beschreiben ihn in seinem eigenen Raum,
     * {@code px..pz} ist sein Drehpunkt im Modell und {@code rx..rz} die Drehung im Bogenmass.
     */
    public record Quader(String name, int u, int v, float x, float y, float z, int w, int h, int d,
                         float px, float py, float pz, float rx, float ry, float rz) {

        /**
         * This is a Quader with no pivot and no rotation.
         */
        static Quader fest(String name, int u, int v, float x, float y, float z, int w, int h, int d) {
            return new Quader(name, u, v, x, y, z, w, h, d, 0F, 0F, 0F, 0F, 0F, 0F);
        }

        /** Breite des Texturfelds. */
        public int feldBreite() {
            // In the box layout each side appears twice across the field. A 20 x 4 x 20 kapitell
            // needs 80 x 24 pixels.
            return 2 * (w + d);
        }

        /** Hoehe des Texturfelds. */
        public int feldHoehe() {
            return d + h;
        }

        /** Ein Punkt des Quaders im Modell: erst um x, dann um y, dann um z gedreht, dann verschoben. */
        public float[] imModell(float lx, float ly, float lz) {
            // Changing the order moves every rotated Quader. With ry = -pi/2, local x becomes
            // model z and local z -113 becomes model x +113.
            float cx = (float) Math.cos(rx);
            float sx = (float) Math.sin(rx);
            float y1 = ly * cx - lz * sx;
            float z1 = ly * sx + lz * cx;
            float cy = (float) Math.cos(ry);
            float sy = (float) Math.sin(ry);
            float x2 = lx * cy + z1 * sy;
            float z2 = -lx * sy + z1 * cy;
            float cz = (float) Math.cos(rz);
            float sz = (float) Math.sin(rz);
            float x3 = x2 * cz - y1 * sz;
            float y3 = x2 * sz + y1 * cz;
            return new float[]{x3 + px, y3 + py, z2 + pz};
        }

        /** Die acht Ecken im Modell. */
        public List<float[]> ecken() {
            List<float[]> e = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                // Bit 0 picks x+w, bit 1 picks y+h and bit 2 picks z+d. So i = 5 is (x+w, y, z+d).
                e.add(imModell(x + ((i & 1) == 0 ? 0 : w), y + ((i & 2) == 0 ? 0 : h), z + ((i & 4) == 0 ? 0 : d)));
            }
            return e;
        }
    }

    /** Eine Neonroehre, eingeschaltet und ausgeschaltet. */
    public record Roehre(int index, int anzahl, int farbe, Quader an, Quader aus) {}

    private AutoscooterKulisse() {
    }

    // --- Umrechnung ----------------------------------------------------------------------------

    /** Die Modell-y einer Hoehe in Bloecken; im Modell zeigt y nach unten. */
    public static float y(float hoehe) {
        // y(0) = 24 and y(5) = 24 - 80 = -56.
        return BODEN - hoehe * JE_BLOCK;
    }

    public static float hoehe(float y) {
        // This is the inverse of y: hoehe(-56) = 5.
        return (BODEN - y) / JE_BLOCK;
    }

    /** Die geschwungene Oberkante der Fluegel, {@code t} von der Mitte nach aussen. */
    public static float fluegelOben(float t) {
        // 4.712... is 3*pi/2. The edge is 7.75 at t = 0 and 8.25 at t = 1.
        return 7.75F - 0.5F * (float) Math.sin(4.71238898038469 * t);
    }

    /** Die gewellte Oberkante der Krone an der Stelle {@code z}. */
    public static float kroneOben(float z) {
        // The top peaks at 8.2 at z = KRONE_FAECHER_Z and repeats about every 6.33 blocks.
        return 7.9F + 0.3F * (float) Math.cos(6.283185307179586 * (z - KRONE_FAECHER_Z) / 6.333333492279053);
    }

    /** Die gewellte Oberkante hinten an der Stelle {@code x}. */
    public static float hintenOben(float x) {
        // The top is 7.15 at x = 0 and repeats every 3.375 blocks.
        return 7.0F + 0.15F * (float) Math.cos(6.283185307179586 * x / 3.375);
    }

    /** Ob ein Punkt im Faecher mit Radius {@code r} und halbem Oeffnungswinkel {@code winkel} liegt. */
    public static boolean imFaecher(float a, float b, float r, float winkel, float rand) {
        // The angle is measured from the +b axis, and a is mirrored. rand widens both radius and
        // angle. Within rand of the centre a point is always inside. The 0.001 floor avoids
        // dividing by zero when rand is 0.
        double abstand = Math.hypot(a, b);
        if (abstand > r + rand) return false;
        if (abstand < rand) return true;
        double w = Math.toDegrees(Math.atan2(Math.abs(a), b));
        return b > -rand && w <= winkel + Math.toDegrees(rand / Math.max(abstand, 0.001));
    }

    // --- Die Quader ------------------------------------------------------------------------------

    /** Alle festen Teile der Kulisse. */
    public static List<Quader> koerper() {
        List<Quader> l = new ArrayList<>();
        int giebelBreite = 112;
        // 112 pixels is 2 * GIEBEL_HALB blocks. From y(9.5), 56 pixels reach down to 6.0 blocks.
        l.add(Quader.fest("giebel", 530, 0, -giebelBreite / 2F, y(9.5F), 1F, giebelBreite, 56, 1));
        l.add(Quader.fest("schriftband", 530, 57, -giebelBreite / 2F, y(7.25F), 0F, giebelBreite, 16, 1));
        l.add(Quader.fest("stern", 944, 49, -12F, y(10.75F), 0F, 24, 24, 1));

        int fluegelBreite = 56;
        int fluegelHoehe = 48;
        // The wings span -112..-56 and 56..112, so they meet the gable edges at +-56.
        l.add(Quader.fest("fluegel_links", 756, 0, -112F, y(9F), 1F, fluegelBreite, fluegelHoehe, 1));
        l.add(Quader.fest("fluegel_rechts", 870, 0, 56F, y(9F), 1F, fluegelBreite, fluegelHoehe, 1));
        float faecherOben = 8.8125F;
        l.add(Quader.fest("faecher_links", 870, 49, -112F, y(faecherOben), 0F, 36, 21, 1));
        l.add(Quader.fest("faecher_rechts", 870, 49, 76F, y(faecherOben), 0F, 36, 21, 1));

        // 25 pixels is (FRIES_OBEN - FRIES_UNTEN) * 16 = 1.5625 * 16.
        int friesHoehe = Math.round(25F);
        float friesY = y(FRIES_OBEN);
        int friesBreite = 226;
        l.add(Quader.fest("fries_vorn", 0, 163, -friesBreite / 2F, friesY, -1F, friesBreite, friesHoehe, 1));
        // z 320 is TIEFE * JE_BLOCK, the back of the hall.
        l.add(Quader.fest("fries_hinten", 0, 163, -friesBreite / 2F, friesY, 320F, friesBreite, friesHoehe, 1));
        int tiefe = 320;
        float aussen = 113F;
        // Turned by -pi/2, local x 0..320 runs along model z 0..320 at model x +113. fries_links
        // mirrors this at x -113.
        l.add(new Quader("fries_rechts", 0, 137, 0F, friesY, -aussen, tiefe, friesHoehe, 1, 0F, 0F, 0F, 0F,
                -1.5707964F, 0F));
        l.add(new Quader("fries_links", 0, 137, -tiefe, friesY, -aussen, tiefe, friesHoehe, 1, 0F, 0F, 0F, 0F,
                1.5707964F, 0F));

        int kroneLaenge = 304;
        int kroneHoehe = 48;
        float kroneAussen = 111F;
        // Local x 8..312 becomes model z 0.5..19.5 blocks, which is KRONE_VON..KRONE_BIS.
        l.add(new Quader("krone_rechts", 0, 88, 8F, y(9F), -kroneAussen, kroneLaenge, kroneHoehe, 1, 0F, 0F,
                0F, 0F, -1.5707964F, 0F));
        l.add(new Quader("krone_links", 0, 88, -312F, y(9F), -kroneAussen, kroneLaenge, kroneHoehe, 1, 0F, 0F,
                0F, 0F, 1.5707964F, 0F));
        l.add(Quader.fest("krone_hinten", 454, 163, -108F, y(7.25F), 318F, 216, 20, 1));
        // 192 is 2 * WAND_HALB * 16 and z 311 is WAND_Z * 16. The 70 pixels from y(5) end at
        // BANDE_OBEN, 0.625.
        l.add(Quader.fest("rueckwand", 144, 0, -96F, y(5F), 311F, 192, Math.round(70F), 1));

        // 9 pixels is SAEULE_HALB * JE_BLOCK.
        int sh = Math.round(9F);
        int saeuleHoehe = Math.round(70F);
        // Indices 0..3 are the front columns with u 0, and 4..7 are the back columns with u 72.
        for (int i = 0; i < SAEULEN_VORN.length + SAEULEN_HINTEN.length; i++) {
            boolean vorn = i < SAEULEN_VORN.length;
            float[] s = vorn ? SAEULEN_VORN[i] : SAEULEN_HINTEN[i - SAEULEN_VORN.length];
            float mx = s[0] * JE_BLOCK;
            float mz = s[1] * JE_BLOCK;
            l.add(Quader.fest("saeule_" + i, vorn ? 0 : 72, 0, mx - sh, y(5F), mz - sh, 2 * sh, saeuleHoehe, 2 * sh));
            l.add(Quader.fest("kapitell_" + i, 756, 49, mx - 10F, y(5F), mz - 10F, 20, 4, 20));
            // The base's top is at 0.875 blocks, and 4 pixels reach down to BANDE_OBEN.
            l.add(Quader.fest("sockel_" + i, 756, 49, mx - 10F, y(0.875F), mz - 10F, 20, 4, 20));
        }
        for (Quader q : schuerzen(0F, 610, 88, 0, 189)) {
            l.add(q);
        }
        return List.copyOf(l);
    }

    /** Die drei gekippten Schuerzen unter dem Fries, vorn, rechts und links. */
    private static List<Quader> schuerzen(float ueber, int uVorn, int vVorn, int uSeite, int vSeite) {
        // -pi/4 tilts each apron 45 degrees about its local x axis.
        float kipp = -0.7853982F;
        float oben = y(FRIES_UNTEN);
        float kante = 112F;
        int breiteVorn = 180;
        int breiteSeite = 288;
        // This is 16, so the side aprons run from z 16 to 304.
        float seiteVon = (320F - breiteSeite) / 2F;
        // roehren relies on this order: vorn, rechts, links.
        return List.of(
                new Quader("schuerze_vorn", uVorn, vVorn, -breiteVorn / 2F, ueber, 0F, breiteVorn, 0,
                        SCHUERZE_TIEFE, 0F, oben, 0F, kipp, 0F, 0F),
                new Quader("schuerze_rechts", uSeite, vSeite, seiteVon, ueber, 0F, breiteSeite, 0,
                        SCHUERZE_TIEFE, kante, oben, 0F, kipp, -1.5707964F, 0F),
                new Quader("schuerze_links", uSeite, vSeite, -seiteVon - breiteSeite, ueber, 0F, breiteSeite, 0,
                        SCHUERZE_TIEFE, -kante, oben, 0F, kipp, 1.5707964F, 0F));
    }

    /** Die Neonroehren auf den Schuerzen: erst links, dann vorn, dann rechts. */
    public static List<Roehre> roehren() {
        // An offset of 0.25 in local y lifts the tubes off the apron surface.
        List<Quader> baender = schuerzen(0.25F, 0, 0, 0, 0);
        Quader vorn = baender.get(0);
        Quader rechts = baender.get(1);
        Quader links = baender.get(2);
        // There are 63 tubes. 0..23 are left, 24..38 are front and 39..62 are right.
        int anzahl = 2 * ROEHREN_SEITE + ROEHREN_VORN;
        List<Roehre> l = new ArrayList<>();
        for (int i = 0; i < anzahl; i++) {
            Quader band;
            float x;
            if (i < ROEHREN_SEITE) {
                band = links;
                // 24 * 12 = 288 and 15 * 12 = 180, so the tubes exactly fill each apron.
                x = links.x() + i * ROEHRE_BREITE;
            } else if (i < ROEHREN_SEITE + ROEHREN_VORN) {
                band = vorn;
                x = vorn.x() + (i - ROEHREN_SEITE) * ROEHRE_BREITE;
            } else {
                band = rechts;
                x = rechts.x() + (i - ROEHREN_SEITE - ROEHREN_VORN) * ROEHRE_BREITE;
            }
            // u is 610, 656, 702 or 748. The field height d + h is 11, so the lit field starts at
            // v 99 and the unlit one at v 110.
            int farbe = i % NEON_FARBEN;
            Quader an = new Quader("neon_" + i, 610 + 46 * farbe, 99, x, band.y(), band.z(), ROEHRE_BREITE, 0,
                    SCHUERZE_TIEFE, band.px(), band.py(), band.pz(), band.rx(), band.ry(), band.rz());
            Quader aus = new Quader("neon_" + i, 610 + 46 * farbe, 110, x, band.y(), band.z(), ROEHRE_BREITE, 0,
                    SCHUERZE_TIEFE, band.px(), band.py(), band.pz(), band.rx(), band.ry(), band.rz());
            l.add(new Roehre(i, anzahl, farbe, an, aus));
        }
        return List.copyOf(l);
    }

    /** Die Leuchtschrift vor dem Schriftband. */
    public static Quader leuchtschrift() {
        int breite = 112;
        // With depth 0 at z -0.5, it sits half a pixel in front of the schriftband at z 0.
        return Quader.fest("leuchtschrift", 144, 71, -breite / 2F, y(7.25F), -0.5F, breite, 16, 0);
    }
}
