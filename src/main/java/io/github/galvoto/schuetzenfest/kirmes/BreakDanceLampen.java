package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.kirmes.BreakDanceLichter.Gruppe;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Lampenplaetze des Breakdance in Modelleinheiten (acht je Block): Lage, Gruppe und
 * Vater-Teil jeder Lampe. Die Farben kommen aus {@link BreakDanceLichter}.
 */
public final class BreakDanceLampen {

    /** Modelleinheiten je Block. */
    public static final float JE_BLOCK = 8f;

    /** Hoehe des Bodens; y waechst nach unten. */
    public static final float BODEN = 24f;

    /** Oberseite des Tanzbodens. */
    public static final float TANZBODEN = 16f;

    /** Oberseite der Podeststufe. */
    public static final float STUFE = 20f;

    /** Name des Teils, das sich um die Achse dreht. */
    public static final String DREHTEIL = "drehteil";
    public static final float DREHTEIL_Y = -8f;

    /** Aussenkanten von Stufe und Kante, Halbmesser von Teller und Kreuz. */
    public static final float STUFE_AUSSEN = 10.5f * JE_BLOCK;
    public static final float KANTE_AUSSEN = 9.5f * JE_BLOCK;
    public static final float TELLER_R = 4.75f * JE_BLOCK;
    public static final float KREUZ_R = 2f * JE_BLOCK;

    /** Oberkante der Arme. */
    public static final float ARM_OBEN = 21f;
    /** Oberkante der Kreuze. */
    public static final float KREUZ_OBEN = 20f;

    /** Halbe Tiefe der Gondelplattform, und Hoehe und Lage ihrer Lehne. */
    public static final float GONDEL_HALB = 0.75f * JE_BLOCK;
    public static final float LEHNE_OBEN = 8f;
    public static final float LEHNE_Z = 5f;

    /** Der Kugelturm: Sockel, Kegel, Kugeln aus Scheiben und Kragen. */
    public static final float TURM_HALB = JE_BLOCK;
    public static final float SOCKEL_OBEN = 16f;
    public static final float[] KEGEL_HALB = {7f, 6f};
    public static final float[] KEGEL_OBEN = {12f, 8f};
    public static final float[] KUGEL_Y = {-6f, -30f, -54f};
    public static final float KUGEL_HALB = 10f;
    public static final float[] SCHEIBE_HALB = {6f, 9f, 10f, 9f, 6f};
    public static final float[] SCHEIBE_QUER = {4f, 6f, 7f, 6f, 4f};
    public static final float SCHEIBE = 4f;
    public static final float KRAGEN_HALB = 6f;
    public static final float KRAGEN_HOEHE = 4f;
    public static final float[] KRAGEN_Y = {4f, -20f, -44f, -68f};
    /** Oberkante des Masts. */
    public static final float MAST_OBEN = -88f;

    /** Die Rueckwand aus senkrechten Spalten, oben im Kosinusbogen. */
    public static final int WAND_SPALTEN = 42; // 168 Einheiten breit
    public static final float WAND_SPALTE = JE_BLOCK / 2f;
    /** Halbe Wandbreite. */
    public static final float WAND_HALB = WAND_SPALTEN * WAND_SPALTE / 2f;
    /** Abstand der Wand von der Mitte. */
    public static final float WAND_Z = WAND_HALB;
    public static final float WAND_DICKE = WAND_SPALTE;
    public static final float WAND_HOEHE_MAX = 80f;
    /** Die Welle an der Wandoberkante. */
    public static final float WELLE_HOEHE = 6f;
    public static final float WELLE_TIEFE = 8f;
    public static final float WELLE_VOR = 3f;
    /** Die beiden Tuerme an den Wandenden. */
    public static final float TURM_BREITE = 8f;
    public static final float TURM_OBEN = -104f;

    /** Die Spalten, ueber denen Sterne stehen. */
    static final int[] STERN_SPALTEN = {0, 2, 4, 6, 8, 10, 31, 33, 35, 37, 39, 41};
    /** Abstand der Sterne ueber der Welle. */
    public static final float STERN_UEBER_WAND = 7f;

    /** Die Spalten mit Fahnen. */
    public static final int[] FAHNEN_SPALTEN = {3, 9, 32, 38};
    public static final float FAHNE_STANGE = JE_BLOCK * 2.25f;

    /** Die Seitenfluegel, in Stuecken von je einem Block, vorn am niedrigsten. */
    public static final float FLUEGEL_DICKE = JE_BLOCK / 4f;
    public static final float FLUEGEL_STUECK = JE_BLOCK;
    public static final float[] FLUEGEL_HOEHE = {24f, 32f, 40f, 48f, 56f, 64f};
    /** Vorderkante der Fluegel: so weit vor der Wand, wie die Stuecke reichen. */
    public static final float FLUEGEL_VORN = 84f - FLUEGEL_HOEHE.length * JE_BLOCK;

    /** Das Portal. */
    public static final float PORTAL_X = 38f;
    public static final float PORTAL_OBEN = -132f;
    public static final float PORTAL_Z = 88f;
    /** Das Kassenhaeuschen. */
    public static final float KASSE_HALB_X = 10f;
    public static final float KASSE_HALB_Z = 8f;
    public static final float KASSE_HOEHE = 28f;
    public static final float KASSE_Z = -92f;

    /** Abstand der Lampen in Ringen. */
    static final float SCHRITT = 4f;

    /** Halbmesser der Prunk- und Turmsterne, Groesse und Lage des Schilds. */
    public static final float PRUNK_R = 14f;
    public static final float TURMSTERN_R = 10f;
    public static final float SCHILD_HALB_BREITE = 56f;
    public static final float SCHILD_HALB_HOEHE = 32f;
    public static final float PRUNK_Y = -40f;
    /** Index des Schilds in {@link #PRUNKSTERNE}. */
    public static final int SCHILD = 8;

    /** Ein Prunkstern: Lage, Drehung, Halbmesser, Zackenzahl, und ob er an einer Traverse haengt. */
    public record Prunk(float x, float y, float z, float drehung, float radius, int zacken,
                        boolean traverse) {

        /** Der Halbmesser der Kerben zwischen den Zacken. */
        public float kerbe() {
            // A radius of 14 with eight tips gives notches at 7.7.
            return radius * (zacken > 8 ? 0.62f : 0.55f);
        }
    }

    public static final List<Prunk> PRUNKSTERNE = List.of(
        // sechs Sterne an Traversen
        new Prunk(-56f, -40f, -72f, 0f, 14f, 8, true),
        new Prunk(56f, -40f, -72f, 0f, 14f, 8, true),
        new Prunk(-72f, -40f, -8f, (float) (Math.PI / 4), 14f, 8, true),
        new Prunk(72f, -40f, -8f, (float) (-Math.PI / 4), 14f, 8, true),
        new Prunk(-48f, -40f, 72f, 0f, 14f, 8, true),
        new Prunk(48f, -40f, 72f, 0f, 14f, 8, true),
        // zwei Sterne auf den Tuermen
        new Prunk(-88f, -118f, 83f, 0f, 10f, 8, false),
        new Prunk(88f, -118f, 83f, 0f, 10f, 8, false),
        // das Schild, ohne Zacken
        new Prunk(0f, -88f, 79f, 0f, 32f, 0, false));

    /**
     * Ein Lampenplatz: Gruppe, Nummer in der Gruppe und deren Anzahl, der Platz (Kreuz, Gondel,
     * Seite ...), das Vater-Teil ({@code null} fuer feststehende Lampen) und die Lage.
     */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, String eltern,
                        float x, float y, float z) {
        public String name() {
            // The name uses the ordinal of Gruppe, so reordering that enum renames every lamp.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return BreakDanceLichter.farbe(gruppe, index, platz);
        }
    }

    private BreakDanceLampen() {}

    public static String kreuz(int kreuz) {
        return "kreuz_" + kreuz;
    }

    public static String gondel(int gondel) {
        return "gondel_" + gondel;
    }

    public static String prunk(int stern) {
        return "prunk_" + stern;
    }

    /** Die linke Kante einer Wandspalte. */
    public static float wandSpalteX(int spalte) {
        // Column 0 starts at -84, column 41 at 80, and its right edge lies at 84.
        return -WAND_HALB + spalte * WAND_SPALTE;
    }

    /** Die Hoehe einer Spalte: ein Kosinusbogen ueber die Wand, auf gerade Einheiten gerundet. */
    public static float wandHoehe(int spalte) {
        double x = wandSpalteX(spalte) + WAND_SPALTE / 2f;
        double h = 64d + 16d * Math.cos(5d * Math.PI * x / (2d * WAND_HALB));
        // Rounds to an even number of units between 48 and 80. Column 0, centred at -82, gives
        // 66.98 and so 66.
        return 2L * Math.round(h / 2d);
    }

    /** Die Oberkante der Spalte. */
    public static float wandOben(int spalte) {
        return BODEN - wandHoehe(spalte);
    }

    public static int sterne() {
        return STERN_SPALTEN.length;
    }

    /** Wo ein Stern haengt: Mitte seiner Spalte, ueber der Welle. */
    public static float[] sternLage(int stern) {
        int spalte = STERN_SPALTEN[stern];
        return new float[] {wandSpalteX(spalte) + WAND_SPALTE / 2f,
            wandOben(spalte) - WELLE_HOEHE - STERN_UEBER_WAND};
    }

    /** Die Lage eines Kreuzes auf dem Teller, in Ruhestellung. */
    public static float[] kreuzLage(int kreuz) {
        double a = FahrgeschaeftGeometrie.grundwinkel(kreuz, BreakDanceGeometrie.KREUZE);
        // z takes -cos here, the opposite sign to BreakDanceGeometrie.kreuzMitte.
        return new float[] {TELLER_R * (float) Math.sin(a), -TELLER_R * (float) Math.cos(a)};
    }

    /** Die Lage einer Gondel an ihrem Kreuz, in Ruhestellung. */
    public static float[] gondelLage(int gondel) {
        double b = FahrgeschaeftGeometrie.grundwinkel(gondel % BreakDanceGeometrie.GONDELN_JE_KREUZ,
            BreakDanceGeometrie.GONDELN_JE_KREUZ);
        return new float[] {KREUZ_R * (float) Math.sin(b), -KREUZ_R * (float) Math.cos(b)};
    }

    /** Die Laenge der Traverse von der Tanzbodenhoehe bis zum Stern. */
    public static float traversenHoehe(Prunk p) {
        // y grows downward, so a star at -40 gets 16 - (-40) = 56.
        return TANZBODEN - p.y();
    }

    /** Alle Lampenplaetze, in fester Reihenfolge. */
    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();

        rueckwand(liste);

        // der Ring um die Kante des Podests
        ring(liste, Gruppe.BODEN, null, 0, 0, KANTE_AUSSEN, KANTE_AUSSEN + 0.5f,
            TANZBODEN + 2f, 0);
        kugelturm(liste);

        // fuenf Lampen auf jedem Arm
        for (int arm = 0; arm < 4; arm++) {
            double a = FahrgeschaeftGeometrie.grundwinkel(arm, 4);
            for (int i = 0; i < 5; i++) {
                float r = 11f + 6f * i;
                // Radii 11, 17, 23, 29 and 35.
                liste.add(new Platz(Gruppe.ARM, i, 5, arm, DREHTEIL, r * (float) Math.sin(a), 20.5f,
                    -r * (float) Math.cos(a)));
            }
        }

        // acht Lampen im Kreis auf jedem Kreuz
        for (int k = 0; k < 4; k++) {
            for (int i = 0; i < 8; i++) {
                double a = 2 * Math.PI * i / 8;
                liste.add(new Platz(Gruppe.KREUZ, i, 8, k, kreuz(k), 5f * (float) Math.sin(a),
                    19.5f, -5f * (float) Math.cos(a)));
            }
        }

        // je Gondel drei Lampen vorn und zwei an der Lehne
        for (int g = 0; g < 16; g++) {
            for (int i = 0; i < 3; i++) {
                liste.add(new Platz(Gruppe.GONDEL, i, 5, g, gondel(g), -4f + 4f * i, 7.5f, 5f));
            }
            for (int i = 0; i < 2; i++) {
                liste.add(new Platz(Gruppe.GONDEL, 3 + i, 5, g, gondel(g), i == 0 ? -3f : 3f,
                    15.5f, -6.5f));
            }
        }

        for (int s = 0; s < sterne(); s++) {
            float[] l = sternLage(s);
            liste.add(new Platz(Gruppe.STERN, s, sterne(), 0, null, l[0], l[1], 82.5f));
        }
        // die Prunksterne, ohne das Schild
        for (int p = 0; p < PRUNKSTERNE.size(); p++) {
            // Index 8 equals SCHILD, the shield, which gets no lamps here.
            if (p != 8) stern(liste, p);
        }

        // je Turm zwei senkrechte Lampenreihen
        int turmReihen = 31;
        for (int seite = 0; seite < 2; seite++) {
            float mitte = (seite == 0 ? -1 : 1) * 88f;
            for (int spalte = 0; spalte < 2; spalte++) {
                float x = mitte + (spalte == 0 ? -2.5f : 2.5f);
                for (int k = 0; k < turmReihen; k++) {
                    // Rows run from y 20 up to -100. seite * 2 + spalte numbers the four rows 0 to
                    // 3.
                    liste.add(new Platz(Gruppe.TURM, k, turmReihen, seite * 2 + spalte, null, x,
                        20f - k * 4f, 83.5f));
                }
            }
        }

        // zwei Lampen je Fluegelstueck, an dessen Oberkante
        int jeStueck = 2;
        int fluegel = FLUEGEL_HOEHE.length * jeStueck;
        for (int seite = 0; seite < 2; seite++) {
            float x = (seite == 0 ? -1 : 1) * 86f;
            for (int k = 0; k < fluegel; k++) {
                // k / 2 picks the piece, two lamps on each; z runs from 38 to 82 in steps of 4.
                float h = FLUEGEL_HOEHE[k / jeStueck];
                liste.add(new Platz(Gruppe.FLUEGEL, k, fluegel, seite, null, x,
                    BODEN - h - 0.5f, FLUEGEL_VORN + 2f + k * 4f));
            }
        }

        // der Ring um die Kasse
        ring(liste, Gruppe.KASSE, null, 0, KASSE_Z, 12f, 12.5f, -5f, 0);

        // Each step appends after the previous one, so the order of these calls fixes every
        // position in the list. The returned copy cannot be modified.
        return List.copyOf(liste);
    }

    /** Die Lampen des Kugelturms: Kegel, Kugeln und Kragen, alle am Drehteil. */
    private static void kugelturm(List<Platz> liste) {
        // je Reihe: Abstand von der Achse, Hoehe, dann die Lagen entlang der Seite
        float[][] kegel = {
            {8.5f, 22f, -6f, -2f, 2f, 6f},
            {8.5f, 18f, -6f, -2f, 2f, 6f},
            {KEGEL_HALB[0] + 0.5f, KEGEL_OBEN[0] + 2f, -4.5f, -1.5f, 1.5f, 4.5f},
            {KEGEL_HALB[1] + 0.5f, KEGEL_OBEN[1] + 2f, -4f, 0f, 4f}};
        int index = 0;
        int jeSeite = 0;
        // Lamps per side: 4 + 4 + 4 + 3 = 15.
        for (float[] reihe : kegel) jeSeite += reihe.length - 2;
        for (int seite = 0; seite < 4; seite++) {
            // The index restarts on each side; the side number in platz tells the sides apart.
            index = 0;
            for (float[] reihe : kegel) {
                float r = reihe[0];
                float hoch = reihe[1];
                for (int k = 2; k < reihe.length; k++) {
                    float[] xz = seite(seite, reihe[k], r);
                    liste.add(new Platz(Gruppe.KEGEL, index++, jeSeite, seite, DREHTEIL,
                        xz[0], hoch, xz[1]));
                }
            }
        }
        // je Kugel und Scheibe Lampen entlang der vier Seiten, dazu eine an jeder Ecke
        for (int k = 0; k < KUGEL_Y.length; k++) {
            index = 0;

            for (int scheibe = 0; scheibe < SCHEIBE_HALB.length; scheibe++) {
                // For the top ball the disk centres are -14, -10, -6, -2 and 2, spanning
                // KUGEL_HALB on both sides of KUGEL_Y.
                float y = KUGEL_Y[k] - KUGEL_HALB + scheibe * SCHEIBE + SCHEIBE / 2f;
                float h = SCHEIBE_HALB[scheibe];
                float q = SCHEIBE_QUER[scheibe];
                // The cast truncates, so a cross width of 7 gives 3 lamps, the same as 6.
                int n = (int) (2 * q / SCHEIBE);
                for (int seite = 0; seite < 4; seite++) {
                    for (int i = 0; i < n; i++) {
                        // Centres the row: three lamps sit at -4, 0 and 4, two at -2 and 2.
                        float quer = (i - (n - 1) / 2f) * SCHEIBE;
                        float[] xz = seite(seite, quer, h + 0.5f);
                        // The count 9 * 8 = 72 is fixed by hand. Per side the five disks give 2,
                        // 3, 3, 3 and 2 lamps plus a corner each, 18 in all, times four sides. It
                        // must follow any change to SCHEIBE_HALB, SCHEIBE_QUER or SCHEIBE.
                        liste.add(new Platz(Gruppe.KUGEL, index++, 9 * 8, k, DREHTEIL,
                            xz[0], y, xz[1]));
                    }
                    float[] ecke = seite(seite, q + 0.5f, q + 0.5f);
                    liste.add(new Platz(Gruppe.KUGEL, index++, 9 * 8, k, DREHTEIL,
                        ecke[0], y, ecke[1]));
                }
            }
        }
        // ein Ring um jeden Kragen
        for (int k = 0; k < KRAGEN_Y.length; k++) {
            ring(liste, Gruppe.KRAGEN, DREHTEIL, 0, 0, KRAGEN_HALB, KRAGEN_HALB + 0.5f, KRAGEN_Y[k] + 2f, k);
        }
    }

    /** Ein Punkt auf der Seite {@code seite} (0..3) eines Quadrats um die Achse: {@code entlang} quer, {@code abstand} nach aussen. */
    private static float[] seite(int seite, float entlang, float abstand) {
        // Each case is the previous one turned by a quarter. Side 0 lies at -z, 1 at +x, 2 at +z,
        // and any other value at -x.
        return switch (seite) {
            case 0 -> new float[] {entlang, -abstand};
            case 1 -> new float[] {abstand, entlang};
            case 2 -> new float[] {-entlang, abstand};
            default -> new float[] {-abstand, -entlang};
        };
    }

    /**
     * Die Lampen eines Prunksterns: Spitzen und Kerben mit den Mitten dazwischen, ein Innenring,
     * die Mitte, und bei Sternen an einer Traverse deren Lampen darueber.
     */
    private static void stern(List<Platz> liste, int p) {
        Prunk stern = PRUNKSTERNE.get(p);
        Gruppe gruppe = Gruppe.PRUNK;
        // The count 41 holds for eight tips: 16 corners, 16 midpoints, 8 ring lamps and the
        // centre. The shield, with no tips, is never passed here.
        int anzahl = 41;

        String eltern = prunk(p);
        int z = stern.zacken();
        // Tips sit 1.5 inside the outline, at 12.5 for radius 14.
        float spitze = stern.radius() - 1.5f;
        float kerbe = stern.kerbe();
        int index = 0;
        // On the last pass e + 1 equals 2z, the same angle as corner 0, so the outline closes.
        for (int e = 0; e < 2 * z; e++) {
            float[] a = sternEcke(e, z, spitze, kerbe);
            float[] b = sternEcke(e + 1, z, spitze, kerbe);
            liste.add(new Platz(gruppe, index++, anzahl, p, eltern, a[0], a[1], -1f));
            liste.add(new Platz(gruppe, index++, anzahl, p, eltern, (a[0] + b[0]) / 2f, (a[1] + b[1]) / 2f, -1f));
        }
        float[][] ringe = {{0.38f, 8}};
        for (float[] ring : ringe) {
            int n = (int) ring[1];
            float r = stern.radius() * ring[0];
            for (int i = 0; i < n; i++) {
                double w = 2 * Math.PI * (i + 0.5) / n;
                liste.add(new Platz(gruppe, index++, anzahl, p, eltern, r * (float) Math.sin(w), -r * (float) Math.cos(w), -1f));
            }
        }
        liste.add(new Platz(gruppe, index, anzahl, p, eltern, 0, 0, -1f));

        if (stern.traverse()) {
            float hoch = traversenHoehe(stern);
            // von unten an der Traverse hoch bis kurz vor den Stern
            int n = (int) ((hoch - 2f - (stern.radius() + 2f)) / 4f) + 1;
            for (int k = 0; k < n; k++) {
                liste.add(new Platz(Gruppe.TRAVERSE, k, n, p, eltern, 0,
                    hoch - 2f - k * 4f, 0.5f));
            }
        }
    }

    /** Ecke e eines Sterns: gerade Ecken sind Spitzen, ungerade Kerben. */
    public static float[] sternEcke(int e, int zacken, float spitze, float kerbe) {
        // With eight tips there is a corner every 22.5 degrees.
        double w = e * Math.PI / zacken;
        float r = e % 2 == 0 ? spitze : kerbe;
        return new float[] {r * (float) Math.sin(w), -r * (float) Math.cos(w)};
    }

    /**
     * Die Rueckwand: je Spalte eine Lampe unter der Oberkante und eine unten an der Wand,
     * dazu eine auf der Welle.
     */
    private static void rueckwand(List<Platz> liste) {
        int n = 2 * WAND_SPALTEN;
        for (int i = 0; i < WAND_SPALTEN; i++) {
            float x = wandSpalteX(i) + WAND_SPALTE / 2f;
            float oben = wandOben(i);

            liste.add(new Platz(Gruppe.RUECKWAND, i, n, 0, null, x, oben + 3f, 83.5f));
            // die untere Reihe zaehlt rueckwaerts weiter
            liste.add(new Platz(Gruppe.RUECKWAND, n - 1 - i, n, 0, null, x, 14f, 83.5f));
            liste.add(new Platz(Gruppe.WELLE, i, WAND_SPALTEN, 0, null, x, oben - 3f, 80.5f));
        }
    }

    /**
     * Ein quadratischer Ring um ({@code mx}, {@code mz}): je Seite Lampen im Abstand
     * {@link #SCHRITT}, {@code aussen} von der Mitte entfernt.
     */
    private static void ring(List<Platz> liste, Gruppe gruppe, String eltern, float mx, float mz,
                             float innen, float aussen, float y, int platz) {
        // Each side starts at -innen and stops one step short of +innen. The podium edge, with
        // innen 76, gets 38 lamps per side and 152 in all; a collar, with innen 6, gets 3 per
        // side.
        int jeSeite = Math.round(2 * innen / SCHRITT);
        int anzahl = 4 * jeSeite;
        int index = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (int k = 0; k < jeSeite; k++) {
                float[] xz = seite(seite, -innen + k * SCHRITT, aussen);
                liste.add(new Platz(gruppe, index, anzahl, platz, eltern, mx + xz[0], y, mz + xz[1]));
                index++;
            }
        }
    }

}
