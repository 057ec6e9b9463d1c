/*
 * Computes the position of every light on the Sternenflieger ride and returns them as a flat list
 * of Platz records. Dimensions are in points, with JE_BLOCK points per block, and heights grow
 * toward negative y. plaetze() calls one builder per part of the ride in a fixed order; each
 * builder appends to the same list, and the result is an unmodifiable copy. SternenfliegerLichter
 * picks colours and animation from the index, anzahl and platz values set inside each run. Shared
 * helpers place lights along squares, rectangular frames and 5-by-3 dot letters, so the sign and
 * the cash-booth lettering use the same glyph table.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometrie des Sternenfliegers: jeder Leuchtpunkt trägt Position und Gruppe.
 *
 * <p>Ein Block sind {@value #JE_BLOCK} Punkte.</p>
 */
public final class SternenfliegerLampen {

    /** Punkte je Block auf dem seitenrichtigen Raster. */
    public static final float JE_BLOCK = 8F;

    /** Höhe des Bodens. */
    public static final float BODEN = 3 * JE_BLOCK;

    public static final String KRANZ = "kranz";

    /** Ein Rasterschritt, ein Block. */
    static final float SCHRITT = JE_BLOCK;

    /** Enger Lichtabstand für Rahmen und Quadrate. */
    static final float ENG = SCHRITT / 2F;

    // --- Podest ----------------------------------------------------------------------

    /** Halbe Grundfläche des Podests. */
    public static final float PODEST_HALB = 9 * JE_BLOCK;

    /**
     * 1.5 blocks is 12 points; podium lights sit at PODEST_OBEN + 1.5 = 13.5.
     */
    public static final float PODEST_OBEN = (float) 1.5 * JE_BLOCK;
    public static final float GELAENDER_OBEN = ENG;
    public static final float TREPPE_HALB = 2 * JE_BLOCK;
    /**
     * -4 * 72 / 3 = -96, so the stair front lies 24 points beyond the podium edge on the -z side;
     * the sign mast and the cash booth are placed from this value.
     */
    public static final float TREPPE_VORN = -4 * PODEST_HALB / 3F;

    public static final float WAND_OBEN = -JE_BLOCK, WAND_Z = PODEST_HALB - 2;

    public static final float MAST_HALB = JE_BLOCK;
    /**
     * -55 blocks is -440; mast rows, head and balloon are all measured from this top.
     */
    public static final float MAST_OBEN = -55 * JE_BLOCK;

    // --- Kopfwerk --------------------------------------------------------------------

    public static final float KOPF_UNTEN = MAST_OBEN + 2 * SCHRITT;
    /**
     * 11 points; the head square uses this as its half side and sits 0.6 further out.
     */
    public static final float KOPF_HALB = JE_BLOCK + 3F;
    public static final float FUSS_HALB = KOPF_HALB + 2F;
    public static final float FUSS_OBEN = ENG;

    /**
     * -440 - 4 = -444; balloon ribs, belt and rings count upward, toward more negative y, from
     * here.
     */
    public static final float BALLON_UNTEN = MAST_OBEN - ENG;
    public static final float SPITZE_OBEN = -62 * JE_BLOCK;
    /** Anzahl der Lichterrippen am Ballon. */
    public static final int RIPPEN = 8;
    /**
     * One radius per ring from bottom to top: 5, 9, 12, 13.5, 13 and 10 points; each rib gets two
     * lights per ring, and the belt uses the widest entry at index 3.
     */
    public static final float[] BALLON_RADIUS = {0.625F * JE_BLOCK, 1.125F * JE_BLOCK, 1.5F * JE_BLOCK,
            1.6875F * JE_BLOCK, 1.625F * JE_BLOCK, 1.25F * JE_BLOCK};

    /** Abstand zweier Ringe. */
    public static final float BALLON_STUFE = 7F;
    /**
     * Six rings 7 points apart give -444 - 42 = -486.
     */
    public static final float BALLON_OBEN = BALLON_UNTEN - BALLON_RADIUS.length * BALLON_STUFE;

    // --- Felgenring ------------------------------------------------------------------

    /** Halbe Breite des Gehäuses. */
    public static final float GEHAEUSE_HALB = 2 * JE_BLOCK;
    /**
     * -10, mirrored to +10 below, so the housing is centred on y = 0 and holds the arm lights at
     * -1.2.
     */
    public static final float GEHAEUSE_OBEN = -JE_BLOCK - 2F;
    public static final float GEHAEUSE_UNTEN = -GEHAEUSE_OBEN;

    public static final float KETTE = FUSS_OBEN + 6F * JE_BLOCK;

    // --- Leuchtschild ----------------------------------------------------------------

    public static final float SCHILDMAST_X = (float) 9.5 * JE_BLOCK;
    public static final float SCHILDMAST_Z = TREPPE_VORN;
    public static final float SCHILDMAST_OBEN = -9 * JE_BLOCK;
    public static final float BILD_HALB = (float) 2.25 * JE_BLOCK;
    public static final float BILD_OBEN = SCHILDMAST_OBEN - ENG;
    public static final float BILD_UNTEN = BILD_OBEN + (float) 4.5 * JE_BLOCK;
    public static final float BAND_HALB = PODEST_HALB + 2;
    public static final float BAND_OBEN = BILD_UNTEN + ENG;
    public static final float BAND_UNTEN = BAND_OBEN + (float) 1.5 * JE_BLOCK;
    public static final String SCHRIFTZUG = "STERNENFLIEGER";
    /**
     * Dot pitch of the sign lettering; each letter slot is four dots wide: three lit columns plus
     * one gap.
     */
    static final float PUNKT = 2F, BUCHSTABE = 4 * PUNKT;

    /** Lage des Kassenhäuschens. */
    public static final float KASSE_X1 = 5 * JE_BLOCK,
            KASSE_X2 = (float) 9.5 * JE_BLOCK;
    public static final float KASSE_VORN = TREPPE_VORN - JE_BLOCK;
    public static final float KASSE_HINTEN = -10 * JE_BLOCK;
    public static final float KASSE_OBEN = (float) -1.5 * JE_BLOCK;
    public static final float KASSE_DACH = (float) -2 * JE_BLOCK;
    public static final String KASSE_SCHRIFT = "KASSE";
    /** Punktabstand der Kassenschrift. */
    static final float KASSE_PUNKT = JE_BLOCK / 16F * 3F;
    static final float KASSE_BUCHSTABE = KASSE_PUNKT * 4;

    /** Leuchtsteine je Mastkante, vom Boden bis zum Kopfwerk. */
    public static final int MAST_REIHEN =
            (int) Math.floor((-KOPF_UNTEN - PUNKT) / JE_BLOCK) + 1;

    /** Lichter entlang eines Arms, außen und innen. */
    public static final int ARM_LICHTER_AUSSEN = 7, ARM_LICHTER_INNEN = 4;

    /**
     * One light. index counts within its run and anzahl is the run length. platz numbers the
     * sub-unit (mast corner, balloon rib, arm, frame, letter or kranz square) and is -1 for the
     * cash-booth strip. amKranz is set only by the kranz and arm builders.
     */
    public record Platz(SternenfliegerLichter.Gruppe gruppe, int index, int anzahl, int platz, boolean amKranz, float x,
                        float y, float z) {

        /** Eindeutiger Name des Platzes; negative Plätze bekommen ein {@code m}. */
        public String name() {
            // Example: a KASSE strip light (ordinal 10) with platz -1 and index 3 gets the name
            // l_10_m1_3.
            return "l_" + gruppe.ordinal() + "_" + (platz < 0 ? "m" + -platz : platz) + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            // Colour depends only on group, index and platz, never on position.
            return SternenfliegerLichter.farbe(gruppe, index, platz);
        }
    }

    private SternenfliegerLampen() {
    }

    /** Höhe eines Lichts im Kranz. */
    public static float kranzY(double hoehe) {
        // Example: hoehe 0 gives 24 - 8.75 * 8 = -46.
        return BODEN - (float) ((8.75 + hoehe) * SCHRITT);
    }

    /** Punkt im Abstand {@code radius} unter dem Bodenwinkel; 0 zeigt nach {@code -z}. */
    public static float[] aussen(double bodenwinkel, float radius) {
        // Angle π/2 gives (radius, 0) up to rounding, so angles turn from -z toward +x.
        return new float[]{(float) (radius * Math.sin(bodenwinkel)), (float) (-radius * Math.cos(bodenwinkel))};
    }

    /**
     * Alle Leuchtplätze in einer festen Reihenfolge.
     */
    public static List<SternenfliegerLampen.Platz> plaetze() {
        // Builders append in this order, so a light's list position depends on how many lights
        // every earlier builder added.
        List<SternenfliegerLampen.Platz> liste = new ArrayList<>();
        podest(liste);
        masten(liste);
        kopf(liste);
        ballon(liste);
        kranz(liste);
        arme(liste);
        schild(liste);
        kasse(liste);
        // List.copyOf returns an unmodifiable list.
        return List.copyOf(liste);
    }

    private static void podest(List<SternenfliegerLampen.Platz> liste) {
        /* Umlauf um den Podestrand, vorne mit einer Lücke für die Treppe. */
        List<float[]> roehre = new ArrayList<>();
        // 0.6 outside the podium edge, at 72.6.
        float rand = PODEST_HALB + 0.6F;
        // Front side at z = -rand: of the 18 positions from -68 to 68, the four with |s| <= 16
        // (-12, -4, 4, 12) fall in the stair gap, leaving 14; the other three sides keep 18 each,
        // 68 lights in all.
        for (float s = -PODEST_HALB + 4; s < PODEST_HALB; s += JE_BLOCK) if (Math.abs(s) > TREPPE_HALB) roehre.add(new float[]{s, -rand});
        // The sides follow each other around the edge: front toward +x, right toward +z, back
        // toward -x, left toward -z, so consecutive indices are neighbours.
        for (float s = -PODEST_HALB + 4; s < PODEST_HALB; s += JE_BLOCK) roehre.add(new float[]{rand, s});
        for (float s = PODEST_HALB - 4; s > -PODEST_HALB; s -= JE_BLOCK) roehre.add(new float[]{s, rand});
        for (float s = PODEST_HALB - 4; s > -PODEST_HALB; s -= JE_BLOCK) roehre.add(new float[]{-rand, s});
        // index continues across all four sides, and anzahl is the total of the whole ring.
        for (int i = 0; i < roehre.size(); i++) {
            var xz = roehre.get(i);
            liste.add(new SternenfliegerLampen.Platz(SternenfliegerLichter.Gruppe.PODEST, i, roehre.size(), 0, false, xz[0],
                    PODEST_OBEN + 1.5F, xz[1]));
        }
    }

    private static void masten(List<SternenfliegerLampen.Platz> liste) {
        float ecke = MAST_HALB + 0.6F;
        float[][] ecken = {{-ecke, -ecke}, {ecke, -ecke}, {ecke, ecke}, {-ecke, ecke}};
        // Each of the four corners gets one string just outside the mast: platz is the corner, 0
        // to 3, and index is the row counted from the ground, 8 points apart.
        for (int e = 0; e < 4; e++) {
            for (int reihe = 0; reihe < MAST_REIHEN; reihe++) {
                float y = 0F - reihe * JE_BLOCK;
                liste.add(new SternenfliegerLampen.Platz(SternenfliegerLichter.Gruppe.MAST, reihe, MAST_REIHEN, e, false, ecken[e][0], y, ecken[e][1]));
            }
        }
    }

    private static void kopf(List<SternenfliegerLampen.Platz> liste) {
        // Head square at KOPF_UNTEN - SCHRITT = -432; with half side 11, round(22 / 4) =
        // round(5.5) = 6 lights per side, 24 in all.
        quadrat(liste, SternenfliegerLichter.Gruppe.KOPF, 0, KOPF_HALB, KOPF_HALB + 0.6F, KOPF_UNTEN - SCHRITT, false);
    }

    private static void ballon(List<SternenfliegerLampen.Platz> liste) {
        // Two lights per ring radius, 12 per rib.
        int n = BALLON_RADIUS.length * 2;
        for (int rippe = 0; rippe < RIPPEN; rippe++) {
            // Offset by half a step, so rib 0 sits at 22.5 degrees rather than straight toward -z.
            double b = 2 * Math.PI * (rippe + 0.5) / RIPPEN;
            for (int i = 0; i < n; i++) {
                float r = BALLON_RADIUS[i / 2] + 1.2F;
                float[] xz = aussen(b, r);
                // Lights climb 3.5 points each, half a ring step: index 0 sits at -446 and index
                // 11 at -484.5, just below BALLON_OBEN at -486.
                liste.add(new SternenfliegerLampen.Platz(SternenfliegerLichter.Gruppe.BALLON, i, n, rippe, false, xz[0],
                        BALLON_UNTEN - PUNKT - i * 7F / 2F, xz[1]));
            }
        }
        // The belt has 20 lights on the widest radius, 13.5 + 0.6 = 14.1, halfway up the six rings
        // at -444 - 24.5 = -468.5.
        int guertel = 20;
        float r = BALLON_RADIUS[3] + 0.6F;
        for (int i = 0; i < guertel; i++) {
            float[] xz = aussen(2 * Math.PI * i / guertel, r);
            liste.add(new SternenfliegerLampen.Platz(SternenfliegerLichter.Gruppe.GUERTEL, i, guertel, 0, false, xz[0], BALLON_UNTEN - 3.5F * BALLON_STUFE, xz[1]));
        }
        // Two tip lights on the axis, at -495 and -491.
        for (int i = 0; i < 2; i++) {
            liste.add(new SternenfliegerLampen.Platz(SternenfliegerLichter.Gruppe.SPITZE, i, 2, 0, false, 0,
                    SPITZE_OBEN + 1F + i * FUSS_OBEN, 0));
        }
    }

    private static void schild(List<SternenfliegerLampen.Platz> liste) {
        // -96 - 1.6 = -97.6, just in front of the sign mast.
        float z = SCHILDMAST_Z - 1.6F;
        /* Schriftzug mittig im Band, Rahmen um das Band und um beide Bildtafeln. */
        float zeilen = 5 * PUNKT;
        // Centres the five dot rows in the band. The band spans -36 to -24, with its middle at
        // -30, and the rows cover 4 dots = 8 points, so the top row sits at -30 - 4 = -34.
        float oben = (BAND_OBEN + BAND_UNTEN - zeilen + PUNKT) / 2F;
        buchstaben(liste, SternenfliegerLichter.Gruppe.SCHILD, SCHRIFTZUG, PUNKT, BUCHSTABE, oben, z);
        // The band frame is inset half a dot on each edge; platz 0 marks the band, 1 and 2 the
        // picture frames.
        rahmen(liste, 0, -BAND_HALB + PUNKT / 2F, BAND_HALB - PUNKT / 2F, BAND_OBEN + PUNKT / 2F, BAND_UNTEN - PUNKT / 2F, z);
        for (int s = 0; s < 2; s++) {
            float mx = s == 0 ? -SCHILDMAST_X : SCHILDMAST_X;
            // Picture frames centred on the masts at x = ±76 use the fixed depth -100.1 instead of
            // z.
            rahmen(liste, s + 1, mx - BILD_HALB + PUNKT / 2F, mx + BILD_HALB - PUNKT / 2F, BILD_OBEN + PUNKT / 2F,
                    BILD_UNTEN - PUNKT / 2F, -100.1F);
        }
    }

    /**
     * Schriftzug und Lichterleiste am Kassenhäuschen.
     */
    private static void kasse(List<SternenfliegerLampen.Platz> liste) {
        // Midpoint of the booth front, (40 + 76) / 2 = 58; buchstaben centres letters on x = 0, so
        // they are shifted here.
        float mitte = (KASSE_X1 + KASSE_X2) / 2F;
        float z = KASSE_VORN - 0.6F;
        // KASSE in 6-point slots takes 6 * 5 - (6 - 3) = 27 points, which is compared with the
        // 36-point booth width below.
        float breite = KASSE_BUCHSTABE * KASSE_SCHRIFT.length() - (KASSE_BUCHSTABE - 2 * KASSE_PUNKT);
        List<SternenfliegerLampen.Platz> muster = new ArrayList<>();
        buchstaben(muster, SternenfliegerLichter.Gruppe.KASSE, KASSE_SCHRIFT, KASSE_PUNKT, KASSE_BUCHSTABE, KASSE_OBEN + PUNKT, z);
        // Each letter light is copied with x moved by mitte; all other fields stay as buchstaben
        // set them.
        for (var s : muster) {
            liste.add(new SternenfliegerLampen.Platz(s.gruppe(), s.index(), s.anzahl(), s.platz(), false, s.x() + mitte, s.y(), s.z()));
        }

        // The strip runs one dot past each booth edge, 40 points long; 40 / 4 gives 10 gaps and 11
        // lights, from x = 38 to 78.
        int n = Math.round((KASSE_X2 - KASSE_X1 + 2 * PUNKT) / ENG);
        for (int i = 0; i <= n; i++) {
            float x = KASSE_X1 - PUNKT + i * (KASSE_X2 - KASSE_X1 + 2 * PUNKT) / n;
            // platz -1 separates the strip from the lettering; SternenfliegerLichter colours and
            // animates the two differently.
            liste.add(new SternenfliegerLampen.Platz(SternenfliegerLichter.Gruppe.KASSE, i, n + 1, -1, false, x, KASSE_OBEN - PUNKT, KASSE_VORN - 2.6F));
        }
        // The check runs after the lights are added, but the exception escapes plaetze(), which
        // then returns no list.
        if (breite > KASSE_X2 - KASSE_X1) {
            throw new IllegalStateException("KASSE passt nicht aufs Kassenhaus");
        }
    }

    private static void buchstaben(List<SternenfliegerLampen.Platz> liste, SternenfliegerLichter.Gruppe gruppe, String text, float punkt, float buchstabe, float oben, float z) {
        // Total text width without the trailing gap of the last slot; STERNENFLIEGER's 14 letters
        // take 8 * 14 - 4 = 108 points, so links starts at -54.
        float breite = buchstabe * text.length() - (buchstabe - 2 * punkt);
        for (int b = 0; b < text.length(); b++) {
            String[] zeichen = zeichen(text.charAt(b));
            float links = -breite / 2F + b * buchstabe;
            // index counts lit dots within one letter; platz is the letter number, and anzahl is
            // the letter count, not the dot count.
            int index = 0;
            for (int zeile = 0; zeile < zeichen.length; zeile++) {
                for (int spalte = 0; spalte < zeichen[zeile].length(); spalte++) {
                    if (zeichen[zeile].charAt(spalte) == '#') {
                        // Rows go toward positive y, so row 0 is the top line of the glyph.
                        liste.add(new SternenfliegerLampen.Platz(gruppe, index++, text.length(), b, false, links + spalte * punkt,
                                oben + zeile * punkt, z));
                    }
                }
            }
        }
    }

    private static void rahmen(List<SternenfliegerLampen.Platz> liste, int platz, float x1, float x2, float y1, float y2, float z) {
        List<float[]> rand = new ArrayList<>();
        // Each edge gets at least one light and leaves out its end corner, which starts the next
        // edge, so no corner is doubled. Example: the band frame is 146 by 10 points, giving
        // round(36.5) = 37 across and round(2.5) = 3 down, 80 lights.
        int quer = Math.max(1, Math.round((x2 - x1) / ENG));
        int hoch = Math.max(1, Math.round((y2 - y1) / ENG));
        // Edges run along the top left to right, down the right side, along the bottom right to
        // left and up the left side, so index goes once around the frame.
        for (int i = 0; i < quer; i++) rand.add(new float[]{x1 + i * (x2 - x1) / quer, y1});
        for (int i = 0; i < hoch; i++) rand.add(new float[]{x2, y1 + i * (y2 - y1) / hoch});
        for (int i = 0; i < quer; i++) rand.add(new float[]{x2 - i * (x2 - x1) / quer, y2});
        for (int i = 0; i < hoch; i++) rand.add(new float[]{x1, y2 - i * (y2 - y1) / hoch});
        for (int i = 0; i < rand.size(); i++) {
            var xy = rand.get(i);
            liste.add(new SternenfliegerLampen.Platz(SternenfliegerLichter.Gruppe.SCHILDRAND, i, rand.size(), platz, false, xy[0], xy[1], z));
        }
    }

    /**
     * Glyphs of five rows by three columns, with # for a lit dot; they cover exactly the letters
     * of SCHRIFTZUG and KASSE_SCHRIFT.
     */
    private static final String[] S = {"###", "#..", "###", "..#", "###"};
    private static final String[] T = {"###", ".#.", ".#.", ".#.", ".#."};
    private static final String[] E = {"###", "#..", "##.", "#..", "###"};
    private static final String[] R = {"##.", "#.#", "##.", "#.#", "#.#"};
    private static final String[] N = {"#.#", "###", "###", "#.#", "#.#"};
    private static final String[] F = {"###", "#..", "##.", "#..", "#.."};
    private static final String[] L = {"#..", "#..", "#..", "#..", "###"};
    private static final String[] I = {"###", ".#.", ".#.", ".#.", "###"};
    private static final String[] G = {"###", "#..", "#.#", "#.#", "###"};
    private static final String[] K = {"#.#", "##.", "#..", "##.", "#.#"};
    private static final String[] A = {".#.", "#.#", "###", "#.#", "#.#"};

    static String[] zeichen(char c) {
        return switch (c) {
            case 'S' -> S;
            case 'T' -> T;
            case 'E' -> E;
            case 'R' -> R;
            case 'N' -> N;
            case 'F' -> F;
            case 'L' -> L;
            case 'I' -> I;
            case 'G' -> G;
            case 'K' -> K;
            case 'A' -> A;
            // Any other character, including lowercase letters and spaces, fails while the places
            // are built.
            default -> throw new IllegalArgumentException("Kein Leuchtbuchstabe für " + c);
        };
    }

    private static void kranz(List<SternenfliegerLampen.Platz> liste) {
        // Two squares of the housing: platz 0 at -10 + 2 = -8 and platz 1 at 10 - 2 = 8; half side
        // 16 gives round(32 / 4) = 8 lights per side, 32 per square.
        quadrat(liste, SternenfliegerLichter.Gruppe.KRANZ, 0, GEHAEUSE_HALB, GEHAEUSE_HALB + 0.6F, GEHAEUSE_OBEN + PUNKT, true);
        quadrat(liste, SternenfliegerLichter.Gruppe.KRANZ, 1, GEHAEUSE_HALB, GEHAEUSE_HALB + 0.6F, GEHAEUSE_UNTEN - PUNKT, true);
    }

    private static void quadrat(List<SternenfliegerLampen.Platz> liste, SternenfliegerLichter.Gruppe gruppe, int platz, float innen, float aussen, float y, boolean amKranz) {
        // Lights sit at the centres of equal segments of each side, so none falls on a corner;
        // Math.max keeps one light per side for very small squares.
        int jeSeite = Math.max(1, Math.round(2 * innen / ENG));
        int anzahl = 4 * jeSeite;
        int index = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (int k = 0; k < jeSeite; k++) {
                double[] p = FreefallFahrt.aufSeite(seite, -innen + (k + 0.5) * 2 * innen / jeSeite, aussen);
                liste.add(new SternenfliegerLampen.Platz(gruppe, index++, anzahl, platz, amKranz, (float) p[0], y, (float) -p[1]));
            }
        }
    }

    private static void arme(List<SternenfliegerLampen.Platz> liste) {
        // 24 arms; the angle comes from FahrgeschaeftGeometrie, and the arm length and the
        // outer-arm choice come from SternenfliegerFahrt.
        for (int g = 0; g < 24; g++) {
            double b = FahrgeschaeftGeometrie.grundwinkel(g, 24);
            float lang = (float) (SternenfliegerFahrt.arm(g) * JE_BLOCK);
            int n = SternenfliegerFahrt.aussen(g) ? ARM_LICHTER_AUSSEN : ARM_LICHTER_INNEN;
            for (int i = 0; i < n; i++) {
                // The first light sits 3 points outside the housing, at 19, and the last at 19 +
                // (lang - 16 - 4) = lang - 1; Math.max prevents division by zero for a one-light
                // run.
                float r = GEHAEUSE_HALB + 3F
                        + i * (lang - GEHAEUSE_HALB - ENG) / Math.max(1, n - 1);
                float[] xz = aussen(b, r);
                // All arm lights sit at y = -1.2, inside the housing band between -10 and 10.
                liste.add(new SternenfliegerLampen.Platz(SternenfliegerLichter.Gruppe.ARM, i, n, g, true, xz[0],
                        -1.2F, xz[1]));
            }
        }
    }
}
