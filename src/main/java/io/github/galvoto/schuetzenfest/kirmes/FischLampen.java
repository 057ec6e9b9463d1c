package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Lampen der Lichterkette an der Fischbude: ihre Plätze, Farben und ihr Takt.
 *
 * Die Plätze sind in Modellpixeln angegeben (acht je Block), bezogen auf die Mitte der Bude.
 * Ob eine Lampe leuchtet, richtet sich nach den Gruppen des Riesenrads, damit beide im selben
 * Schritt schalten.
 */
public final class FischLampen {

    private FischLampen() {}

    /** Modellpixel je Block. */
    static final float JE_BLOCK = 8.0f;
    /** Der Abstand zwischen den Lampen unter der Markise und an den Pfosten. */
    static final float SCHRITT = 4.0f;
    /** Der Bezugspunkt der Höhe, in Modellpixeln. */
    static final float BODEN = 24.0f;
    /**
     * 28 wave lamps over 7 blocks gives 4 per block, i.e. one every 2 pixels.
     */
    public static final int WELLEN_LICHTER = 28;
    public static final int INNEN_LICHTER = 21;
    public static final int MARKISEN_LICHTER = 14;
    public static final int PFOSTEN_LICHTER = 6;
    /** Wie weit die Wellenlampen unter der Oberkante des Schildes sitzen, in Blöcken. */
    static final double WELLE_TIEFER = 0.1;
    /** Wie weit die inneren Lampen unter der Oberkante des Schildes sitzen, in Blöcken. */
    static final double INNEN_TIEFER = 0.28;
    static final double MARKISE_HOEHE = 3.12;
    /** Der Versatz der Lampen vor das Schild. */
    static final float SCHILD = -0.4f;

    public enum Gruppe {
        WELLE(RiesenradLichter.Gruppe.FELGE),
        INNEN(RiesenradLichter.Gruppe.SOCKEL),
        MARKISE(RiesenradLichter.Gruppe.FELGE),
        PFOSTEN(RiesenradLichter.Gruppe.BEIN);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /** Eine Lampe der Kette: ihre Gruppe, ihr Platz im Takt und ihre Lage. */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {

        /** Ein eindeutiger Name der Lampe aus Gruppe, Seite und Index. */
        public String name() {
            // The name depends on the ordinal, so reordering Gruppe changes every lamp name.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return FischLampen.farbe(gruppe, index);
        }
    }

    /** Rechnet eine Höhe in Blöcken in die Modellhöhe um. */
    static float hoehe(double bloecke) {
        // Model height grows downward. For example, 3.12 blocks gives 24 − 24.96 = −0.96.
        return (float) (BODEN - bloecke * JE_BLOCK);
    }

    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();
        // 7 × 8 / 2 = 28 pixels from the middle to each outer edge.
        float halbeBreite = FischPlan.BREITE * JE_BLOCK / 2;

        for (int i = 0; i < WELLEN_LICHTER; i++) {
            // Each lamp sits at the centre of its equal share of the width. For i = 0 that gives
            // bx = 0.125 and x = −28 + 1 = −27.
            double bx = (i + 0.5) * FischPlan.BREITE / WELLEN_LICHTER;
            float x = -halbeBreite + (float) bx * JE_BLOCK;
            // Knapp unter der gewellten Oberkante des Schildes.
            float z = hoehe(FischPlan.schildOberkante(bx) - WELLE_TIEFER);
            liste.add(new Platz(Gruppe.WELLE, i, WELLEN_LICHTER, 0, x, z, SCHILD));
        }
        for (int i = 0; i < INNEN_LICHTER; i++) {
            double bx = (i + 0.5) * FischPlan.BREITE / INNEN_LICHTER;
            float x = -halbeBreite + (float) bx * JE_BLOCK;
            // The inner row follows the same wave but sits 0.18 blocks below the wave lamps.
            float z = hoehe(FischPlan.schildOberkante(bx) - INNEN_TIEFER);
            liste.add(new Platz(Gruppe.INNEN, i, INNEN_LICHTER, 0, x, z, SCHILD));
        }
        for (int i = 0; i < MARKISEN_LICHTER; i++) {
            // The row starts 2 pixels in and steps 4 pixels. The 14 lamps run from x = −26 to x =
            // 26.
            float x = -halbeBreite + JE_BLOCK / 4 + i * SCHRITT;
            float z = hoehe(MARKISE_HOEHE);
            liste.add(new Platz(Gruppe.MARKISE, i, MARKISEN_LICHTER, 0, x, z, SCHILD));
        }
        // 28 − 4 = 24, the middle of each outer wall column.
        float pfosten = halbeBreite - JE_BLOCK / 2;
        for (int seite = 0; seite < 2; seite++) {
            float x = seite == 0 ? -pfosten : pfosten;
            for (int i = 0; i < PFOSTEN_LICHTER; i++) {
                // Post lamps run from y = 22 down to 2 in steps of 4. They are given directly in
                // model pixels, not through hoehe(), and sit at z 0.
                float y = 2.75f * JE_BLOCK - i * (JE_BLOCK / 2);
                liste.add(new Platz(Gruppe.PFOSTEN, i, PFOSTEN_LICHTER, seite, x, y, 0f));
            }
        }
        // The returned list cannot be modified.
        return List.copyOf(liste);
    }

    /** Welche Farbe eine Lampe trägt, abwechselnd nach Gruppe und Index. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index) {
        return switch (gruppe) {
            case WELLE -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.BLAU;
            // Every fourth inner lamp is red (indices 2, 6, 10 …) and the rest are blue.
            case INNEN -> index % 4 == 2 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.BLAU;
            case MARKISE -> index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            case PFOSTEN -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.GELB;
        };
    }

    /** Ob eine Lampe gerade leuchtet — nach dem Takt der entsprechenden Riesenradgruppe. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit) {
        // The lamp switches in step with the matching Ferris wheel group, so changing the mapping
        // in Gruppe changes the timing.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, true);
    }
}
