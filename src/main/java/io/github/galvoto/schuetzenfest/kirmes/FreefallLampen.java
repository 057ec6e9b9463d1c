/*
 * Computes the position and grouping of every lamp on the freefall tower. Each lamp is a Platz
 * record holding its FreefallLichter group, its index and count within that group, a sub-slot, a
 * ring flag and x, y, z. plaetze() rebuilds the whole list on each call, adding groups in a fixed
 * order through the helpers quadrat, kreis, gelaender and schild, and returns an unmodifiable
 * copy. Lamps placed per tower side go through xz(), which delegates to FreefallFahrt.aufSeite so
 * all four sides share one rotation, and circles start on the same -z side. The y axis grows
 * downward: each constant named oben is more negative than its unten partner, and the antenna sits
 * at -400.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Der Lichterplan des Freefall-Turms: wo jede Lampe sitzt und zu welcher
 * Lichtergruppe sie gehört.
 */
public final class FreefallLampen {

    /** Abstand zwischen benachbarten Lampen. */
    static final float SCHRITT = 4.0F;

    /** Enger Lampenabstand an Streben, Kreisen und Schild. */
    static final float ENG = 3.0F;

    public static final String RING = "ring";

    /** Höhe des Bodens. */
    public static final float BODEN = 24.0F;
    public static final float PLATTFORM_HALB = 28.0F;
    /**
     * Derived from BODEN: 24 - 3 = 21, and the railing top below is 21 - 8 = 13, a smaller value
     * and so higher up.
     */
    public static final float PLATTFORM_OBEN = BODEN - 3.0F;
    public static final float GELAENDER_AUSSEN = PLATTFORM_HALB;
    public static final float GELAENDER_OBEN = PLATTFORM_OBEN - 8.0F;
    /** Halbe Breite des Durchgangs. */
    public static final float DURCHGANG_HALB = 10.0F;

    public static final float MAST_HALB = 6.0F;

    /**
     * The head band runs from -352 up to -372; the head roof is at -376 with half-width 11, and
     * the light head top is at -384 with half-width 5.
     */
    public static final float KOPF_UNTEN = -352.0F;
    public static final float KOPF_OBEN = -372.0F;
    public static final float KOPF_HALB = 10.0F;
    public static final float KOPFDACH_OBEN = KOPF_OBEN - 4.0F;
    public static final float KOPFDACH_HALB = KOPF_HALB + 1.0F;
    public static final float LEUCHTKOPF_OBEN = KOPFDACH_OBEN - 8.0F;
    public static final float LEUCHTKOPF_HALB = KOPFDACH_HALB - 6.0F;
    public static final float ANTENNE_OBEN = -400.0F;

    /**
     * Die Dachstufen der Gondel, innen nach außen: je Stufe Halbmesser, obere und
     * untere Höhe.
     */
    public static final float[][] DACH = {
            {KOPF_HALB + 13.0F, -20.0F, -17.0F}, {KOPF_HALB + 9.0F, -23.0F, -20.0F},
            {KOPF_HALB + 5.0F, -26.0F, -23.0F}, {KOPF_HALB + 1.0F, -29.0F, -26.0F},
            {KOPF_HALB - 2.0F, -32.0F, -29.0F}};

    public static final float FUSSRING_HALB = KOPF_HALB + 8.0F;

    /**
     * The foot ring spans y 2 to 4, the oben side being the smaller value.
     */
    public static final float FUSSRING_OBEN = BODEN - 22.0F;
    public static final float FUSSRING_UNTEN = BODEN - 20.0F;

    /** Strahlen und Lampen je Strahl unter dem Dach. */
    public static final int UNTERDACH_STRAHLEN = 16;

    public static final int UNTERDACH_LICHTER = 4;

    public static final float SCHILD_HALB = KOPF_HALB + 24.0F;
    public static final float SCHILD_OBEN = -32.0F;
    public static final float SCHILD_UNTEN = -14.0F;
    public static final float SCHILD_VORN = -35.0F;
    public static final float SCHILD_HINTEN = -33.0F;
    public static final float SCHILDKRONE_HALB = 15.0F;
    public static final float SCHILDKRONE_OBEN = -40.0F;
    public static final float PFOSTEN_AUSSEN = 36.0F;
    public static final String SCHRIFTZUG = "FREEFALL";

    /**
     * Dots in a letter sit 2 apart and letters advance by 8, so a 3-column letter is 4 wide and
     * leaves a gap of 4, equal to SCHRITT.
     */
    static final float PUNKT = 2.0F;
    static final float BUCHSTABE = 8.0F;

    /**
     * 365 / 4 = 91.25, floored to 91, plus one gives 92 rows per side, from y 17 down to 17 - 4 *
     * 91 = -347.
     */
    public static final int TURM_REIHEN = (int) Math.floor(365.0 / SCHRITT) + 1;

    /**
     * 357 / 16 = 22.3125 gives 23 strut levels, from y 13 down to 13 - 16 * 22 = -339.
     */
    public static final int STREBEN = (int) Math.floor(357.0 / 16.0) + 1;

    /* Leuchtbuchstaben, 5 Zeilen zu 3 Spalten; # ist eine Lampe. */
    private static final String[] F = {"###", "#..", "##.", "#..", "#.."};
    private static final String[] R = {"##.", "#.#", "##.", "#.#", "#.#"};
    private static final String[] E = {"###", "#..", "##.", "#..", "###"};
    private static final String[] A = {".#.", "#.#", "###", "#.#", "#.#"};
    private static final String[] L = {"#..", "#..", "#..", "#..", "###"};

    /**
     * Eine Lampe: ihre Gruppe, ihre Nummer darin und wo sie sitzt.
     */
    public record Platz(FreefallLichter.Gruppe gruppe, int index, int anzahl, int platz, boolean amRing,
                        float x, float y, float z) {

        /** Der eindeutige Name der Lampe. */
        public String name() {
            // Distinct for each lamp from plaetze(): within every group the pairs of platz and
            // index never repeat, and the underscores keep the three numbers apart.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        /** Die aktuelle Farbe der Lampe. */
        public RiesenradLichter.Farbe farbe() {
            // The colour is not stored; it is asked from FreefallLichter on each call, keyed by
            // group, index and platz.
            return FreefallLichter.farbe(gruppe, index, platz);
        }
    }

    private FreefallLampen() {
    }

    /** Alle Lampen des Turms. */
    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();

        /* Lampen rund um die Plattform. */
        quadrat(liste, FreefallLichter.Gruppe.PLATTFORM, PLATTFORM_HALB, PLATTFORM_HALB + 1.0F, BODEN - 1.5F, false);

        gelaender(liste);

        /* Je Turmseite eine Lampenreihe an der Ecke und die Streben. */
        float ecke = DURCHGANG_HALB - 3.4F;
        for (int seite = 0; seite < 4; seite++) {
            for (int reihe = 0; reihe < TURM_REIHEN; reihe++) {
                float[] xz = xz(seite, ecke, ecke);
                // ecke = 10 - 3.4 = 6.6, so xz(seite, 6.6, 6.6) lands on a corner, e.g. (6.6,
                // -6.6) for side 0 and (6.6, 6.6) for side 1; index is the row and platz the side.
                liste.add(new Platz(FreefallLichter.Gruppe.TURM, reihe, TURM_REIHEN, seite, false, xz[0],
                        BODEN - 7.0F - 4.0F * reihe, xz[1]));
            }
            for (int strebe = 0; strebe < STREBEN; strebe++) {
                for (int j = 0; j < 3; j++) {
                    // Three lamps per strut level, at -3, 0 and +3 along the side; seite * 3 + j
                    // numbers the 12 positions around the tower 0 to 11.
                    float[] xz = xz(seite, (j - 1) * ENG, ecke);
                    liste.add(new Platz(FreefallLichter.Gruppe.STREBE, strebe, STREBEN, seite * 3 + j, false, xz[0],
                            BODEN - 11.0F - 16.0F * strebe, xz[1]));
                }
            }
        }

        for (int reihe = 0; reihe < 3; reihe++) {
            // Three crown circles of radius 10.7, at y -355, -362 and -369; kreis turns 2π * 10.7
            // / 3 ≈ 22.4 into 22 lamps each.
            kreis(liste, FreefallLichter.Gruppe.KRONE, reihe, KOPF_HALB + 0.7F, -355.0F - 7.0F * reihe, false);
        }

        /* Eine Kronenreihe unter dem Kopfdach. */
        kreis(liste, FreefallLichter.Gruppe.KRONE, 3, KOPFDACH_HALB + 0.7F, KOPF_OBEN - 2.0F, false);

        /* Ring um den Leuchtkopf. */
        kreis(liste, FreefallLichter.Gruppe.LEUCHTKOPF, 0, LEUCHTKOPF_HALB + 0.7F, LEUCHTKOPF_OBEN + 4.0F, false);
        /* Fünf Lampen oben auf dem Leuchtkopf. */
        float[][] oben = {{0.0F, 0.0F}, {2.5F, 0.0F}, {-2.5F, 0.0F}, {0.0F, 2.5F}, {0.0F, -2.5F}};
        for (int i = 0; i < oben.length; i++) {
            // The ring above is platz 0 of LEUCHTKOPF and these five top lamps are platz 1, so
            // their names stay distinct.
            liste.add(new Platz(FreefallLichter.Gruppe.LEUCHTKOPF, i, oben.length, 1, false, oben[i][0], LEUCHTKOPF_OBEN - 0.6F,
                    oben[i][1]));
        }
        /* Drei Lampen an der Antenne. */
        for (int i = 0; i < 3; i++) {
            // Antenna lamps sit at y -399, -394 and -389.
            liste.add(new Platz(FreefallLichter.Gruppe.SPITZE, i, 3, 0, false, 0.0F,
                    ANTENNE_OBEN + 1.0F + 5.0F * i, 0.0F));
        }

        /* Lampen rund um die Gondel, je Seite eine eigene Gruppe. */
        quadrat(liste, FreefallLichter.Gruppe.RING, KOPF_HALB + 2.0F, KOPF_HALB + 4.0F, -9.0F, true);

        /* Je Dachstufe ein Lampenkreis. */
        for (int stufe = 0; stufe < DACH.length; stufe++) {
            // Each circle lies 0.7 outside its step, at the middle of the step's band; step 0
            // gives radius 23.7 at -18.5, and platz is the step number.
            kreis(liste, FreefallLichter.Gruppe.DACH, stufe, DACH[stufe][0] + 0.7F,
                    (DACH[stufe][1] + DACH[stufe][2]) / 2.0F, true);
        }

        /* Strahlenförmig unter dem Dach. */
        for (int strahl = 0; strahl < UNTERDACH_STRAHLEN; strahl++) {
            // The half step turns the 16 rays by π / 16, i.e. 11.25 degrees, away from the axes,
            // so no ray points straight along x or z.
            double w = 2.0 * Math.PI * (strahl + 0.5) / UNTERDACH_STRAHLEN;
            for (int i = 0; i < UNTERDACH_LICHTER; i++) {
                // Lamps at radius 11, 14.5, 18 and 21.5, all at y -17 + 0.6 = -16.4 under the
                // innermost roof step.
                float r = 11.0F + i * 3.5F;
                liste.add(new Platz(FreefallLichter.Gruppe.UNTERDACH, i, UNTERDACH_LICHTER, strahl, true, (float) (r * Math.sin(w)),
                        DACH[0][2] + 0.6F, (float) (-r * Math.cos(w))));
            }
        }

        /* Fußring aus vierzig Lampen, in vier Viertel geteilt. */
        int fuss = 40;
        for (int i = 0; i < fuss; i++) {
            double w = 2.0 * Math.PI * i / fuss;
            float r = KOPF_HALB + 8.7F;
            // platz = round(4 * i / 40) mod 4 sorts the 40 lamps into quarters centred on the
            // axes. i = 5 gives 0.5, which rounds up to 1, so i 5 to 14 give 1; i 35 gives 3.5,
            // which rounds to 4 and wraps to 0, so i 35 to 39 and 0 to 4 give 0.
            liste.add(new Platz(FreefallLichter.Gruppe.FUSSRING, i, fuss,
                    Math.floorMod(Math.round(SCHRITT * i / fuss), 4), true, (float) (r * Math.sin(w)), FUSSRING_OBEN + 1.0F,
                    (float) (-r * Math.cos(w))));
        }

        schild(liste);

        // Each call builds new records, and the returned list cannot be modified.
        return List.copyOf(liste);
    }

    /**
     * Acht Lampen je Seite am Geländer, mit einer Lücke in der Mitte.
     */
    private static void gelaender(List<Platz> liste) {
        // The gap between -14 and 14 spans 28 units, wider than the passage of half-width 10.
        float[] entlang = {-26.0F, -22.0F, -18.0F, -14.0F, 14.0F, 18.0F, 22.0F, 26.0F};
        // index runs 0 to 31 across all four sides under platz 0 rather than restarting per side.
        int anzahl = 4 * entlang.length;
        int index = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (float a : entlang) {
                // 27.5 out from the centre, at y 13 - 0.6 = 12.4.
                float[] xz = xz(seite, a, GELAENDER_AUSSEN - 0.5F);
                liste.add(new Platz(FreefallLichter.Gruppe.GELAENDER, index++, anzahl, 0, false, xz[0],
                        GELAENDER_OBEN - 0.6F, xz[1]));
            }
        }
    }

    /**
     * Der Schriftzug {@link #SCHRIFTZUG} aus Lampen, dazu Rahmen und Krone des Schilds.
     */
    private static void schild(List<Platz> liste) {
        // All sign lamps sit at z -35.6, 0.6 beyond SCHILD_VORN.
        float z = SCHILD_VORN - 0.6F;
        for (int b = 0; b < SCHRIFTZUG.length(); b++) {
            // zeichen throws for any character without a pattern, so SCHRIFTZUG can only use F, R,
            // E, A and L or plaetze() fails.
            String[] zeichen = zeichen(SCHRIFTZUG.charAt(b));
            // Centres the text: 8 letters * 8 - 4 = 60 wide, so letter b starts at -30 + 8b and
            // the last letter's right column lands at 26 + 4 = 30.
            float links = -(SCHRIFTZUG.length() * BUCHSTABE - SCHRITT) / 2.0F + b * BUCHSTABE;
            // index counts only the lit dots of this letter and restarts per letter; platz b keeps
            // the names apart.
            int index = 0;
            for (int zeile = 0; zeile < zeichen.length; zeile++) {
                for (int spalte = 0; spalte < zeichen[zeile].length(); spalte++) {
                    if (zeichen[zeile].charAt(spalte) != '#') {
                        continue;
                    }
                    // Rows go 2 apart, from y -27 to -19.
                    liste.add(new Platz(FreefallLichter.Gruppe.SCHILD, index++, SCHRIFTZUG.length(), b, false,
                            links + spalte * PUNKT, -27.0F + zeile * PUNKT, z));
                }
            }
        }
        /* Rahmen um das Schild. */
        List<float[]> rand = new ArrayList<>();
        float aussen = SCHILD_HALB - 1.0F;
        float hoch = SCHILD_OBEN + 1.0F;
        float tief = SCHILD_UNTEN - 1.0F;
        // The frame lies 33 out, from y -31 to -15: round(66 / 3) = 22 lamps per horizontal edge
        // and round(16 / 3) = 5 per vertical edge, 54 in all.
        int quer = Math.round(2.0F * aussen / ENG);
        int seitlich = Math.round((tief - hoch) / ENG);
        // The four edges follow one another around the frame, each leaving out its end point,
        // which starts the next edge, so corners are not doubled and index walks the frame as one
        // loop.
        for (int i = 0; i < quer; i++) {
            rand.add(new float[]{-aussen + i * 2 * aussen / quer, hoch});
        }
        for (int i = 0; i < seitlich; i++) {
            rand.add(new float[]{aussen, hoch + i * (tief - hoch) / seitlich});
        }
        for (int i = 0; i < quer; i++) {
            rand.add(new float[]{aussen - i * 2 * aussen / quer, tief});
        }
        for (int i = 0; i < seitlich; i++) {
            rand.add(new float[]{-aussen, tief - i * (tief - hoch) / seitlich});
        }
        for (int i = 0; i < rand.size(); i++) {
            liste.add(new Platz(FreefallLichter.Gruppe.SCHILDRAND, i, rand.size(), 0, false, rand.get(i)[0], rand.get(i)[1], z));
        }

        /* Krone über dem Schild. */
        List<float[]> krone = new ArrayList<>();
        // Crown base at -34, shoulders at -37, top row at -40.
        float halbK = SCHILDKRONE_HALB;
        float kronenBasis = SCHILD_OBEN - 2.0F;
        float kronenSpitze = SCHILDKRONE_OBEN + 3.0F;
        krone.add(new float[]{-halbK, kronenBasis});
        krone.add(new float[]{-halbK, kronenSpitze});
        // x steps by 3 from -15; the 0.01 allowance keeps 15 in despite float rounding, giving 11
        // top lamps and 15 crown lamps in all.
        for (float x = -halbK; x <= halbK + 0.01F; x += SCHRITT - 1.0F) {
            krone.add(new float[]{x, SCHILDKRONE_OBEN});
        }
        krone.add(new float[]{halbK, kronenSpitze});
        krone.add(new float[]{halbK, kronenBasis});
        for (int i = 0; i < krone.size(); i++) {
            // platz 1 separates the crown from the frame, since both use SCHILDRAND.
            liste.add(new Platz(FreefallLichter.Gruppe.SCHILDRAND, i, krone.size(), 1, false, krone.get(i)[0],
                    krone.get(i)[1], z));
        }
    }

    /** Die Leuchtbuchstaben, aus {@link #F}, {@link #R}, {@link #E}, {@link #A}, {@link #L}. */
    static String[] zeichen(char c) {
        return switch (c) {
            case 'F' -> F;
            case 'R' -> R;
            case 'E' -> E;
            case 'A' -> A;
            case 'L' -> L;
            default -> throw new IllegalArgumentException("Kein Leuchtbuchstabe für " + c);
        };
    }

    private static void kreis(List<Platz> liste, FreefallLichter.Gruppe gruppe, int platz, float radius, float y,
                              boolean amRing) {
        // The lamp count follows the circumference at spacing ENG, rounded: radius 5.7 gives 2π *
        // 5.7 / 3 ≈ 11.9, so 12 lamps.
        int anzahl = Math.round((float) (2.0 * Math.PI * radius / ENG));
        for (int i = 0; i < anzahl; i++) {
            double w = 2.0 * Math.PI * i / anzahl;
            // Angle 0 puts the first lamp at x 0, z -radius, the same side as side 0 of aufSeite.
            liste.add(new Platz(gruppe, i, anzahl, platz, amRing, (float) (radius * Math.sin(w)), y,
                    (float) (-radius * Math.cos(w))));
        }
    }

    /** Lampen auf den vier Kanten eines Quadrats, im Abstand {@link #SCHRITT}. */
    private static void quadrat(List<Platz> liste, FreefallLichter.Gruppe gruppe, float innen, float aussen, float y,
                                boolean amRing) {
        // Lamps per edge come from the inner half-width: 2 * 28 / 4 = 14 for the platform, 56 in
        // all; each edge starts at -innen and stops one step short of +innen.
        int jeSeite = Math.round(2.0F * innen / SCHRITT);
        int anzahl = 4 * jeSeite;
        int index = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (int k = 0; k < jeSeite; k++) {
                float[] xz = xz(seite, -innen + k * SCHRITT, aussen);
                // Only RING records its side as platz, giving four sets of round(24 / 4) = 6
                // lamps; other groups get platz 0 and one index running over all sides.
                liste.add(new Platz(gruppe, index, anzahl, gruppe == FreefallLichter.Gruppe.RING
                        ? seite : 0, amRing, xz[0], y, xz[1]));
                index++;
            }
        }
    }

    private static float[] xz(int seite, float entlang, float aussen) {
        // Side 0 maps to -z, 1 to +x, 2 to +z and 3 to -x, with entlang running along the side.
        double[] p = FreefallFahrt.aufSeite(seite, entlang, aussen);
        return new float[]{(float) p[0], (float) p[1]};
    }
}
