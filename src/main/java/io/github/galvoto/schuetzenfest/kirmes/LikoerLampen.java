package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Lampen des Likörstandes: ihre Plätze am Bau, ihre Startfarben und welche gerade
 * leuchten.
 *
 * <p>Welche Lampen einer Gruppe brennen, rechnet {@link RiesenradLichter#leuchtet} —
 * jede Gruppe hier folgt der Logik einer Gruppe am Rad. Die Höhen der Wellenlinie
 * kommen aus {@link LikoerPlan#schildOberkante}.
 */
public final class LikoerLampen {

    /** Wofür eine Gruppe am Likörstand steht — und welcher Gruppe am Rad sie folgt. */
    public enum Gruppe {
        /** Lichter entlang der Schildoberkante. */
        WELLE(RiesenradLichter.Gruppe.FELGE),
        /** Zweite Reihe, etwas tiefer unter der Schildoberkante. */
        INNEN(RiesenradLichter.Gruppe.SOCKEL),
        /** Lichter auf Höhe der Markise. */
        MARKISE(RiesenradLichter.Gruppe.FELGE),
        /** Lichter am Behang über der Theke. */
        BEHANG(RiesenradLichter.Gruppe.BEIN),
        /** Lichter an den Riesenflaschen. */
        FLASCHE(RiesenradLichter.Gruppe.BEIN),
        /** Lichter an den Seitenwänden. */
        SEITE(RiesenradLichter.Gruppe.FELGE);

        /**
         * Several groups share one wheel group. WELLE, MARKISE and SEITE all follow FELGE.
         */
        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        /** Die Gruppe am Rad, deren Logik diese Gruppe mitbekommt. */
        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /** Ein Platz: Gruppe, Index in der Gruppe, Anzahl, Platz-Nummer und Lage in Pixeln. */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {

        /** Eindeutiger Name des Platzes. */
        public String name() {
            // The name is built from the enum ordinal, so reordering Gruppe changes every name.
            // Group, platz and index together keep it unique.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return LikoerLampen.farbe(gruppe, index);
        }
    }

    private LikoerLampen() {}

    /** Pixel je Block. */
    static final float JE_BLOCK = 8f;

    static final float SCHRITT = 4f;

    /** Bodenhöhe in Pixeln, von der die Höhen nach oben abgezogen werden. */
    static final float BODEN = 24f;

    /** Anzahl der Lichter je Gruppe (bei Flaschen und Seiten je Platz). */
    public static final int WELLEN_LICHTER = 35;

    public static final int INNEN_LICHTER = 21;
    public static final int MARKISEN_LICHTER = 14;
    public static final int BEHANG_LICHTER = 15;
    public static final int FLASCHEN_LICHTER = 6;
    public static final int SEITEN_LICHTER = 12;

    static final double WELLE_TIEFER = 0.1D;
    static final double INNEN_TIEFER = 0.28D;
    static final double MARKISE_HOEHE = 3.12D;
    /** Abstand vor der Front. */
    static final float SCHILD = -0.4f;

    static final double BEHANG_HOEHE = 2.32D;

    /** Alle Plätze, in Pixel-Koordinaten des Baus. */
    public static List<Platz> plaetze() {
        List<Platz> liste = new ArrayList<>();

        // X is measured from the middle of the stand. Here 7 / 2 × 8 = 28 pixels, so the stand
        // spans -28 to 28.
        float halbeBreite = LikoerPlan.BREITE / 2f * JE_BLOCK;
        // Oben: der Bogen folgt der Wellenlinie.
        for (int i = 0; i < WELLEN_LICHTER; i++) {
            // Each light sits in the middle of its own slot. With 35 lights over 7 blocks a slot
            // is 0.2 blocks wide. Light 0 is at bx = 0.1, which is x = -28 + 0.8 = -27.2, and the
            // last is at bx = 6.9.
            double bx = (i + 0.5D) * LikoerPlan.BREITE / WELLEN_LICHTER;
            float x = -halbeBreite + (float) bx * JE_BLOCK;
            liste.add(new Platz(Gruppe.WELLE, i, WELLEN_LICHTER, 0, x,
                    hoehe(LikoerPlan.schildOberkante(bx) - WELLE_TIEFER), SCHILD));
        }
        // Darunter eine zweite Reihe, entlang der ganzen Breite.
        for (int i = 0; i < INNEN_LICHTER; i++) {
            double bx = (i + 0.5D) * LikoerPlan.BREITE / INNEN_LICHTER;
            float x = -halbeBreite + (float) bx * JE_BLOCK;
            liste.add(new Platz(Gruppe.INNEN, i, INNEN_LICHTER, 0, x,
                    hoehe(LikoerPlan.schildOberkante(bx) - INNEN_TIEFER), SCHILD));
        }
        // Auf Höhe der Markise.
        for (int i = 0; i < MARKISEN_LICHTER; i++) {
            // The step is 4 pixels, starting 2 pixels in. The 14 lights run from x = -26 to -26 +
            // 13 × 4 = 26, across the full width.
            float x = -halbeBreite + 2f + i * 4f;
            liste.add(new Platz(Gruppe.MARKISE, i, MARKISEN_LICHTER, 0, x, hoehe(MARKISE_HOEHE), SCHILD));
        }
        // Über der Theke, über die fünf inneren Blöcke verteilt.
        float behangLinks = -halbeBreite + 8f;
        // The 5 inner blocks give 40 pixels. Spread over 15 lights that is about 2.67 pixels
        // apart, starting at x = -20, so the lights cover -20 to 20.
        float abstand = (LikoerPlan.BREITE - 2) * JE_BLOCK / BEHANG_LICHTER;
        for (int i = 0; i < BEHANG_LICHTER; i++) {
            float x = behangLinks + (i + 0.5f) * abstand;
            liste.add(new Platz(Gruppe.BEHANG, i, BEHANG_LICHTER, 0, x, hoehe(BEHANG_HOEHE), SCHILD));
        }
        // An den Flaschen: je Flasche zwei Reihen, je sechs Lichter übereinander.
        float flaschenMitte = halbeBreite - 4f;
        float kante = 3f;
        float flaschenFront = 0.6f;
        for (int seite = 0; seite < 2; seite++) {
            float mitte = seite == 0 ? -flaschenMitte : flaschenMitte;
            for (int reihe = 0; reihe < 2; reihe++) {
                float x = mitte + (reihe == 0 ? -kante : kante);
                for (int i = 0; i < FLASCHEN_LICHTER; i++) {
                    // Heights run from 0.2 to 2.8 blocks in steps of 0.52. FLASCHEN_LICHTER must
                    // stay at least 2, or the division by zero makes the height NaN.
                    double hoch = 0.2D + i * 2.6D / (FLASCHEN_LICHTER - 1);
                    // Each bottle row gets its own platz from 0 to 3, so names stay unique across
                    // the four rows.
                    liste.add(new Platz(Gruppe.FLASCHE, i, FLASCHEN_LICHTER, seite * 2 + reihe, x,
                            hoehe(hoch), flaschenFront));
                }
            }
        }
        // An den Seitenwänden, entlang der Tiefe.
        for (int seite = 0; seite < 2; seite++) {
            // At ±28.4 pixels the lights sit just outside the side walls.
            float x = (seite == 0 ? -1 : 1) * (halbeBreite + 0.4f);
            for (int i = 0; i < SEITEN_LICHTER; i++) {
                // z = 8 + (i + 0.5) × 2, so the lights run from 9 to 31 pixels, over the three
                // depth rows behind the front.
                float z = 8f + (i + 0.5f) * (LikoerPlan.TIEFE - 1) * JE_BLOCK / SEITEN_LICHTER;
                liste.add(new Platz(Gruppe.SEITE, i, SEITEN_LICHTER, seite, x, hoehe(2.88D), z));
            }
        }
        // The returned list cannot be modified.
        return List.copyOf(liste);
    }

    static float hoehe(double bloecke) {
        // Higher positions give smaller values. 0 blocks → 24, 3 blocks → 0, MARKISE_HOEHE 3.12 →
        // -0.96.
        return (float) (BODEN - bloecke * JE_BLOCK);
    }

    /** Startfarbe einer Lampe in ihrer Gruppe. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index) {
        return switch (gruppe) {
            case WELLE -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.GELB;
            case INNEN -> index % 3 == 1 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GRUEN;
            // This cycles through the first six colours, so Farbe must have at least six
            // constants. floorMod keeps negative indices in range.
            case MARKISE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case BEHANG -> index % 3 == 1 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
            case FLASCHE -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case SEITE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
        };
    }

    /** Ob die Lampe gerade leuchtet — nach der Logik der entsprechenden Gruppe am Rad. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit) {
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, true);
    }
}
