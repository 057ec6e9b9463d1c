/*
 * Lays out the lamps of the children's carousel model as Platz records, each carrying a group, its
 * index and the group's size, a seat, side or corner number, a parent bone name and model
 * coordinates. plaetze() starts an empty list and hands it to each private builder in a fixed
 * order, and the order of those calls is the order of the result. Each builder appends to that
 * shared list, and the finished list is returned as an unmodifiable copy. ring and quadrat repeat
 * a row of offsets along twelve or four sides, and drehe turns local offsets into place. Many size
 * constants are derived from others, so changing one moves the lamps that depend on it.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Wo die Lampen am Kinderkarussell sitzen, in Modellkoordinaten
 * ({@link #JE_BLOCK} Einheiten je Block, y wächst nach unten, {@link #BODEN} ist der Boden).
 */
public final class KinderkarussellLampen {

    private KinderkarussellLampen() {}

    /** Der mitdrehende Modellteil, Eltern der meisten Lampen. */
    public static final String DREHTEIL = "drehteil";

    public static final float JE_BLOCK = 8;
    public static final float BODEN = 24;

    /** Zwölfeckiger Aufbau, achteckiger Mittelbau. */
    public static final int ECKEN = 12;
    public static final int MITTE_SEITEN = 8;

    /** tan(15°): Verhältnis halbe Seite zu Innenradius beim Zwölfeck. */
    private static final double TAN15 = Math.tan(Math.PI / ECKEN);

    public static final float PLATTFORM_SEITE = 11;
    /**
     * Inner radius (apothem) of a twelve-sided ring with side 11: 11 / (2 · 0.2679) ≈ 20.53 units.
     * STUFE_R and BLENDE_R are derived the same way.
     */
    public static final float PLATTFORM_R = (float) (PLATTFORM_SEITE / (2 * TAN15));
    public static final float PLATTFORM_OBEN = 20;
    public static final int PLATTFORM_TIEFE = 21;

    /**
     * 1.625 blocks at 8 units each gives a side of 13 units.
     */
    public static final float STUFE_SEITE = (float) (1.625 * JE_BLOCK);
    public static final float STUFE_R = (float) (STUFE_SEITE / (2 * TAN15));
    public static final float STUFE_OBEN = 22;
    public static final int STUFE_TIEFE = 4;

    public static final float BLENDE_SEITE = 13;
    public static final float BLENDE_R = (float) (BLENDE_SEITE / (2 * TAN15));
    public static final float BLENDE_OBEN = -7;
    public static final float BILD_UNTEN = 5;
    public static final float ZACKEN_UNTEN = 8;
    public static final int ZACKEN_JE_FELD = 3;

    /** Dach: geneigte Flächen von der Blende bis zur Spitze. */
    public static final float DACH_LAENGE = 27;
    public static final float DACH_NEIGUNG = (float) Math.toRadians(18);
    /**
     * Horizontal reach is 27 · cos 18° ≈ 25.68. The tip lies 27 · sin 18° ≈ 8.34 above the
     * valance, giving SPITZE ≈ -15.34, since smaller y is higher.
     */
    public static final float DACH_REICHWEITE = (float) (DACH_LAENGE * Math.cos(DACH_NEIGUNG));
    public static final float SPITZE = (float) (-7 - DACH_LAENGE * Math.sin(DACH_NEIGUNG));

    public static final int[] BAHN_BREITE = {14, 10, 7, 3};
    public static final int[] BAHN_LAENGE = {7, 7, 7, 6};

    /** Grat über der Ecke: reicht weiter als die Seitenmitte und ist entsprechend flacher. */
    public static final float GRAT_REICHWEITE = (float) (DACH_REICHWEITE / Math.cos(Math.PI / ECKEN));
    /**
     * The ridge over a corner runs out 25.68 / cos 15° ≈ 26.58 for the same drop of 8.34, giving
     * atan2(8.34, 26.58) ≈ 17.4°, slightly flatter than the 18° side faces.
     */
    public static final float GRAT_NEIGUNG = (float) Math.atan2(BLENDE_OBEN - SPITZE, GRAT_REICHWEITE);

    public static final int GRAT_LAENGE = 28;
    public static final int GRAT_LICHTER = 6;

    public static final float MITTE_R = 8;
    public static final float MITTE_OBEN = BLENDE_OBEN - 5;
    public static final int MITTE_HOEHE = 32;

    /** Lampenreihen je Kante des Mittelbaus. */
    public static final int SAEULEN_REIHEN = 12;

    /**
     * Each level is stacked above the one before by subtracting: KRONE_OBEN ≈ -17.34, TURM_OBEN ≈
     * -23.34, MAST_OBEN ≈ -36.34.
     */
    public static final float KRONE_OBEN = SPITZE - 2;
    public static final float TURM_OBEN = KRONE_OBEN - 6;
    public static final float MAST_OBEN = TURM_OBEN - 13;

    public static final float KASSE_X = -23.5f;
    public static final float KASSE_Z = -23.5f;

    public static final float PLATZ_R = 17;
    public static final float STANGE_VOR = 1;
    public static final float STANGE_OBEN = -10;
    public static final float ROTOR_HOEHE = -16;

    public record Platz(KinderkarussellLichter.Gruppe gruppe, int index, int anzahl, int platz, String eltern,
                        float x, float y, float z) {
        /** Name der Lampe im Modell. */
        public String name() {
            // The name is built from the group's ordinal, so reordering the constants of Gruppe
            // renames every lamp. In the list from plaetze(), each combination of group, platz and
            // index appears only once, which keeps the names distinct.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return KinderkarussellLichter.farbe(gruppe, index, platz);
        }
    }

    /** Knochenname der Gruppe eines Platzes, {@code platz} = Sitzindex. */
    public static String platz(int platz) {
        return "platz_" + platz;
    }

    /** Mittellinie einer Seite im Bogenmaß. */
    public static float seite(int k) {
        // k runs in steps of 30°, for example k = 3 gives π/2. ecke adds a further 15° to reach
        // the corner between side k and side k + 1.
        return (float) (2 * Math.PI * k / ECKEN);
    }

    /** Kante zwischen zwei Seiten. */
    public static float ecke(int k) {
        return seite(k) + (float) (Math.PI / ECKEN);
    }

    /** Pferdchen und Hubschrauber hängen an einer Stange. */
    public static boolean hatStange(int platz) {
        // Any int is accepted, because fahrzeug() wraps the seat number with floorMod.
        KinderkarussellGeometrie.Fahrzeug fahrzeug = KinderkarussellGeometrie.fahrzeug(platz);
        return fahrzeug == KinderkarussellGeometrie.Fahrzeug.PFERDCHEN
                || fahrzeug == KinderkarussellGeometrie.Fahrzeug.HUBSCHRAUBER;
    }

    /** Modellhöhe des Sitzes eines Platzes. */
    public static float platzY(int platz) {
        // Block heights are scaled by 8 and subtracted from BODEN because y grows downward. A pony
        // seat at 1.25 blocks gives 24 - 10 = 14.
        return BODEN - (float) (KinderkarussellGeometrie.sitzhoehe(platz) * JE_BLOCK);
    }

    /** Unterseite des Dachs an Radius {@code r}, geradlinig von der Spitze. */
    public static float dachUnten(float r) {
        // At r = 0 this is the tip, and y grows (moves lower) by tan 18° per unit of radius. At
        // PLATZ_R = 17 it gives ≈ -15.34 + 5.52 = -9.82.
        return SPITZE + r * (float) Math.tan(DACH_NEIGUNG);
    }

    /** Dreht einen Punkt erst um die X-, dann um die Y-Achse (Winkel im Bogenmaß). */
    public static float[] drehe(float x, float y, float z, double xGrad, double yGrad) {
        double y1 = y * Math.cos(xGrad) - z * Math.sin(xGrad);
        double z1 = y * Math.sin(xGrad) + z * Math.cos(xGrad);
        // With yGrad = -b, the point (0, 0, -r) ends up at (r · sin b, -r · cos b). This is the
        // same convention mittelbau writes out directly, so b = 0 points toward -z.
        double x2 = x * Math.cos(yGrad) + z1 * Math.sin(yGrad);
        double z2 = -x * Math.sin(yGrad) + z1 * Math.cos(yGrad);
        return new float[]{(float) x2, (float) y1, (float) z2};
    }

    /**
     * Alle Lampenplätze des Karussells.
     *
     * @return unveränderliche Liste
     */
    public static List<Platz> plaetze() {
        List<Platz> plan = new ArrayList<>();
        blende(plan);
        grate(plan);
        kroneUndTuermchen(plan);
        mittelbau(plan);
        stangen(plan);
        ring(plan, KinderkarussellLichter.Gruppe.PLATTFORM, DREHTEIL, PLATTFORM_R + 0.75f, PLATTFORM_OBEN + 1,
                new float[]{-PLATTFORM_SEITE * 3 / 8, -PLATTFORM_SEITE / 8,
                    PLATTFORM_SEITE / 8, PLATTFORM_SEITE * 3 / 8});
        // With null as parent, the step lamps are not children of DREHTEIL, unlike the platform
        // row above.
        ring(plan, KinderkarussellLichter.Gruppe.STUFE, null, STUFE_R + 0.75f, STUFE_OBEN + 1,
                new float[]{-4, 0, 4});
        kasse(plan);
        fahrzeuge(plan);
        // The builders' lamps total 484: 156 valance, 72 ridge, 32 crown and turret, 96 column, 8
        // pole, 48 platform, 36 step, 24 kiosk and 12 vehicle.
        return List.copyOf(plan);
    }

    /** Lampen entlang aller zwölf Seiten, in Abstand {@code innenR} von der Mitte. */
    private static void ring(List<Platz> plan, KinderkarussellLichter.Gruppe gruppe, String eltern,
                             float innenR, float y, float[] seitenY) {
        // Indices run continuously across all twelve sides, so side k owns indices k · length to k
        // · length + length - 1. platz stays 0.
        int anzahl = ECKEN * seitenY.length;
        int index = 0;
        for (int k = 0; k < ECKEN; k++) {
            for (float h : seitenY) {
                // Each offset h runs along the side, which sits at -z before the turn, and the
                // turn by -seite(k) carries it to side k.
                float[] p = drehe(h, y, -innenR, 0, -seite(k));
                plan.add(new Platz(gruppe, index++, anzahl, 0, eltern, p[0], p[1], p[2]));
            }
        }
    }

    private static void blende(List<Platz> plan) {
        // The row sits 1.75 units outside the valance's inner radius of ≈ 24.26, so f ≈ 26.01.
        float f = BLENDE_R + 1.75f;
        ring(plan, KinderkarussellLichter.Gruppe.BLENDE, DREHTEIL, f, -6, new float[]{-4.5f, -1.5f, 1.5f, 4.5f});
        ring(plan, KinderkarussellLichter.Gruppe.BEHANG, DREHTEIL, f, 4, new float[]{-4.5f, -1.5f, 1.5f, 4.5f});
        ring(plan, KinderkarussellLichter.Gruppe.MOTIV, DREHTEIL, f, -1, new float[]{-5.5f, 5.5f});

        // Je Feld eine Lampe mittig in jeder Zacke.
        float zunge = BLENDE_SEITE / ZACKEN_JE_FELD;
        float[] spitzen = new float[ZACKEN_JE_FELD];
        // With a side of 13 and 3 teeth, each tooth is ≈ 4.33 wide, so the lamps sit at ≈ -4.33, 0
        // and 4.33.
        for (int j = 0; j < ZACKEN_JE_FELD; j++) spitzen[j] = -BLENDE_SEITE / 2 + zunge * (j + 0.5f);
        ring(plan, KinderkarussellLichter.Gruppe.ZACKEN, DREHTEIL, f, 7.25f, spitzen);
    }

    /** Lampen entlang der Dachgrate über den Ecken. */
    private static void grate(List<Platz> plan) {
        for (int k = 0; k < ECKEN; k++) {
            for (int j = 0; j < GRAT_LICHTER; j++) {
                // t = 5, 9, …, 25 is the distance from the tip along the ridge. Tilting by
                // GRAT_NEIGUNG lowers each lamp as t grows, and -2.25 keeps it just above the
                // ridge line. platz holds the corner k.
                float t = 5 + 4 * j;
                float[] p = drehe(0, -2.25f, -t, GRAT_NEIGUNG, -ecke(k));
                plan.add(new Platz(KinderkarussellLichter.Gruppe.GRAT, j, GRAT_LICHTER, k, DREHTEIL,
                        p[0], SPITZE + p[1], p[2]));
            }
        }
    }

    /** Lampen entlang der vier Seiten eines Quadrats um ({@code mx}, {@code mz}). */
    private static void quadrat(List<Platz> plan, KinderkarussellLichter.Gruppe gruppe, String eltern,
                                int platz, float mx, float mz, float innenR, float y, float[] seitenZ) {
        int anzahl = 4 * seitenZ.length;
        int index = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (float h : seitenZ) {
                float x;
                float z;
                switch (seite) {
                    // The four sides are walked around the square in turn, with the offset
                    // reversed on sides 2 and 3. Consecutive indices therefore keep circling in
                    // one direction, for example (h, -innenR) and then (innenR, h).
                    case 0 -> { x = h; z = -innenR; }
                    case 1 -> { x = innenR; z = h; }
                    case 2 -> { x = -h; z = innenR; }
                    default -> { x = -innenR; z = -h; }
                }
                plan.add(new Platz(gruppe, index++, anzahl, platz, eltern, mx + x, y, mz + z));
            }
        }
    }

    private static void kroneUndTuermchen(List<Platz> plan) {
        float[] vier = {-3, -1, 1, 3};
        quadrat(plan, KinderkarussellLichter.Gruppe.KRONE, DREHTEIL, 0, 0, 0, 4.75f, SPITZE - 0.5f, vier);
        quadrat(plan, KinderkarussellLichter.Gruppe.TUERMCHEN, DREHTEIL, 0, 0, 0, 5.25f, TURM_OBEN - 2, vier);
    }

    /** Lampenreihen an den Kanten des achteckigen Mittelbaus. */
    private static void mittelbau(List<Platz> plan) {
        // 8 / cos 22.5° ≈ 8.66 is the distance to an octagon corner, plus 0.6 ≈ 9.26. The angles
        // (kante + 0.5) · 45° place the rows on the edges.
        float f = (float) (MITTE_R / Math.cos(Math.PI / MITTE_SEITEN)) + 0.6f;
        for (int kante = 0; kante < MITTE_SEITEN; kante++) {
            double w = 2 * Math.PI * (kante + 0.5) / MITTE_SEITEN;
            for (int reihe = 0; reihe < SAEULEN_REIHEN; reihe++) {
                // Twelve rows climb from y = 17 up to y = -10.5 in steps of 2.5, staying below
                // MITTE_OBEN = -12.
                float y = 17 - 2.5f * reihe;
                plan.add(new Platz(KinderkarussellLichter.Gruppe.SAEULE, reihe, SAEULEN_REIHEN, kante,
                        DREHTEIL, f * (float) Math.sin(w), y, -f * (float) Math.cos(w)));
            }
        }
    }

    /** Eine Lampe je Platz unter dem Dach; bei Fahrzeugen mit Stange um {@link #STANGE_VOR} versetzt. */
    private static void stangen(List<Platz> plan) {
        for (int i = 0; i < KinderkarussellGeometrie.PLAETZE; i++) {
            float b = (float) FahrgeschaeftGeometrie.grundwinkel(i, KinderkarussellGeometrie.PLAETZE);
            float vor = hatStange(i) ? STANGE_VOR : 0;
            // vor is applied on x before the turn, so the lamp shifts sideways along the circle,
            // not outward. It then hangs 0.9 below the roof underside at radius 17, y ≈ -8.92.
            float[] p = drehe(vor, 0, -PLATZ_R, 0, -b);
            plan.add(new Platz(KinderkarussellLichter.Gruppe.STANGE, 0, 1, i, DREHTEIL,
                    p[0], dachUnten(PLATZ_R) + 0.9f, p[2]));
        }
    }

    /** Lampen am Kassenhäuschen: ein Quadrat rundum und ein Kreis an der Front. */
    private static void kasse(List<Platz> plan) {
        quadrat(plan, KinderkarussellLichter.Gruppe.KASSE, null, 0, KASSE_X, KASSE_Z, 4, 5.25f,
                new float[]{-3, -1, 1, 3});
        // The front circle uses platz 1 so its names differ from the square's, which uses platz 0
        // with the same group. k = 0 is the top, at y = 3 - 3.6 = -0.6.
        int zahl = 8;
        for (int k = 0; k < zahl; k++) {
            double w = 2 * Math.PI * k / zahl;
            plan.add(new Platz(KinderkarussellLichter.Gruppe.KASSE, k, zahl, 1, null,
                    KASSE_X + 3.6f * (float) Math.sin(w), 3 - 3.6f * (float) Math.cos(w), KASSE_Z - 1.25f));
        }
    }

    /** Lichter an den Fahrzeugen; Pferdchen haben keine. */
    private static void fahrzeuge(List<Platz> plan) {
        for (int i = 0; i < KinderkarussellGeometrie.PLAETZE; i++) {
            // Vehicle lamps hang from the seat's own bone rather than DREHTEIL, and their
            // coordinates are small offsets around that seat.
            String eltern = platz(i);
            switch (KinderkarussellGeometrie.fahrzeug(i)) {
                case FEUERWEHRAUTO -> {
                    // The two blue lights and the two headlights are mirrored in z at ±1.25 and
                    // ±2.
                    plan.add(new Platz(KinderkarussellLichter.Gruppe.BLAULICHT, 0, 2, i, eltern, 4, -6.75f, -1.25f));
                    plan.add(new Platz(KinderkarussellLichter.Gruppe.BLAULICHT, 1, 2, i, eltern, 4, -6.75f, 1.25f));
                    plan.add(new Platz(KinderkarussellLichter.Gruppe.SCHEINWERFER, 0, 2, i, eltern, 6.75f, 0.5f, -2));
                    plan.add(new Platz(KinderkarussellLichter.Gruppe.SCHEINWERFER, 1, 2, i, eltern, 6.75f, 0.5f, 2));
                }
                case HUBSCHRAUBER -> {
                    plan.add(new Platz(KinderkarussellLichter.Gruppe.BLAULICHT, 0, 1, i, eltern, -5.75f, -5.75f, 0));
                    plan.add(new Platz(KinderkarussellLichter.Gruppe.SCHEINWERFER, 0, 2, i, eltern, 0.5f, -1, -3.25f));
                    plan.add(new Platz(KinderkarussellLichter.Gruppe.SCHEINWERFER, 1, 2, i, eltern, 0.5f, -1, 3.25f));
                }
                case SCHWAN -> {
                    plan.add(new Platz(KinderkarussellLichter.Gruppe.SCHEINWERFER, 0, 1, i, eltern, 4.5f, -9.25f, 0));
                }
                // PFERDCHEN reaches this branch and adds nothing.
                default -> { }
            }
        }
    }
}
