package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.kirmes.RiesenradLichter.Farbe;

/**
 * Farben und Einschalt-Plan der Hexentanz-Lichter. Jede Gruppe blinkt wie ihre
 * entsprechende Riesenrad-Gruppe.
 */
public final class HexentanzLichter {

    /** Lichter je Turmkette. */
    public static final int TURM_LICHTER = 6 * 3 + 2 * 2;

    /** Lichter je Zackengruppe. */
    public static final int ZACKEN_LICHTER = 3;

    /** Lichter je Ring um die Trommel. */
    public static final int TROMMEL_LICHTER = 24;

    /** Lichter an jedem Arm. */
    public static final int ARM_LICHTER = 5 * 2;

    /** Lichter je Gondelseite. */
    public static final int GONDEL_LICHTER = 2 * 3;

    /** Lichter um die Plattform. */
    public static final int PLATTFORM_LICHTER = 96;

    /** Lichter je Medaillon. */
    public static final int MEDAILLON_LICHTER = 28;

    /** Lichter um den Kessel. */
    public static final int KESSEL_LICHTER = 8;

    /** Gondelfarben, reihum je Arm. */
    private static final Farbe[] GONDEL_FARBEN = {Farbe.ORANGE, Farbe.GRUEN, Farbe.VIOLETT, Farbe.ROT};

    private HexentanzLichter() {}

    /** Farbe der Gondel-Lampen eines Arms. */
    public static RiesenradLichter.Farbe gondelFarbe(int arm) {
        // floorMod keeps negative arm numbers in range. Arms 0 and 4 both get orange.
        return GONDEL_FARBEN[Math.floorMod(arm, GONDEL_FARBEN.length)];
    }

    /** Farbe einer Lampe. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            // Every third lamp is yellow, shifted by the lamella number so neighbouring chains
            // stagger. Lamella 0 starts with index 0, lamella 1 with index 2.
            case TURM -> Math.floorMod(index + platz, 3) == 0 ? Farbe.GELB : Farbe.WARMWEISS;
            // Index 1 is the raised middle spike.
            case ZACKEN -> index == 1 ? Farbe.ROT : Farbe.ORANGE;
            // The lower ring counts 47..24, so the colours alternate unbroken around the whole run
            // of 48.
            case TROMMEL -> index % 2 == 0 ? Farbe.ORANGE : Farbe.GELB;
            case ARM -> index % 2 == 0 ? Farbe.ROT : Farbe.GELB;
            // Indices 1, 4, 7 and 10 are the middle lamps of each row of three.
            case GONDEL -> index % 3 == 1 ? Farbe.WARMWEISS : gondelFarbe(platz);
            // 24 of the 96 ring lamps are red.
            case PLATTFORM -> index % 4 == 0 ? Farbe.ROT : Farbe.WARMWEISS;
            // This takes the first six Farbe constants in declaration order. Reordering Farbe
            // changes the back wall's colours.
            case RUECKWAND -> Farbe.values()[Math.floorMod(index, 6)];
            case MEDAILLON -> index % 2 == 0 ? Farbe.ROT : Farbe.WARMWEISS;
            case TAFEL -> index % 2 == 0 ? Farbe.BLAU : Farbe.WARMWEISS;
            case KASSE -> index % 2 == 0 ? Farbe.GELB : Farbe.ROT;
            // There is no default branch. A new Gruppe constant will not compile until it gets a
            // case here.
            case KESSEL -> Farbe.GRUEN;
        };
    }

    /** Lampengruppen des Hexentanzes. */
    public enum Gruppe {
        /**
         * The ordinal goes into Platz.name(), so reordering these constants renames every lamp.
         * Groups that share a ride group blink with the same pattern.
         */
        TURM(RiesenradLichter.Gruppe.BEIN),
        ZACKEN(RiesenradLichter.Gruppe.NABE),
        TROMMEL(RiesenradLichter.Gruppe.FELGE),
        ARM(RiesenradLichter.Gruppe.SPEICHE),
        GONDEL(RiesenradLichter.Gruppe.GONDEL),
        PLATTFORM(RiesenradLichter.Gruppe.SOCKEL),
        RUECKWAND(RiesenradLichter.Gruppe.FELGE),
        MEDAILLON(RiesenradLichter.Gruppe.FELGE),
        TAFEL(RiesenradLichter.Gruppe.SOCKEL),
        KASSE(RiesenradLichter.Gruppe.SOCKEL),
        KESSEL(RiesenradLichter.Gruppe.NABE);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(final RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        /** Riesenrad-Gruppe, deren Blinkmuster gilt. */
        public RiesenradLichter.Gruppe entsprechung() { return entsprechung; }
    }

    /** Ob die Lampe zur Zeit leuchtet. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz,
                                   float zeit, boolean faehrt) {
        // faehrt is passed through, so the pattern follows whether the ride is running.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
    }
}
