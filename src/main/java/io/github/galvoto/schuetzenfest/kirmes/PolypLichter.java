/*
 * Holds the group sizes, the colour rules and the blink delegation for the Polyp lamps placed by
 * PolypLampen. Each Gruppe constant points to a Riesenrad group, and leuchtet passes the lamp's
 * index, count and placement on to RiesenradLichter under that group. The result is that the Polyp
 * blinks with the same patterns as the matching Riesenrad parts. farbe picks a colour from group,
 * index and placement alone, with no state.
 */
package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Gruppen, Farben und Takt der Polyp-Lampen. Der Takt wird von der
 * entsprechenden Riesenrad-Gruppe uebernommen.
 */
public final class PolypLichter {

    /** Gruppengroessen. */
    public static final int KRANZ_LICHTER = 20;
    public static final int KOPF_LICHTER = 20;
    public static final int ARM_LICHTER = 15;
    public static final int GONDEL_LICHTER = 4;
    public static final int SAEULEN_REIHEN = 5;
    public static final int SAEULEN_SEITEN = 4;
    public static final int SOCKEL_LICHTER = 36;
    /**
     * Four gondolas of eight rim lamps each.
     */
    public static final int RAND_LICHTER = 32;
    /**
     * 36 lamps per arch row, split into thirds by farbe.
     */
    public static final int BOGEN_LICHTER = 36;
    public static final int KRAKEN_LICHTER = 8;

    /** Lampengruppen, je mit der Riesenrad-Gruppe, deren Takt sie uebernehmen. */
    public enum Gruppe {
        /**
         * Several groups share one Riesenrad group: KOPF, KAPPE and SCHRIFT all blink like NABE.
         */
        KRANZ(RiesenradLichter.Gruppe.FELGE),
        KOPF(RiesenradLichter.Gruppe.NABE),
        ARM(RiesenradLichter.Gruppe.SPEICHE),
        GONDEL(RiesenradLichter.Gruppe.GONDEL),
        SAEULE(RiesenradLichter.Gruppe.BEIN),
        SOCKEL(RiesenradLichter.Gruppe.SOCKEL),
        KAPPE(RiesenradLichter.Gruppe.NABE),
        RAND(RiesenradLichter.Gruppe.GONDEL),
        BOGEN(RiesenradLichter.Gruppe.FELGE),
        RUECKWAND(RiesenradLichter.Gruppe.FELGE),
        SCHILD(RiesenradLichter.Gruppe.FELGE),
        SCHRIFT(RiesenradLichter.Gruppe.NABE),
        SAEULEN(RiesenradLichter.Gruppe.BEIN),
        KASSE(RiesenradLichter.Gruppe.SOCKEL);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        /** Die Riesenrad-Gruppe, deren Takt übernommen wird. */
        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /** Farben der fuenf Arme, fuer Gondel- und Randlampen. */
    private static final RiesenradLichter.Farbe[] ARM_FARBEN = {
        RiesenradLichter.Farbe.ROT, RiesenradLichter.Farbe.GELB,
        RiesenradLichter.Farbe.GRUEN, RiesenradLichter.Farbe.BLAU,
        RiesenradLichter.Farbe.PINK,
    };

    private PolypLichter() {
    }

    /** Farbe eines Arms; Gondel und Rand eines Armes leuchten darin. */
    public static RiesenradLichter.Farbe armFarbe(int arm) {
        // floorMod keeps any arm number in range: arm 7 maps to index 2 (GRUEN) and -1 to index 4
        // (PINK).
        return ARM_FARBEN[Math.floorMod(arm, ARM_FARBEN.length)];
    }

    /** Farbe einer Lampe nach Gruppe, Index und Platz. */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            // Cycles through the first six Farbe constants in declaration order, so index 6 wraps
            // back to the first.
            case KRANZ -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case KOPF -> index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            case ARM -> index % 2 == 0 ? RiesenradLichter.Farbe.PINK : RiesenradLichter.Farbe.BLAU;
            // Gondola and rim lamps use the placement, which is the arm number, so all lamps of
            // one arm share a colour.
            case GONDEL -> armFarbe(platz);
            // Adding the side to the row gives a checkerboard: side 0 row 0 is BLAU, while side 1
            // row 0 is WARMWEISS.
            case SAEULE -> Math.floorMod(index + platz, 2) == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            // Every fourth base lamp is yellow, 9 of the 36.
            case SOCKEL -> index % 4 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case KAPPE -> index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
            case RAND -> armFarbe(platz);
            // Thirds of twelve: indices 0 to 11 alternate green and blue, 12 to 23 red and orange,
            // 24 and up yellow and warm white.
            case BOGEN -> index < 12 ? (index % 2 == 0 ? RiesenradLichter.Farbe.GRUEN : RiesenradLichter.Farbe.BLAU)
                : index < 24 ? (index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.ORANGE)
                    : (index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS);
            case RUECKWAND -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case SCHILD -> index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            case SCHRIFT -> RiesenradLichter.Farbe.ROT;
            case SAEULEN -> index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
            case KASSE -> index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
        };
    }

    /** Ob die Lampe gerade leuchtet; folgt dem Takt der entsprechenden Riesenrad-Gruppe. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz,
                                   float zeit, boolean faehrt) {
        // The Polyp group is swapped for its Riesenrad counterpart; index, count, placement, time
        // and ride state are passed through unchanged.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
    }

}
