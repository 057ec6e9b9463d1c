package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Alle Birnen der Losbude mit ihren Plätzen, Farben und Leuchtprogrammen.
 */
public final class LosbudenLampen {

    private LosbudenLampen() {}

    /** Pixel je Block. */
    static final float JE_BLOCK = 8.0f;

    /**
     * y runs downward in pixels, with 0 three blocks above the ground. So hoehe(b) = 24 - 8 * b,
     * and a bulb at 3.2 blocks sits at y = -1.6.
     */
    static final float BODEN = 24.0f;

    /** Halbe Größe einer Birne in Pixeln. */
    static final float BIRNE = 0.75f;

    /** Größe der Schriftbirnen in Pixeln. */
    public static final float SCHRIFT_BIRNE = 1.0f;

    /** Abstand zweier Birnen in Blöcken. */
    static final double SCHRITT = 0.25;

    /**
     * Each count is span / SCHRITT. The arc and the counter span 7 blocks (x = 1..8), the width 9
     * and the side 6. Changing SCHRITT changes the counts and therefore the light names.
     */
    public static final int BOGEN_LICHTER = (int) Math.round(7.0 / SCHRITT);     // 28
    public static final int BREITE_LICHTER = (int) Math.round(9.0 / SCHRITT);     // 36
    public static final int SEITEN_LICHTER = (int) Math.round(6.0 / SCHRITT);     // 24
    public static final int THEKEN_LICHTER = (int) Math.round(7.0 / SCHRITT);     // 28

    /** Tiefen der Innenreihen in Blöcken. */
    static final double[] INNEN_REIHEN = {2.0, 3.0, 4.0};
    /**
     * Seven blocks at two bulbs each, placed at x = 1.25, 1.75, ..., 7.75.
     */
    public static final int INNEN_LICHTER = 7 * 2;                                // 14

    /** Höhe der Markisenlichter in Blöcken. */
    static final double MARKISE_HOEHE = 3.2;

    public static final int TURM_LICHTER = 5;
    public static final int TURM_REIHEN = 3;
    static final double[] TURM_QUER = {0.1, 0.5, 0.9}; // Stellen quer über die Turmbreite

    static final double BOGEN_TIEFER = 0.09;   // 1,44 px
    static final double KANTE_HOEHE  = 4.02;
    /**
     * The lowest tower bulb sits at SCHILD_Y + 0.8125 = 4.8125. Five bulbs at SCHRITT reach
     * 5.8125.
     */
    static final double TURM_AB      = 0.8125;
    static final double DACH_HALB    = 0.453125;
    static final double DACH_HOEHE   = 0.4375;
    static final double[] DACH_STELLEN = {0.2, 0.7};
    static final double DACH_TIEFER  = 0.0625; // 1 px tiefer
    public static final int DACH_LICHTER = 4;

    /** Seitlicher Versatz der Säulenlichter in Pixeln; {@link #SAEULE_AB} ist die Höhe des untersten. */
    static final float SAEULE_SEITLICH = 2.25f;
    /**
     * Pillar bulbs climb by half a step, 0.375 + i * 0.125. The 20 bulbs run from 0.375 to 2.75
     * blocks.
     */
    static final double SAEULE_AB = 0.375;
    public static final int SAEULEN_LICHTER = 20;

    /** Höhe der Thekenlichter in Blöcken. */
    static final double THEKE_HOEHE = 0.72;

    /** Höhe der Innenlichter in Blöcken. */
    static final double INNEN_HOEHE = 2.75;

    /** Die Lichtergruppen; jede folgt den Programmen einer Riesenrad-Gruppe. */
    public enum Gruppe {
        /**
         * name() uses the ordinal, so reordering or inserting a constant renames every later
         * light.
         */
        SCHRIFT(RiesenradLichter.Gruppe.SOCKEL),
        BOGEN(RiesenradLichter.Gruppe.FELGE),
        BAND(RiesenradLichter.Gruppe.FELGE),
        KANTE(RiesenradLichter.Gruppe.SOCKEL),
        TURM(RiesenradLichter.Gruppe.BEIN),
        TURMDACH(RiesenradLichter.Gruppe.FELGE),
        MARKISE(RiesenradLichter.Gruppe.FELGE),
        MARKISE_SEITE(RiesenradLichter.Gruppe.FELGE),
        SAEULE(RiesenradLichter.Gruppe.BEIN),
        THEKE(RiesenradLichter.Gruppe.SOCKEL),
        INNEN(RiesenradLichter.Gruppe.SOCKEL);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /**
     * Eine einzelne Birne an der Bude.
     *
     * @param index  Nummer innerhalb der Gruppe (Name, Reihenfolge)
     * @param platz  Position innerhalb dieses Gebildes für die Programme.
     */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {

        /**
         * Names are unique across all places. BAND, KANTE and MARKISE share platz 0 and the same
         * indices and differ only by the ordinal.
         */
        public String name() {
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return LosbudenLampen.farbe(gruppe, index, platz);
        }

        /** Schriftbirnen sind kleiner als die übrigen. */
        public float groesse() {
            return gruppe == Gruppe.SCHRIFT ? SCHRIFT_BIRNE : 1.5f;
        }

        public double hoehe() {
            // This is the inverse of hoehe(double): y = -1.6 gives back 3.2 blocks.
            return (BODEN - y) / JE_BLOCK;
        }

        public double quer() {
            // This is the inverse of quer(double): x = 0 gives the middle, 4.5 blocks.
            return x / JE_BLOCK + LosbudePlan.BREITE / 2.0;
        }
    }

    static float hoehe(double bloecke) {
        return (float) (BODEN - bloecke * JE_BLOCK);
    }

    static float quer(double bloecke) {
        // Centres the width on 0, so block 0 maps to -36 px and block 9 to +36 px.
        return (float) ((bloecke - LosbudePlan.BREITE / 2.0) * JE_BLOCK);
    }

    static float vor(double bloecke, float halb) {
        // Puts the bulb half its size plus 0.05 px in front of the plane at that depth. At depth 0
        // with BIRNE this gives -0.8.
        return (float) (bloecke * JE_BLOCK) - halb - 0.05f;
    }

    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();
        float front = vor(0, BIRNE);

        // Die Schrift, Birne für Birne je Buchstabe gezählt.
        int[] jeBuchstabe = new int[LosbudenSchrift.BUCHSTABEN];
        // The first pass counts bulbs per letter so that each Platz carries its letter's total.
        // Letter numbers must be below BUCHSTABEN, or the array access throws.
        for (int[] b : LosbudenSchrift.BIRNEN) jeBuchstabe[b[0]]++;
        int[] zaehler = new int[LosbudenSchrift.BUCHSTABEN];
        float schriftZ = vor(0, SCHRIFT_BIRNE / 2);
        for (int[] b : LosbudenSchrift.BIRNEN) {
            // Bildpixel in Blöcke umrechnen; die Bildoberkante liegt auf Höhe 7.
            double x = (b[1] + 0.5) / LosbudenSchrift.PIXEL;
            // Example: pixel (55, 32) gives x = 55.5 / 32 ≈ 1.73 and height 7 - 32.5 / 32 ≈ 5.98
            // blocks.
            double h = 7.0 - (b[2] + 0.5) / LosbudenSchrift.PIXEL;
            // The index is the running count within the letter, in BIRNEN order. platz is the
            // letter number.
            liste.add(new Platz(Gruppe.SCHRIFT, zaehler[b[0]]++, jeBuchstabe[b[0]], b[0],
                    quer(x), hoehe(h), schriftZ));
        }

        // Bogen: knapp unter seiner Oberkante.
        for (int i = 0; i < BOGEN_LICHTER; i++) {
            // These are the centres of 28 quarter steps, from x = 1.125 to 7.875. The height
            // follows the arc, peaking at 5.8 in the middle.
            double bx = 1 + SCHRITT * (0.5 + i);
            liste.add(new Platz(Gruppe.BOGEN, i, BOGEN_LICHTER, 0, quer(bx),
                    hoehe(LosbudePlan.bogenOberkante(bx) - BOGEN_TIEFER), front));
        }

        // Lichtband, Schildkante und Markisenrand über die ganze Breite.
        for (int i = 0; i < BREITE_LICHTER; i++) {
            double bx = SCHRITT * (0.5 + i);
            // 4.55 is SCHILD_Y + BAND_HOEHE.
            liste.add(new Platz(Gruppe.BAND, i, BREITE_LICHTER, 0, quer(bx), hoehe(4.55), front));
            liste.add(new Platz(Gruppe.KANTE, i, BREITE_LICHTER, 0, quer(bx), hoehe(KANTE_HOEHE), front));
            liste.add(new Platz(Gruppe.MARKISE, i, BREITE_LICHTER, 0, quer(bx), hoehe(MARKISE_HOEHE), front));
        }

        // Je ein Turm an beiden Seiten über dem Schild.
        for (int seite = 0; seite < 2; seite++) {
            double links = seite == 0 ? 0 : LosbudePlan.BREITE - 1.0;

            // Drei senkrechte Lichterreihen je Turm.
            for (int reihe = 0; reihe < TURM_REIHEN; reihe++) {
                for (int i = 0; i < TURM_LICHTER; i++) {
                    // platz is 0..2 on the left tower and 3..5 on the right. farbe relies on platz
                    // % 3 == 1 marking the middle row.
                    liste.add(new Platz(Gruppe.TURM, i, TURM_LICHTER, seite * TURM_REIHEN + reihe,
                            quer(links + TURM_QUER[reihe]),
                            hoehe(LosbudePlan.SCHILD_Y + TURM_AB + i * SCHRITT), front));
                }
            }

            // Das Turmdach: je Dachseite zwei Lichter.
            double mitte = links + LosbudePlan.TURM_BREITE / 2;
            int n = 0;
            for (int dachseite = 0; dachseite < 2; dachseite++) {
                for (int k = 0; k < DACH_STELLEN.length; k++) {
                    // The second roof side walks the stations in reverse, so n runs from the outer
                    // left bulb over the peak to the outer right. Example: t = 0.2 gives dx =
                    // ∓0.3625 and height 6.025, and t = 0.7 gives dx = ∓0.136 and height 6.24375.
                    double t = DACH_STELLEN[dachseite == 0 ? k : DACH_STELLEN.length - 1 - k];
                    double dx = (dachseite == 0 ? -1 : 1) * DACH_HALB * (1 - t);
                    double h = LosbudePlan.SCHILD_Y + LosbudePlan.TURM_HOEHE + DACH_HOEHE * t - DACH_TIEFER;
                    liste.add(new Platz(Gruppe.TURMDACH, n++, DACH_LICHTER, seite,
                            quer(mitte + dx), hoehe(h), front));
                }
            }
        }

        // Die Markisenkanten an beiden Seiten, von vorn nach hinten.
        for (int seite = 0; seite < 2; seite++) {
            // 36.8 px is 0.8 px beyond the side edges at ±36.
            float x = (seite == 0 ? -1 : 1) * 36.8f;
            for (int i = 0; i < SEITEN_LICHTER; i++) {
                // Depth in pixels runs from 1 at the front to 47 at the back.
                liste.add(new Platz(Gruppe.MARKISE_SEITE, i, SEITEN_LICHTER, seite, x,
                        hoehe(MARKISE_HOEHE), (float) (SCHRITT * (0.5 + i) * JE_BLOCK)));
            }
        }

        // Lichter an den beiden vorderen Säulen, abwechselnd links und rechts.
        for (int seite = 0; seite < 2; seite++) {
            float mitte = quer(seite == 0 ? 0.5 : LosbudePlan.BREITE - 0.5);
            for (int i = 0; i < SAEULEN_LICHTER; i++) {
                // Even indices sit left of the pillar centre and odd ones right, so colours and
                // programs zigzag upward.
                float x = mitte + (i % 2 == 0 ? -SAEULE_SEITLICH : SAEULE_SEITLICH);
                liste.add(new Platz(Gruppe.SAEULE, i, SAEULEN_LICHTER, seite, x,
                        hoehe(SAEULE_AB + i * SCHRITT / 2.0), front));
            }
        }

        // Lichter an der Thekenfront.
        float thekeZ = vor(LosbudePlan.THEKE_Z, BIRNE);
        // At depth THEKE_Z the bulbs sit at z = 8 - 0.75 - 0.05 = 7.2 px.
        for (int i = 0; i < THEKEN_LICHTER; i++) {
            double bx = 1 + SCHRITT * (0.5 + i);
            liste.add(new Platz(Gruppe.THEKE, i, THEKEN_LICHTER, 0, quer(bx), hoehe(THEKE_HOEHE), thekeZ));
        }

        // Drei Lichterreihen unter der Innendecke.
        for (int reihe = 0; reihe < INNEN_REIHEN.length; reihe++) {
            for (int i = 0; i < INNEN_LICHTER; i++) {
                // z is the row depth in pixels (16, 24, 32), without the vor offset.
                liste.add(new Platz(Gruppe.INNEN, i, INNEN_LICHTER, reihe,
                        quer(1.25 + i * 0.5), hoehe(INNEN_HOEHE),
                        (float) (INNEN_REIHEN[reihe] * JE_BLOCK)));
            }
        }

        // Callers get an unmodifiable list.
        return List.copyOf(liste);
    }

    /** Die Farbe einer Birne je nach Gruppe und Stelle. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            case SCHRIFT, INNEN -> RiesenradLichter.Farbe.WARMWEISS;
            // Abwechselnd weiß und rot.
            case BOGEN -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.ROT;
            case BAND -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.BLAU;
            // Abwechselnd gelb und weiß.
            case KANTE, TURMDACH -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            // Die mittlere Reihe je Turm gelb, die äußeren weiß-rot.
            case TURM -> platz % 3 == 1 ? RiesenradLichter.Farbe.GELB
                    : index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.ROT;
            // Cycles through the first six Farbe constants in declaration order. Farbe needs at
            // least six constants, and reordering them changes these colours.
            case MARKISE, MARKISE_SEITE, THEKE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            // Paarweise: Weiß-Weiß zu Blau-Blau zu Weiß-Weiß.
            case SAEULE -> (index / 2) % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.BLAU;
        };
    }

    /**
     * Ob die Birne gerade leuchtet. Die Schrift hat eigene Programme, die
     * Innenbeleuchtung brennt immer, der Rest folgt dem Riesenrad.
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit) {
        return switch (gruppe) {
            case SCHRIFT -> schriftLeuchtet(index, platz, zeit);
            case INNEN -> true;
            default -> RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, true);
        };
    }

    static boolean schriftLeuchtet(int index, int buchstabe, float zeit) {
        // In LAUFLICHT the count 0..15 lights the letters below it: 0 leaves all off, 1 to 9 add
        // one letter each, and 10 to 15 keep all ten on. In WECHSELBLINKEN the index is per
        // letter, so the alternation restarts in every letter.
        return switch (RiesenradLichter.programm(zeit)) {
            // Buchstabe für Buchstabe von links an.
            case LAUFLICHT ->
                    buchstabe < Math.floorMod(RiesenradLichter.takt(zeit, 5), 16);
            // Benachbarte Birnen blinken im Wechsel.
            case WECHSELBLINKEN -> Math.floorMod(index + RiesenradLichter.takt(zeit, 10), 2) == 0;
            // Sonst alle an.
            default -> true;
        };
    }

}
