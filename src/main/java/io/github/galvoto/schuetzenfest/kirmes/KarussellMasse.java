package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Pixel-Maße des Karussells und die Lage seiner Teile.
 *
 * <p>Ein Pixel ist {@code 1/8} Block ({@link #JE_BLOCK}). Der Mast steht im Ursprung, negative
 * y-Werte liegen über der Plattform.
 */
public final class KarussellMasse {

    /** Pixel je Block. */
    public static final float JE_BLOCK = 8.0F;

    /** Höhe des Bodens in Pixeln. */
    public static final float BODEN = 24.0F;

    /** Teilname für das drehende Teil. */
    public static final String DREHTEIL = "drehteil";

    // ---- Die Bilder -------------------------------------------------------------------

    /** Die Bildbreite in Pixeln. */
    public static final int TEXTUR_BREITE = 512;

    /** Die Bildhöhe in Pixeln. */
    public static final int TEXTUR_HOEHE = 256;

    /** Vielfaches der Bildgröße, die Maße bleiben dieselben. */
    public static final int TEXTUR_FAKTOR = 2;

    // ---- Plattform und Ring ----------------------------------------------------------------

    /** Oberkante der Plattform. */
    public static final float PLATTFORM_OBEN = 20.0F;

    /** Teile im Ring. */
    public static final int RING = 24;

    /** Bodenteller: Radius, innerer Radius, Dicke und Spaltenbreite der Scheiben. */
    public static final float BODEN_R = 36.0F, BODEN_BIS = 32.0F, BODEN_DICKE = 3.0F, SPALTE = 4.0F;

    /** Schürze und Rand. */
    public static final float SCHURZ_R = 36.1F,
            SCHURZ_DICKE = 0.5F,
            SCHURZ_BREITE = 9.6F,
            RAND_AUSSEN = 36.3F,
            RAND_TIEFE = 3.0F,
            RAND_BREITE_AUSSEN = 9.6F,
            RAND_BREITE_INNEN = 8.82F,
            RAND_DICKE = 0.4F;

    /** Mittel-Säule. */
    public static final float MITTEL_R = 9.5F, MITTEL_BREITE = 5.2F;

    /** Orgel. */
    public static final float ORGEL_HALB = 8.0F,
            ORGEL_VORN = -12.0F,
            ORGEL_HINTEN = -9.5F,
            ORGEL_OBEN = -11.0F;

    /** Unterseite des Schirms und seine Ränder. */
    public static final float HIMMEL = -12.0F,
            HIMMEL_R = 42.0F,
            HIMMEL_BIS = 40.0F,
            HIMMEL_DICKE = 1.0F,
            HIMMELRAND_AUSSEN = 42.6F,
            HIMMELRAND_TIEFE = 2.9F,
            HIMMELRAND_BREITE_AUSSEN = 11.22F,
            HIMMELRAND_BREITE_INNEN = 10.46F,
            STRAHL_INNEN = 9.0F,
            STRAHL_AUSSEN = 43.0F;

    /** Blenden. */
    public static final float BLENDE_R = 43.5F, BLENDE_DICKE = 1.0F, BLENDE_BREITE = 23.2F, BLENDE_OBEN = -32.0F;

    public static final float KAMM_SEITE = -28.5F;

    /** Ovales Fenster in der Blende. */
    public static final float OVAL_Y = -21.0F, OVAL_RX = 6.0F, OVAL_RY = 4.5F;

    public static final float
            BEHANG_UNTEN = -7.0F,
            BEHANG_DICKE = 0.3F;

    /** Bögen des Behangs. */
    public static final int BEHANG_BOEGEN = 5;

    /** Schilder. */
    public static final float SCHILD_R = 45.0F, SCHILD_DICKE = 1.5F, SCHILD_BREITE = 6.0F, SCHILD_OBEN = -34.0F;

    // ---- Das Dach ----------------------------------------------------------------------

    /** Bahnen des Dachs. */
    public static final int DACH_BAHNEN = RING;

    /** Unterer und oberer Rand des Dachs. */
    public static final float DACH_R_UNTEN = 42.0F, DACH_Y_UNTEN = -24.0F, DACH_R_OBEN = 12.0F, DACH_Y_OBEN = -44.0F;

    /** Stufen je Bahn. */
    public static final int DACH_STUFEN = 3;

    public static final float DACH_DICKE = 0.5F, DACH_HEBUNG = 0.25F;

    // ---- Krone und Kuppel ------------------------------------------------------------------

    public static final float KRONE_R = 12.8F,
            KRONE_DICKE = 0.8F,
            KRONE_BREITE = 6.5F,
            KRONE_UNTEN = -44.0F,
            KRONE_OBEN = -54.0F, KRONENKAMM_OBEN = -58.0F;

    /** Stufen der Kuppel, von unten nach oben. */
    public static final float[] KUPPEL_HALB = {12.0F, 10.0F, 8.0F, 5.5F, 3.0F};

    public static final float[] KUPPEL_QUER = {5.0F, 4.0F, 3.5F, 2.5F, 1.5F}, KUPPEL_OBEN = {
        -57.0F, -60.0F, -63.0F, -66.0F, -68.0F
    };

    public static final float KUPPEL_SCHEIBE = 3.0F;

    /** Spitze des Knaufs. */
    public static final float KNAUF_OBEN = -72.0F;

    /** Spitze des Masts. */
    public static final float MAST_OBEN = -82.0F;

    // ---- Die Kasse ------------------------------------------------------------------------

    public static final float KASSE_X = -37.0F,
            KASSE_Z = -37.0F,
            KASSE_HALB = 6.0F,
            KASSE_OBEN = 2.0F,
            KASSE_DACH_HALB = 8.0F;

    /** Höhe des Sattels. */
    public static final float SATTEL_Y = 12.0F;

    // ---- Plätze ------------------------------------------------------------------------------

    /** Abstand der Stange vor dem Platz, je Größe der Reihe. */
    public static final float STANGE_VOR = 1.6F;

    /** Radius der Kutschen, mitten zwischen der zweiten und dritten Reihe. */
    public static final float KUTSCHE_R =
            (float) ((KarussellGeometrie.REIHE_RADIUS[1] + KarussellGeometrie.REIHE_RADIUS[2]) / 2.0 * JE_BLOCK);

    // ---- Felder der Textur ---------------------------------------------------------------

    /** Wie ein Feld auf der Textur liegt. */
    public enum Art {
        /** Ausgefalteter Kasten. */
        KASTEN,
        /** Eine einfache Fläche. */
        FLAECHE,
        /** Eine runde Scheibe aus Spalten. */
        SCHEIBE
    }

    /**
     * Die Felder der Textur: Lage {@code u}/{@code v} und die Maße {@code b}, {@code h},
     * {@code t}. Bei Scheiben ist {@code b} der Radius und {@code t} die halbe Breite.
     */
    public enum Feld {
        /**
         * For a disk, b is the radius, h the thickness and t the half width that spalten() walks.
         * With v = -1 the tallest column lands on row 0: for x = -4 the outer edge is 4, so halb =
         * floor(sqrt(42² - 4²)) = 41 and v = -1 + 42 - 41 = 0. BODEN_BIS gives 0 the same way (36,
         * 35).
         */
        HIMMEL_BILD(54, -1, HIMMEL_R, HIMMEL_DICKE, HIMMEL_BIS, Art.SCHEIBE),
        BODEN_BILD(234, -1, BODEN_R, BODEN_DICKE, BODEN_BIS, Art.SCHEIBE),
        STRAHL(356, 0, 2.0F, 1.5F, 34.0F, Art.KASTEN),

        /**
         * Box fields span 2t + 2b by t + h pixels from (u, v). KASSE covers u 429..477 and v
         * 0..34. Any field that is moved or resized must stay inside TEXTUR_BREITE × TEXTUR_HOEHE
         * and clear of its neighbours.
         */
        KASSE(429, 0, 12.0F, 22.0F, 12.0F, Art.KASTEN),

        ORGEL(356, 37, 16.0F, 31.0F, 2.5F, Art.KASTEN),
        MITTEL_SPIEGEL(394, 37, MITTEL_BREITE, 32.0F, 1.0F, Art.KASTEN),
        MITTEL_BILD(408, 37, MITTEL_BREITE, 32.0F, 1.0F, Art.KASTEN),
        STANGE(422, 37, 1.0F, 32.0F, 1.0F, Art.KASTEN),

        GOLD(427, 37, 70.0F, 28.0F, 0.0F, Art.FLAECHE),
        WEISS(356, 72, 24.0F, 12.0F, 0.0F, Art.FLAECHE),
        KRONE_SPIEGEL(381, 72, KRONE_BREITE, 10.0F, KRONE_DICKE, Art.KASTEN),
        KRONE_ROT(397, 72, KRONE_BREITE, 10.0F, KRONE_DICKE, Art.KASTEN),
        FELL_0(413, 72, 26.0F, 10.0F, 0.0F, Art.FLAECHE),

        FELL_1(440, 72, 26.0F, 10.0F, 0.0F, Art.FLAECHE),
        FELL_2(467, 72, 26.0F, 10.0F, 0.0F, Art.FLAECHE),
        ROT(0, 86, 70.0F, 28.0F, 0.0F, Art.FLAECHE),
        SCHILD(71, 86, SCHILD_BREITE, 22.0F, SCHILD_DICKE, Art.KASTEN),
        BLENDE_0(91, 86, BLENDE_BREITE, 20.0F, BLENDE_DICKE, Art.KASTEN),
        BLENDE_1(141, 86, BLENDE_BREITE, 20.0F, BLENDE_DICKE, Art.KASTEN),

        BLENDE_2(191, 86, BLENDE_BREITE, 20.0F, BLENDE_DICKE, Art.KASTEN),
        BLENDE_3(241, 86, BLENDE_BREITE, 20.0F, BLENDE_DICKE, Art.KASTEN),
        BLENDE_4(291, 86, BLENDE_BREITE, 20.0F, BLENDE_DICKE, Art.KASTEN),
        BLENDE_5(341, 86, BLENDE_BREITE, 20.0F, BLENDE_DICKE, Art.KASTEN),
        DUNKEL(391, 86, 44.0F, 14.0F, 0.0F, Art.FLAECHE),
        /**
         * The widths 11.16, 8.53 and 5.89 are dachBreite(0), dachBreite(1) and dachBreite(2). The
         * 12.02 is dachLaenge() / DACH_STUFEN = 36.06 / 3. Changing the roof radii, heights, RING
         * or DACH_STUFEN means updating all six entries by hand.
         */
        DACH_ROT_0(436, 86, 11.16F, DACH_DICKE, 12.02F, Art.KASTEN),
        DACH_WEISS_0(0, 115, 11.16F, DACH_DICKE, 12.02F, Art.KASTEN),
        DACH_ROT_1(48, 115, 8.53F, DACH_DICKE, 12.02F, Art.KASTEN),
        DACH_WEISS_1(91, 115, 8.53F, DACH_DICKE, 12.02F, Art.KASTEN),
        DACH_ROT_2(134, 115, 5.89F, DACH_DICKE, 12.02F, Art.KASTEN),
        DACH_WEISS_2(171, 115, 5.89F, DACH_DICKE, 12.02F, Art.KASTEN),
        /**
         * Together with FELL_0..FELL_2 these give the six furs that fell() picks from.
         */
        FELL_3(208, 115, 26.0F, 10.0F, 0.0F, Art.FLAECHE),
        FELL_4(235, 115, 26.0F, 10.0F, 0.0F, Art.FLAECHE),
        FELL_5(262, 115, 26.0F, 10.0F, 0.0F, Art.FLAECHE),
        SCHWARZ(289, 115, 8.0F, 8.0F, 0.0F, Art.FLAECHE),

        BLOND(298, 115, 8.0F, 8.0F, 0.0F, Art.FLAECHE),
        BEHANG(307, 115, 23.2F, 5.0F, BEHANG_DICKE, Art.KASTEN),
        /**
         * Six saddles, one for each value of sattel().
         */
        SATTEL_0(355, 115, 5.0F, 2.6F, 3.4F, Art.KASTEN),
        SATTEL_1(373, 115, 5.0F, 2.6F, 3.4F, Art.KASTEN),
        SATTEL_2(391, 115, 5.0F, 2.6F, 3.4F, Art.KASTEN),
        SATTEL_3(409, 115, 5.0F, 2.6F, 3.4F, Art.KASTEN),
        SATTEL_4(427, 115, 5.0F, 2.6F, 3.4F, Art.KASTEN),
        SATTEL_5(445, 115, 5.0F, 2.6F, 3.4F, Art.KASTEN),
        SCHURZ_0(463, 115, SCHURZ_BREITE, 4.0F, SCHURZ_DICKE, Art.KASTEN),
        SCHURZ_1(485, 115, SCHURZ_BREITE, 4.0F, SCHURZ_DICKE, Art.KASTEN),
        WIMPEL(0, 129, 8.0F, 4.5F, 0.5F, Art.KASTEN),
        KRONENKAMM(18, 129, 6.8F, 4.0F, 0.5F, Art.KASTEN),
        HIMMELRAND(34, 129, HIMMELRAND_BREITE_AUSSEN, 1.0F, HIMMELRAND_TIEFE, Art.KASTEN),

        RAND(64, 129, RAND_BREITE_AUSSEN, RAND_DICKE, RAND_TIEFE, Art.KASTEN),
        GESIMS(91, 129, 5.8F, 2.0F, 1.2F, Art.KASTEN),
        MITTEL_SOCKEL(106, 129, 5.8F, 2.5F, 0.9F, Art.KASTEN);

        private final int u;
        private final int v;
        private final float b;
        private final float h;
        private final float t;
        private final Art art;

        Feld(int u, int v, float b, float h, float t, Art art) {
            this.u = u;
            this.v = v;
            this.b = b;
            this.h = h;
            this.t = t;
            this.art = art;
        }

        public int u() {
            return u;
        }

        public int v() {
            return v;
        }

        public float b() {
            return b;
        }

        public float h() {
            return h;
        }

        public float t() {
            return t;
        }

        public Art art() {
            return art;
        }

        /** Die Grenzen des Felds auf der Textur: {@code u1, v1, u2, v2}. */
        public float[] bereich() {
            // The switch has no default, so adding an Art constant fails to compile until it is
            // handled here.
            return switch (art) {
                case SCHEIBE -> {
                    // These start at the extremes so the first column sets every bound. If a disk
                    // has no columns, the result stays inverted (u1 > u2).
                    float u1 = Float.MAX_VALUE;
                    float u2 = -Float.MAX_VALUE;
                    float v1 = Float.MAX_VALUE;
                    float v2 = -Float.MAX_VALUE;
                    for (final Spalte s : spalten(this)) {
                        u1 = Math.min(u1, s.u());
                        // Each column takes 2 × tiefe + JE_BLOCK pixels across the sheet.
                        u2 = Math.max(u2, s.u() + 2.0F * s.tiefe() + JE_BLOCK);
                        v1 = Math.min(v1, s.v());
                        v2 = Math.max(v2, s.v() + s.tiefe() + h);
                    }
                    yield new float[] {u1, v1, u2, v2};
                }
                case KASTEN -> new float[] {u, v, u + 2.0F * t + 2.0F * b, v + t + h};
                case FLAECHE -> new float[] {u, v, u + b, v + h};
            };
        }
    }

    /** Eine Spalte einer Scheibe: Lage {@code x}, halbe Tiefe und Lage auf der Textur. */
    public record Spalte(float x, int halb, int u, int v) {
        /**
         * This is the full depth in pixels, always even.
         */
        public float tiefe() {
            return 2 * halb;
        }
    }

    /**
     * Holds only constants and static helpers.
     */
    private KarussellMasse() {}

    /**
     * Die Spalten einer Scheibe, je {@link #SPALTE} Pixel breit; ihre Tiefe folgt dem Kreis mit
     * dem Radius {@code b}. Spalten ohne Tiefe fallen weg.
     */
    public static List<Spalte> spalten(final Feld f) {
        final float r = f.b();
        final List<Spalte> l = new ArrayList<>();
        // Walks from -t up to t, excluding t, in SPALTE steps. For HIMMEL_BILD that is x = -40,
        // -36, ..., 36, which is 20 columns before dropping.
        for (float x = -f.t(); x < f.t(); x += SPALTE) {
            // The column edge farther from the centre decides the depth, so the whole column stays
            // inside the circle.
            final var aussen = Math.max(Math.abs(x), Math.abs(x + SPALTE));
            // The clamp keeps sqrt away from negative arguments for columns reaching past the
            // radius. floor rounds inward.
            final int halb = (int) Math.floor(Math.sqrt(Math.max(0, r * r - aussen * aussen)));
            // A column beyond the radius, or one too thin for a whole pixel, adds nothing.
            if (halb <= 0) continue;
            final int d = 2 * halb;
            final var unterseite = f == Feld.HIMMEL_BILD;
            // Only the underside of the canopy is shifted one SPALTE further left on the sheet.
            final int u = f.u() + (int) (x + r) - d - (unterseite ? (int) SPALTE : 0);
            final int v = f.v() + (int) r - halb;
            l.add(new Spalte(x, halb, u, v));
        }
        // Returns an unmodifiable list.
        return List.copyOf(l);
    }

    /** Lage und Drehung eines Teils. */
    public record Pose(float x, float y, float z, float xRot, float yRot, float zRot) {
        public static final Pose NULL = new Pose(0, 0, 0, 0, 0, 0);

        public static Pose gedreht(final float yRot) {
            return new Pose(0, 0, 0, 0, yRot, 0);
        }
    }

    // ---- Drehungen der Teile ---------------------------------------------------------------

    /** Winkel des Teils {@code i} von {@code n}. */
    public static double winkel(final int i, final int n) {
        return FahrgeschaeftGeometrie.grundwinkel(i, n);
    }

    /**
     * The angle is negated for yRot, the same way dach() does.
     */
    public static Pose ring(final int j) {
        return Pose.gedreht((float) -winkel(j, RING));
    }

    public static Pose strahl(final int k) {
        return Pose.gedreht((float) -winkel(k, 12));
    }

    /** Blende am Strahl {@code k}, um einen halben Strahl versetzt. */
    public static Pose blende(final int k) {
        // π/12 is 15°.
        return Pose.gedreht((float) -(winkel(k, 12) + Math.PI / 12));
    }

    public static Pose krone(final int k) {
        return blende(k);
    }

    public static Pose mittel(final int k) {
        return strahl(k);
    }

    // ---- Das Dach ----------------------------------------------------------------------

    /** Neigung der Dachbahnen. */
    public static float dachNeigung() {
        // atan2(-24 - -44, 42 - 12) = atan2(20, 30) ≈ 0.588 rad ≈ 33.7°.
        return (float) Math.atan2(DACH_Y_UNTEN - DACH_Y_OBEN, DACH_R_UNTEN - DACH_R_OBEN);
    }

    /** Schräge Länge der Dachbahnen. */
    public static float dachLaenge() {
        // hypot(20, 30) ≈ 36.06 pixels.
        return (float) Math.hypot(DACH_Y_UNTEN - DACH_Y_OBEN, DACH_R_UNTEN - DACH_R_OBEN);
    }

    /**
     * The lower edge sits on radius 42. Angle 0 points to -z, as in platzLage().
     */
    public static Pose dach(final int j) {
        final double b = winkel(j, RING);
        return new Pose((float) (DACH_R_UNTEN * Math.sin(b)), DACH_Y_UNTEN, (float)
                        (-DACH_R_UNTEN * Math.cos(b)),
                dachNeigung(),
                (float) -b,
                0);
    }

    /** Gerade Bahnen sind rot. */
    public static boolean dachRot(final int j) {
        // With RING = 24, an even count, the colours still alternate across the seam from bahn 23
        // to bahn 0.
        return j % 2 == 0;
    }

    /** Breite der Bahn auf Stufe {@code s}, auf zwei Stellen gerundet. */
    public static float dachBreite(final int s) {
        // a is the radius at the lower edge of step s: 42 - 10s. The chord 2·a·tan(π/24) plus 0.1
        // for overlap gives 11.16 for s = 0, 8.53 for s = 1 and 5.89 for s = 2.
        final float a = DACH_R_UNTEN - s * (DACH_R_UNTEN - DACH_R_OBEN) / DACH_STUFEN;
        return Math.round((2.0F * a * (float) Math.tan(Math.PI / RING) + 0.1F) * 100.0F) / 100.0F;
    }

    // ---- Plätze ------------------------------------------------------------------------------

    /** Lage des Platzes in Pixeln: {@code x, z}. */
    public static float[] platzLage(final int platz) {
        // REIHE_RADIUS is in blocks and is converted to pixels. Angle 0 gives (0, -r).
        final double b = winkel(
                KarussellGeometrie.strahl(platz), 12);
        final var r = (float) (KarussellGeometrie.REIHE_RADIUS[KarussellGeometrie.reihe(platz)]
                * JE_BLOCK);
        return new float[] {r * (float) Math.sin(b), -r * (float) Math.cos(b)};
    }

    public static boolean pferd(final int platz) {
        return !KarussellGeometrie.aufKutsche(platz);
    }

    /** Lage der Stange, quer zum Strahl vor dem Platz. */
    public static float[] stangeLage(final int platz) {
        final double b = winkel(
                KarussellGeometrie.strahl(platz), 12);
        final float[] p = platzLage(platz);
        // The offset grows with the row's REIHE_GROESSE, at 1.6 pixels per unit.
        final var vor = STANGE_VOR * KarussellGeometrie.REIHE_GROESSE[KarussellGeometrie.reihe(platz)];
        // (cos b, sin b) is perpendicular to the radius direction (sin b, -cos b), so the pole
        // sits beside the seat on the ring, not further out.
        return new float[] {p[0] + vor * (float) Math.cos(b), p[1] + vor * (float) Math.sin(b)};
    }

    /** Lage der Kutsche am Strahl. */
    public static float[] kutscheLage(final int strahl) {
        final double b = winkel(strahl, 12);
        // The same convention as platzLage(), on the radius halfway between the second and third
        // row.
        return new float[] {KUTSCHE_R * (float) Math.sin(b), -KUTSCHE_R * (float) Math.cos(b)};
    }

    /** Eines von sechs Fellen, nach Strahl und Reihe. */
    public static int fell(final int platz) {
        // floorMod keeps the result in 0..5 even for negative input. Strahl 1, reihe 0 gives 5.
        // Strahl 2, reihe 1 gives 12 mod 6 = 0.
        return Math.floorMod(
                KarussellGeometrie.strahl(platz) * 5 + KarussellGeometrie.reihe(platz) * 2, 6);
    }

    /** Einer von sechs Satteln, nach Strahl und Reihe. */
    public static int sattel(final int platz) {
        // Strahl 1, reihe 1 gives 4. Strahl 3, reihe 1 gives 6 mod 6 = 0.
        return Math.floorMod(
                KarussellGeometrie.strahl(platz) + KarussellGeometrie.reihe(platz) * 3, 6);
    }
}
