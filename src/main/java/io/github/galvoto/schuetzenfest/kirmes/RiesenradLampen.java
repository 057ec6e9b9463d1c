package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Lampen des Riesenrads und die Lichtspiele am Bahnhof.
 */
public final class RiesenradLampen {

    private RiesenradLampen() { }   // reine Formeln und Listen

    // ====== Grundmass ======

    /** Umrechnung der Größenmaße in Lampenkoordinaten. */
    public static final float JE_BLOCK = 8f;

    /** y des Bodens. */
    public static final float BODEN = 24f;

    /** Winkel der Beine gegen die Senkrechte. */
    public static final float BEIN_WINKEL = 0.45f;

    public static final float BEIN_SEITE = 14f;

    // ====== Rad ======

    public static final float RAD_SEITE = 8f;

    public static final float KRANZ_TIEFE = 6f;

    /** Verhältnis des Zwischenrings zum Reif-Radius. */
    public static final float ZWISCHENRING = 0.55f;

    public static final float STERN_X = 10f;

    /** Radius der Stern-Nabe. */
    public static final float STERN_R = 20f;

    /** Zackenzahl der Stern-Nabe. */
    public static final int STERN_ZACKEN = 8;

    public static final int STERN_UMRISS = 32;

    /** x der Nabenlampen und der Stern-Nabe. */
    public static final float VOR_STERN_X = 11.25f;

    /** Abstand der innersten Speichenlampe von der Achse. */
    public static final float SPEICHE_AB = 23f;

    public static final float LAGER_INNEN = 12.5f;

    public static final float LAGER_BREITE = 5f;

    public static final float LAGER_HALB = 3f;

    // ====== Beine ======

    public static final float MAST_HOEHE = 14f;

    public static final float RIEGEL_HOEHE = 0.35f;

    // ====== Turmgerüst ======

    /** Seitlicher Abstand der Beinlampen. */
    public static final float HOLM = 2f;

    public static final float FELD = 6f;

    public static final float DACH_OBEN = -3.5f;

    // ====== Bahnhof ======

    public static final float FASSADE_X = 20f;

    public static final float FASSADE_DICKE = 1f;

    public static final float BAHNSTEIG = 3f;

    public static final float KACHEL = 12f;

    /** Breite der Türme. */
    public static final float TURM_BREITE = 6f;

    /** x der Fassadenwelle und der äußeren Turmlampen. */
    public static final float TURM_X = 19.5f;

    /** Höchster Punkt der Fassadenwelle in der Mitte. */
    public static final int FASSADE_MAX = 34;

    /** Halbe Giebelbreite. */
    public static final float GIEBEL_HALB = 18f;

    /** Mittlere Höhe der Welle. */
    public static final float WELLE_MITTE = 22f;

    /** Wellenhub. */
    public static final float WELLE_HUB = 3f;

    /** Wellenlänge. */
    public static final float WELLE_LAENGE = 16f;

    /** Bogenabstand. */
    public static final float BOGEN_ABSTAND = 16f;

    /** Bogenradius. */
    public static final float BOGEN_R = 6f;

    /** Abstand des Bogenfußes vom Boden. */
    public static final float BOGEN_FUSS = 10f;

    /** Lampen je Bogen. */
    public static final int BOGEN_LICHTER = 7;

    /** Radius der Fassadensonne. */
    public static final float SONNE_R = 12f;

    /** Zackenzahl der Fassadensonne. */
    public static final int SONNE_ZACKEN = 8;

    /** Lampen je Sonne: 2x8 Zacken, 8 innere und die Mitte. */
    public static final int SONNE_LICHTER = SONNE_ZACKEN * 2 + 8 + 1;

    /** Radius der Turmsterne. */
    public static final float TURMSTERN_R = 6f;

    /** Zackenzahl der Turmsterne. */
    public static final int TURMSTERN_ZACKEN = 5;

    /** Lampen je Turmstern. */
    public static final int TURMSTERN_LICHTER = TURMSTERN_ZACKEN * 2 + 1;

    /** Halbe Portalbreite. */
    public static final float PORTAL_HALB = 17f;

    /** Unterkante des Portalbogens am Rand. */
    public static final float PORTAL_UNTEN = 17f;

    public static final float PORTAL_OBEN = 25f;

    /** Bogenhub. */
    public static final float PORTAL_HUB = 4f;

    /** Lampen je Portal. */
    public static final int PORTAL_LICHTER = 8;

    /** Erste Kante des Kassenhäuschens. */
    public static final float KASSE_X_VON = 4f;

    /** Breite des Kassenhäuschens. */
    public static final float KASSE_BREITE = 14f;

    /** Abstand des Kassenhäuschens vom Bahnhofsende. */
    public static final float KASSE_ABSTAND = 3f;

    /** Tiefe des Kassenhäuschens. */
    public static final float KASSE_TIEFE = 12f;

    public static final float KASSE_HOEHE = 20f;

    /** Abstand benachbarter Lichtpunkte innerhalb einer Kette. */
    static final float SCHRITT = 4f;

    // ====== Geometrie ======

    /** y der Achse. */
    public static float achseY(RiesenradGroesse g) {
        // Up is negative y: achshoehe 5 gives 24-40 = -16.
        return BODEN - (float) (g.achshoehe() * JE_BLOCK);
    }

    /** Radius des Rades. */
    public static float radius(RiesenradGroesse g) {
        return (float) (g.radius() * JE_BLOCK);
    }

    /** Länge eines Beins bis zum Boden. */
    public static float beinLaenge(RiesenradGroesse g) {
        // A leg slants by BEIN_WINKEL, so its length is height/cos, rounded up, plus 1. Example:
        // achshoehe 5 gives 40/0.9004 ≈ 44.4, then 45, then 46.
        return (float) Math.ceil((g.achshoehe() * JE_BLOCK) / Math.cos(BEIN_WINKEL)) + 1f;
    }

    /** Standbreite der Beine je Seite. */
    public static float beinFuss(RiesenradGroesse g) {
        // Example: achshoehe 5 gives 40*tan(0.45) ≈ 19.3.
        return (float) (g.achshoehe() * JE_BLOCK * Math.tan(BEIN_WINKEL));
    }

    /** Winkel der k-ten Speiche, um eine halbe Teilung versetzt. */
    public static float speichenWinkel(RiesenradGroesse g, int k) {
        // Spoke k lies half a pitch past 2πk/n. With 8 gondolas, k=0 sits at π/8.
        return (float) ((k + 0.5) * 2 * Math.PI / g.gondeln());
    }

    /** Stufe des Bahnhofs; wächst über RIESIG nicht hinaus. */
    public static int bahnhofStufe(RiesenradGroesse g) {
        // This relies on the enum order; sizes after RIESIG reuse its station.
        return Math.min(g.ordinal(), RiesenradGroesse.RIESIG.ordinal());
    }

    /** Halbe Breite des Bahnhofs. */
    public static float bahnhofHalb(RiesenradGroesse g) {
        // Example: stufe 2 gives 72.
        return 48f + 12f * bahnhofStufe(g);
    }

    /** Halbe Breite der Fassade zwischen den Türmen. */
    public static float fassadeHalb(RiesenradGroesse g) {
        return bahnhofHalb(g) - TURM_BREITE;
    }

    /** Höhe der Türme. */
    public static float turmHoehe(RiesenradGroesse g) {
        return 32f + 8f * bahnhofStufe(g);
    }

    /** z der Turmmitte am Ende {@code ende} (-1 oder 1). */
    public static float turmZ(RiesenradGroesse g, int ende) {
        // The result scales with ende, so only -1 and 1 give tower positions.
        return ende * (bahnhofHalb(g) - TURM_BREITE / 2f);
    }

    /** y des Sterns über einem Turm. */
    public static float turmSternY(RiesenradGroesse g) {
        // The star sits 4 above the tower top, plus its radius and 1. Example: stufe 0 gives
        // 24-32-4-6-1 = -19.
        return BODEN - turmHoehe(g) - 4f - TURMSTERN_R - 1f;
    }

    /** Höhe der Fassadenwelle über dem Boden. */
    public static int fassadeHoehe(float z) {
        double abstand = Math.abs(z);
        // Inside the gable a parabola drops from 34 at z=0 to 25 at |z|=18. Beyond it the cosine
        // wave starts at its crest 22+3=25, so the two parts meet without a step. Example: z=9
        // gives 34-9*0.25=31.75, which rounds to 32.
        double hoehe = abstand <= GIEBEL_HALB
                ? FASSADE_MAX - 9.0 * (abstand / GIEBEL_HALB) * (abstand / GIEBEL_HALB)
                : WELLE_MITTE + WELLE_HUB * Math.cos(2 * Math.PI * (abstand - GIEBEL_HALB) / WELLE_LAENGE);
        // floor(h+0.5) rounds halves up.
        return (int) Math.floor(hoehe + 0.5);
    }

    /** Untere Kante des Portalbogens über dem Boden. */
    public static int portalUnten(float x) {
        double anteil = x / PORTAL_HALB;
        // The edge is 21 at x=0 and 17 at |x|=17. Example: x=-14 gives about 18.29, which rounds
        // to 18.
        return (int) Math.floor(PORTAL_UNTEN + PORTAL_HUB * (1 - anteil * anteil) + 0.5);
    }

    /** Lampenzahl der Fassadenwelle. */
    public static int fassadenLichter(RiesenradGroesse g) {
        // Combined with a start at -half+2 and a step of 4, the chain is symmetric. Example: half
        // 42 gives 21 lamps from -40 to 40.
        return (int) (fassadeHalb(g) / 2f);
    }

    /** z der i-ten Lampe der Fassadenwelle. */
    public static float fassadenLichtZ(RiesenradGroesse g, int i) {
        return -fassadeHalb(g) + 2f + SCHRITT * i;
    }

    /** Anzahl der Bögen an der Fassade. */
    public static int boegen(RiesenradGroesse g) {
        // Example: half 42 gives (84-8)/16 = 4.75, truncated to 4 arcs at -24, -8, 8 and 24.
        return (int) ((2 * fassadeHalb(g) - 8f) / BOGEN_ABSTAND);
    }

    /** Mitte des i-ten Bogens. */
    public static float bogenZ(RiesenradGroesse g, int bogen) {
        return BOGEN_ABSTAND * (bogen - (boegen(g) - 1) / 2f);
    }

    /** Lampen je Turm: drei Spalten je Reihe. */
    public static int turmLichter(RiesenradGroesse g) {
        return 3 * turmReihen(g);
    }

    /** Anzahl der Lampenreihen eines Turms. */
    static int turmReihen(RiesenradGroesse g) {
        // Example: height 32 gives 7 rows, placed at y 20 down to -4.
        return (int) ((turmHoehe(g) - 4f) / 4f);
    }

    /** Lampen rund um das Kassenhäuschen. */
    public static int kassenLichter() {
        return 14;
    }

    // ====== Plätze ======

    /** Ein Lampenplatz. */
    public record Platz(RiesenradLichter.Gruppe gruppe, int index, int anzahl,
                        int gondel, int seite, float x, float y, float z) {
        /** Name des Markers. */
        public String name() {
            // The name embeds the Gruppe ordinal, so reordering that enum renames every marker.
            // Names stay unique only because groups that share one list tell their parts apart by
            // gondel or seite: sun and tower stars use 0 to 5, and the facade and portal chains
            // use 0 versus 1 and 2.
            return "l_" + gruppe.ordinal() + "_" + gondel + "_" + seite + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return RiesenradLichter.farbe(gruppe, index, gondel);
        }

        /** Marker, an den sich dieser bindet (null: kein Elternknoten). */
        public String eltern() {
            // The switch has no default, so a new Gruppe constant will not compile until it is
            // given a parent here.
            return switch (gruppe) {
                case GONDEL -> "gondel_" + gondel;
                case BEIN -> "bein_" + gondel;
                case FELGE, SPEICHE, NABE, RING, STERN -> "rad";
                case SOCKEL, WELLE, BOGEN, TURM, SONNE, KASSE -> null;
            };
        }
    }

    /** Alle Plätze eines Rades. */
    public static List<Platz> plaetze(RiesenradGroesse g) {
        List<Platz> plaetze = new ArrayList<>();
        rad(plaetze, g);
        gondeln(plaetze, g);
        beine(plaetze, g);
        bahnhof(plaetze, g);
        return plaetze;
    }

    // ====== Rad ======

    private static void rad(List<Platz> plaetze, RiesenradGroesse g) {
        float radius = radius(g);
        float aussen = 10f;
        int felge = RiesenradLichter.felgenLichter(g);

        // Felge: Lampen rundum auf beiden Seiten.
        for (int seite = 0; seite < 2; seite++) {
            // Angle 0 sits at +radius in y, the lower point relative to "rad".
            float x = seite == 0 ? -aussen : aussen;
            for (int i = 0; i < felge; i++) {
                double winkel = 2 * Math.PI * i / felge;
                plaetze.add(new Platz(RiesenradLichter.Gruppe.FELGE, i, felge, 0, seite, x,
                        radius * (float) Math.cos(winkel), -radius * (float) Math.sin(winkel)));
            }
        }

        // Speichen: von innen bis kurz vor die Felge.
        float speicheX = 9.5f;
        int jeSpeiche = RiesenradLichter.speichenLichter(g);
        for (int seite = 0; seite < 2; seite++) {
            float x = seite == 0 ? -speicheX : speicheX;
            for (int k = 0; k < g.gondeln(); k++) {
                double winkel = speichenWinkel(g, k);
                for (int j = 0; j < jeSpeiche; j++) {
                    // This needs at least two lamps per spoke; with one, the float division is 0/0
                    // and gives NaN. Example: radius 80 and 8 lamps gives r from 23 to 78 in steps
                    // of about 7.86.
                    float r = SPEICHE_AB + (radius - 2f - SPEICHE_AB) * j / (jeSpeiche - 1);
                    plaetze.add(new Platz(RiesenradLichter.Gruppe.SPEICHE, j, jeSpeiche, k, seite, x,
                            r * (float) Math.cos(winkel), -r * (float) Math.sin(winkel)));
                }
            }
        }

        // Zwischenring mit kleinerem Radius.
        int ring = RiesenradLichter.ringLichter(g);
        float ringR = radius * ZWISCHENRING;
        for (int seite = 0; seite < 2; seite++) {
            float x = seite == 0 ? -speicheX : speicheX;
            for (int i = 0; i < ring; i++) {
                double winkel = 2 * Math.PI * i / ring;
                plaetze.add(new Platz(RiesenradLichter.Gruppe.RING, i, ring, 0, seite, x,
                        ringR * (float) Math.cos(winkel), -ringR * (float) Math.sin(winkel)));
            }
        }

        // Nabe: zwölf Lampen im Kreis um die Achse.
        for (int seite = 0; seite < 2; seite++) {
            float x = seite == 0 ? -VOR_STERN_X : VOR_STERN_X;
            for (int i = 0; i < 12; i++) {
                double winkel = 2 * Math.PI * i / 12.0;
                plaetze.add(new Platz(RiesenradLichter.Gruppe.NABE, i, 12, 0, seite, x,
                        4.5f * (float) Math.cos(winkel), -4.5f * (float) Math.sin(winkel)));
            }
        }

        // Stern-Nabe: Umriss mit Zwischenpunkten, dazu die inneren Spitzen.
        float spitze = STERN_R - 1.5f;
        float kerbe = 11f;
        // This must equal 2*16 outline points plus 8 inner tips, so it must change with
        // STERN_ZACKEN.
        int stern = 40;
        for (int seite = 0; seite < 2; seite++) {
            float x = seite == 0 ? -VOR_STERN_X : VOR_STERN_X;
            int index = 0;
            for (int e = 0; e < 2 * STERN_ZACKEN; e++) {
                float[] ecke = sternEcke(e, STERN_ZACKEN, spitze, kerbe);
                // At the last corner e+1 equals 2*zacken, which lands on the angle of corner 0 and
                // is even, so the outline closes on a tip.
                float[] naechste = sternEcke(e + 1, STERN_ZACKEN, spitze, kerbe);
                plaetze.add(new Platz(RiesenradLichter.Gruppe.STERN, index++, stern, 0, seite, x,
                        ecke[1], ecke[0]));
                plaetze.add(new Platz(RiesenradLichter.Gruppe.STERN, index++, stern, 0, seite, x,
                        (ecke[1] + naechste[1]) / 2f, (ecke[0] + naechste[0]) / 2f));
            }
            for (int e = 0; e < STERN_ZACKEN; e++) {
                // Only even corners are used, so these point toward the tips, at notch radius.
                float[] ecke = sternEcke(2 * e, STERN_ZACKEN, kerbe, 0f);
                plaetze.add(new Platz(RiesenradLichter.Gruppe.STERN, index++, stern, 0, seite, x,
                        ecke[1], ecke[0]));
            }
        }
    }

    // ====== Gondeln ======

    /** Je Gondel vier Lampen an den unteren Ecken und zwölf rundum am Dach. */
    private static void gondeln(List<Platz> plaetze, RiesenradGroesse g) {
        float dach = -4.25f;
        // Twelve roof points around an 11 by 10 rectangle, plus 4 corner lamps, give the 16 used
        // as anzahl.
        float[][] rundum = {
                {-5.5f, -5f}, {-1.83f, -5f},
                {1.83f, -5f}, {5.5f, -5f},
                {5.5f, -1.67f}, {5.5f, 1.67f},
                {5.5f, 5f}, {1.83f, 5f},
                {-1.83f, 5f}, {-5.5f, 5f},
                {-5.5f, 1.67f}, {-5.5f, -1.67f} };
        for (int i = 0; i < g.gondeln(); i++) {
            int j = 0;
            for (float x : new float[]{-6.5f, 6.5f}) {
                for (float z : new float[]{-4.5f, 4.5f}) {
                    plaetze.add(new Platz(RiesenradLichter.Gruppe.GONDEL, j++, 16, i, 0, x,
                            7.5f, z));
                }
            }
            for (float[] p : rundum) {
                plaetze.add(new Platz(RiesenradLichter.Gruppe.GONDEL, j++, 16, i, 0, p[0], dach, p[1]));
            }
        }
    }

    // ====== Beine ======

    private static void beine(List<Platz> plaetze, RiesenradGroesse g) {
        int beinLichter = RiesenradLichter.beinLichter(g);
        float beinLaenge = beinLaenge(g);
        for (int bein = 0; bein < 4; bein++) {
            // Legs 0 and 1 take side 0, legs 2 and 3 take side 1. Each leg binds to "bein_" plus
            // its number.
            int seite = bein < 2 ? 0 : 1;
            float x = seite == 0 ? -HOLM : HOLM;
            for (int i = 0; i < beinLichter; i++) {
                // Lamps run from beinLaenge-4 up to y=4. The max keeps a single lamp from dividing
                // by zero; it then sits at beinLaenge-4. Example: length 46 with 6 lamps steps by
                // 7.6.
                float y = beinLaenge - 4f - i * (beinLaenge - 8f) / Math.max(1, beinLichter - 1);
                plaetze.add(new Platz(RiesenradLichter.Gruppe.BEIN, i, beinLichter, bein, seite, x, y, 0f));
            }
        }
    }

    // ====== Bahnhof ======

    /** Lampen am Bahnhof: Fassade, Sonnen, Türme, Portale und Kasse. */
    private static void bahnhof(List<Platz> plaetze, RiesenradGroesse g) {
        int n = fassadenLichter(g);
        int boegen = boegen(g);
        // x der Sockellampen, Bögen und Turmsterne vor der Fassade.
        float vor = 20.75f;
        for (int seite = 0; seite < 2; seite++) {
            float s = seite == 0 ? -1f : 1f;

            // Fassadenwelle und Lampenband im Sockel; die zweite Seite läuft
            // im Sockel gespiegelt.
            for (int i = 0; i < n; i++) {
                float z = fassadenLichtZ(g, i);
                plaetze.add(new Platz(RiesenradLichter.Gruppe.WELLE, i, n, 0, seite, s * TURM_X,
                        BODEN - fassadeHoehe(z) - 0.25f, z));
                // The index runs 0..2n-1 across both sides, and side 1 walks z in reverse, so the
                // band forms one loop.
                plaetze.add(new Platz(RiesenradLichter.Gruppe.SOCKEL, seite * n + i, 2 * n, 0, seite,
                        s * vor, 22.5f, seite == 0 ? z : -z));
            }

            // Bögen an der Fassade, je ein Halbkreis.
            int index = 0;
            for (int b = 0; b < boegen; b++) {
                float mitte = bogenZ(g, b);
                for (int k = 0; k < BOGEN_LICHTER; k++) {
                    // Six steps of 30 degrees put k=0 and k=6 at the foot and k=3 at the top, 16
                    // above BODEN.
                    double winkel = Math.PI * k / (BOGEN_LICHTER - 1);
                    // The index continues across arcs and restarts per side; seite keeps the names
                    // apart.
                    plaetze.add(new Platz(RiesenradLichter.Gruppe.BOGEN, index++, boegen * BOGEN_LICHTER, 0, seite,
                            s * vor, BODEN - BOGEN_FUSS - BOGEN_R * (float) Math.sin(winkel),
                            mitte - BOGEN_R * (float) Math.cos(winkel)));
                }
            }
        }

        // Sonnen an beiden Fronten.
        for (int seite = 0; seite < 2; seite++) {
            float s = seite == 0 ? -1f : 1f;
            // Suns take numbers 0 and 1; the tower stars below take 2 to 5.
            stern(plaetze, seite, s * 22.25f, -10f, 0f,
                    SONNE_R, SONNE_ZACKEN, true);
        }

        // Türme: je ein Stern darüber und drei Spalten Lampen.
        int reihen = turmReihen(g);
        for (int t = 0; t < 4; t++) {
            // t covers the four corners: even t is side -1, and t<2 is end -1.
            float s = t % 2 == 0 ? -1f : 1f;
            int ende = t < 2 ? -1 : 1;
            float tz = turmZ(g, ende);
            stern(plaetze, 2 + t, s * vor, turmSternY(g), tz, TURMSTERN_R, TURMSTERN_ZACKEN, false);
            float[][] spalten = {
                    {s * 23.25f, tz - 1.5f},
                    {s * 23.25f, tz + 1.5f},
                    {s * TURM_X, ende * (bahnhofHalb(g) + 0.75f)} };
            int index = 0;
            for (float[] sp : spalten) {
                for (int k = 0; k < reihen; k++) {
                    plaetze.add(new Platz(RiesenradLichter.Gruppe.TURM, index++, 3 * reihen, t, 0, sp[0],
                            20f - k * SCHRITT, sp[1]));
                }
            }
        }

        // Portale an beiden Enden: eine Lampenreihe oben und eine am Bogen.
        for (int e = 0; e < 2; e++) {
            int ende = e == 0 ? -1 : 1;
            float aussen = ende * (bahnhofHalb(g) + 0.75f);
            for (int k = 0; k < PORTAL_LICHTER; k++) {
                // The 8 lamps span -14 to 14 in steps of 4, symmetric about x=0.
                float x = -14f + SCHRITT * k;
                plaetze.add(new Platz(RiesenradLichter.Gruppe.WELLE, k, PORTAL_LICHTER,
                        1 + e, 0, x, -1.25f, ende * (bahnhofHalb(g) - 0.5f)));
                plaetze.add(new Platz(RiesenradLichter.Gruppe.BOGEN, k, PORTAL_LICHTER, 1 + e, 0, x,
                        BODEN - portalUnten(x) - 1.25f, aussen));
            }
        }

        // Kassenhäuschen: Lampen rundum unter dem Dach.
        float x1 = KASSE_X_VON - 0.5f;
        float x2 = KASSE_X_VON + KASSE_BREITE + 0.5f;
        float z1 = bahnhofHalb(g) + KASSE_ABSTAND - 0.5f;
        float z2 = z1 + KASSE_TIEFE + 1f;
        int kasse = kassenLichter();
        // Example: stufe 0 gives a 15 by 13 rectangle, a perimeter of 56, and a lamp every 4 units
        // starting at corner (x1, z1).
        float umfang = 2 * (x2 - x1 + z2 - z1);
        for (int i = 0; i < kasse; i++) {
            float strecke = umfang * i / kasse;
            float[] punkt = umRechteck(strecke, x1, z1, x2, z2);
            plaetze.add(new Platz(RiesenradLichter.Gruppe.KASSE, i, kasse, 0, 0, punkt[0],
                    kassenDachY() - 0.75f, punkt[1]));
        }

    }

    /** y der Traufe des Kassenhäuschens. */
    public static float kassenDachY() {
        return 2f;
    }

    /** Punkt nach {@code d} Einheiten den Rechteckumfang entlang. */
    private static float[] umRechteck(float d, float x1, float z1, float x2, float z2) {
        float b = x2 - x1;
        float t = z2 - z1;
        // The edges are walked in turn: +x along z1, +z along x2, -x along z2, then -z along x1.
        // Any d at or beyond the perimeter falls into the last branch.
        if (d < b) return new float[]{x1 + d, z1};
        if (d < b + t) return new float[]{x2, z1 + d - b};
        if (d < 2 * b + t) return new float[]{x2 - (d - b - t), z2};
        return new float[]{x1, z2 - (d - 2 * b - t)};
    }

    /** Lichtpunkte eines Sterns: Ecken abwechselnd Spitze und Kerbe, bei der
      * Sonne dazu acht innere Lichter, zuletzt die Mitte. */
    private static void stern(List<Platz> plaetze, int nummer, float x, float y, float z,
                              float r, int zacken, boolean sonne) {
        int anzahl = sonne ? SONNE_LICHTER : TURMSTERN_LICHTER;
        int index = 0;
        for (int e = 0; e < 2 * zacken; e++) {
            // Tips sit 1.5 inside r, and notches at 0.55r.
            float[] ecke = sternEcke(e, zacken, r - 1.5f, r * 0.55f);
            plaetze.add(new Platz(RiesenradLichter.Gruppe.SONNE, index++, anzahl, nummer, 0, x, y + ecke[1], z + ecke[0]));
        }
        if (sonne) {
            for (int i = 0; i < 8; i++) {
                // The inner lights sit at 0.32r, half a 45-degree step off the tips.
                double winkel = 2 * Math.PI * (i + 0.5) / 8;
                float rr = r * 0.32f;
                plaetze.add(new Platz(RiesenradLichter.Gruppe.SONNE, index++, anzahl, nummer, 0,
                        x, y - rr * (float) Math.cos(winkel), z + rr * (float) Math.sin(winkel)));
            }
        }
        // The centre always comes last, with index anzahl-1.
        plaetze.add(new Platz(RiesenradLichter.Gruppe.SONNE, index, anzahl, nummer, 0, x, y, z));
    }

    /** e-te Ecke eines Sterns, Spitzen und Kerben abwechselnd. */
    public static float[] sternEcke(int e, int zacken, float spitze, float kerbe) {
        // Corner 0 points to negative y, which is up, since y grows downward: BODEN lies below the
        // axis.
        double winkel = Math.PI * e / zacken;
        float r = e % 2 == 0 ? spitze : kerbe;
        return new float[]{r * (float) Math.sin(winkel), -r * (float) Math.cos(winkel)};
    }
}
