/*
 * Builds the fixed catalogue of lamp positions for the snack stand, given as plan coordinates in
 * blocks and converted to world units by quer, hoehe and tiefe. Sign-mounted lamps go through
 * amSchild, and ImbissPlan.schildOberkante supplies the height of the sign's upper edge at each
 * plan x. plaetze appends the groups in a fixed order and returns an unmodifiable list. farbe and
 * leuchtet give each lamp its colour and its on/off state; leuchtet borrows the blinking of the
 * matching Riesenrad group.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.ImbissPlan;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradLichter.Farbe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lampenplaetze und Farben am Imbiss; die Schildkante kommt aus {@link ImbissPlan}.
 */
public final class ImbissLampen {

    /** Masseinheiten je Block. */
    static final float JE_BLOCK = 8f;

    static final float BODEN = 24f;

    /** x-Mitte des Imbisses im Plan. */
    static final double MITTE_X = 5.5;

    public static final int GIEBEL_LICHTER = 14;

    public static final int TURM_LICHTER = 9;

    public static final int LAUF_LICHTER = 14;

    public static final int KLAPPEN_LICHTER = 10;

    public static final int PFOSTEN_LICHTER = 6;

    /** Dachlampen je Seite: {Plan-z, Hoehe in Bloecken}. */
    static final double[][] DACHSTUFEN = {
        {1.25, 3.5}, {1.75, 4.0}, {2.25, 4.5}, {2.75, 5.0},
        {3.25, 5.0}, {3.75, 4.5}, {4.25, 4.0}, {4.75, 3.5},
    };

    /**
     * One roof lamp per DACHSTUFEN row, 8 per side; the heights rise from 3.5 to 5 blocks and fall
     * back again.
     */
    public static final int DACH_LICHTER = DACHSTUFEN.length;

    static final double SCHILD_Z = 0.84;

    /** Abstand der Lampen von der Kante. */
    static final double KANTE_TIEFER = 0.08;

    /** Lampengruppen; jede blinkt wie ihre Riesenrad-Entsprechung. */
    public enum Gruppe {
        GIEBEL(RiesenradLichter.Gruppe.FELGE),
        TURM(RiesenradLichter.Gruppe.BEIN),
        LAUF(RiesenradLichter.Gruppe.FELGE),
        KLAPPE(RiesenradLichter.Gruppe.SOCKEL),
        PFOSTEN(RiesenradLichter.Gruppe.BEIN),
        DACH(RiesenradLichter.Gruppe.FELGE);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(final RiesenradLichter.Gruppe entsprechung) { this.entsprechung = entsprechung; }

        /** Riesenrad-Gruppe, deren Blinkmuster gilt. */
        public RiesenradLichter.Gruppe entsprechung() { return entsprechung; }
    }

    /** Ein Lampenplatz. */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {

        /** Name der Lampe aus Gruppe, Platz und Index. */
        public String name() {
            // Uses the ordinal of this class's Gruppe, so reordering the enum constants changes
            // every lamp name.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        /**
         * The colour depends only on group and index, so both sides of a group get the same
         * pattern.
         */
        public Farbe farbe() {
            return ImbissLampen.farbe(gruppe, index);
        }
    }

    private ImbissLampen() {}

    // ----------------------------------------------------------------------
    // Koordinaten (Plan in Bloecken -> Welt).
    // ----------------------------------------------------------------------

    static float quer(double planX) { return (float) ((planX - MITTE_X) * JE_BLOCK); }

    /**
     * World y falls as blocks rise: hoehe(0)=24, hoehe(3)=0, hoehe(5)=-16.
     */
    static float hoehe(double bloecke) { return (float) (BODEN - bloecke * JE_BLOCK); }

    /**
     * tiefe(SCHILD_Z)=6.72 and tiefe(0.04)=0.32.
     */
    static float tiefe(double planZ) { return (float) (planZ * JE_BLOCK); }

    /** Lampe am Schild, bx und Hoehe relativ zum Schild. */
    private static Platz amSchild(Gruppe g, int index, int anzahl, int platz,
                                  double bx, double hoeheUeberSchild) {
        // The sign starts one block right and three blocks up in the plan; for example bx=1.25
        // gives quer(2.25)=(2.25-5.5)·8=-26.
        return new Platz(g, index, anzahl, platz,
            quer(1.0 + bx),
            hoehe(3.0 + hoeheUeberSchild),
            tiefe(SCHILD_Z));
    }

    // ----------------------------------------------------------------------
    // Katalog.
    // ----------------------------------------------------------------------

    /** Alle Lampenplaetze des Imbisses. */
    public static List<Platz> plaetze() {
        final List<Platz> liste = new ArrayList<>();

        // Giebel: entlang der Schild-Oberkante.
        for (int i = 0; i < GIEBEL_LICHTER; i++) {
            // bx runs from 1.25 to 7.75 in steps of 0.5; each lamp sits 0.08 below the sign edge
            // at that x.
            final double bx = 1.25 + i * 0.5;
            liste.add(amSchild(Gruppe.GIEBEL, i, GIEBEL_LICHTER, 0, bx,
                    ImbissPlan.schildOberkante(bx) - KANTE_TIEFER));
        }

        // Tuerme links und rechts: erst die Aussenkante hoch, dann die Oberkante entlang.
        for (int seite = 0; seite < 2; seite++) {
            final double kant = seite == 0 ? 0.0 : 8.0;
            // Left tower outer edge at 0.08, right tower outer edge at 8.92; both are inset from a
            // one-block-wide tower.
            final double aussen = seite == 0
                    ? kant + KANTE_TIEFER : kant + 1.0 - KANTE_TIEFER;
            int i = 0;
            // Heights 0.25, 0.75, 1.25 and 1.75; i continues into the next loop, giving indices
            // 0..8, which is nine lamps.
            for (int k = 0; k < 4; k++) {
                liste.add(amSchild(Gruppe.TURM, i++, TURM_LICHTER, seite,
                        aussen, 0.25 + k * 0.5));
            }
            for (int k = 0; k < 5; k++) {
                // t runs from 0.08 to 0.92 in steps of 0.21, mirrored on the right side so that
                // both sides count from the outer edge inward.
                final double t = KANTE_TIEFER + k * 0.84 / 4.0;
                final double bx = seite == 0 ? kant + t : kant + 1.0 - t;
                liste.add(amSchild(Gruppe.TURM, i++, TURM_LICHTER, seite, bx,
                        ImbissPlan.schildOberkante(bx) - KANTE_TIEFER));
            }
        }

        // Lauflicht knapp ueber der Schild-Unterkante.
        for (int i = 0; i < LAUF_LICHTER; i++) {
            // Same x positions as the gable lamps, 0.16 above the sign base.
            liste.add(amSchild(Gruppe.LAUF, i, LAUF_LICHTER, 0,
                    1.25 + i * 0.5, 0.16));
        }

        // Klappe.
        for (int i = 0; i < KLAPPEN_LICHTER; i++) {
            final double x = 3.25 + i * 0.5;
            liste.add(new Platz(Gruppe.KLAPPE, i, KLAPPEN_LICHTER, 0,
                    quer(x), hoehe(2.78),
                    tiefe(0.04)));
        }

        // Pfosten links und rechts.
        for (int seite = 0; seite < 2; seite++) {
            // x is 1.5 or 9.5, with heights from 0.25 to 2.75 blocks.
            final double x = (seite == 0 ? 1 : 9) + 0.5;
            for (int i = 0; i < PFOSTEN_LICHTER; i++) {
                liste.add(new Platz(Gruppe.PFOSTEN, i, PFOSTEN_LICHTER, seite, quer(x),
                        hoehe(0.25 + i * 0.5),
                        tiefe(0.97)));
            }
        }

        // Dachkontur an beiden Seiten.
        for (int seite = 0; seite < 2; seite++) {
            // Just outside the plan width 0..11; quer gives ±44.32, symmetric about MITTE_X.
            final double x = seite == 0
                    ? -0.04
                    : 11.04;
            for (int i = 0; i < DACH_LICHTER; i++) {
                liste.add(new Platz(Gruppe.DACH, i, DACH_LICHTER, seite, quer(x),
                        hoehe(DACHSTUFEN[i][1]),
                        tiefe(DACHSTUFEN[i][0])));
            }
        }

        return List.copyOf(liste);
    }

    /** Farbe einer Lampe. */
    public static Farbe farbe(Gruppe gruppe, int index) {
        return switch (gruppe) {
            // floorMod keeps even a negative index within the four colours.
            case GIEBEL -> new Farbe[]{Farbe.WARMWEISS, Farbe.GELB, Farbe.ORANGE, Farbe.ROT}
                [Math.floorMod(index, 4)];
            case TURM -> index % 2 == 0 ? Farbe.ROT : Farbe.WARMWEISS;
            case LAUF -> Farbe.WARMWEISS;
            case KLAPPE -> index % 2 == 0 ? Farbe.GELB : Farbe.WARMWEISS;
            case PFOSTEN -> index % 2 == 0 ? Farbe.ROT : Farbe.GELB;
            case DACH -> index % 2 == 0 ? Farbe.ORANGE : Farbe.WARMWEISS;
        };
    }

    /** Ob die Lampe zur Zeit leuchtet; der Imbiss gilt immer als in Betrieb. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz,
                                   float zeit) {
        // faehrt is passed as true on every call.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, true);
    }
}
