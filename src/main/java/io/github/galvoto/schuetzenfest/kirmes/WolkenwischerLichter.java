package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Welche der Lichtgruppen des Wolkenwischers leuchtet und in welcher Farbe.
 * Gesteuert wird das über dieselbe Sequenz wie das Riesenrad (siehe
 * {@link RiesenradLichter}); jede Gruppe hier folgt ihrer Entsprechung dort.
 */
public final class WolkenwischerLichter {

    /** Die eigenständigen Teile eines Wolkenwischers. */
    public enum Teil { FEST, ARM_LINKS, ARM_RECHTS, BANK }

    /**
     * Die Lichtgruppen des Wolkenwischers, jede mit der Gruppe am Riesenrad,
     * nach deren Muster sie leuchtet.
     */
    public enum Gruppe {
        /**
         * Several groups share one Riesenrad group (BANK, WAND and SCHILD all follow FELGE), so
         * they switch on and off together while keeping their own colours from farbe.
         */
        BANK(RiesenradLichter.Gruppe.FELGE),
        LEHNE(RiesenradLichter.Gruppe.GONDEL),
        ARM(RiesenradLichter.Gruppe.SPEICHE),
        PYLON(RiesenradLichter.Gruppe.BEIN),
        PODEST(RiesenradLichter.Gruppe.SOCKEL),
        WAND(RiesenradLichter.Gruppe.FELGE),
        SCHILD(RiesenradLichter.Gruppe.FELGE),
        SCHRIFT(RiesenradLichter.Gruppe.NABE),
        STERN(RiesenradLichter.Gruppe.NABE),
        TURM(RiesenradLichter.Gruppe.BEIN),
        TREPPE(RiesenradLichter.Gruppe.BEIN),
        KASSE(RiesenradLichter.Gruppe.SOCKEL),
        STRAHL(RiesenradLichter.Gruppe.SPEICHE),
        GELAENDER(RiesenradLichter.Gruppe.BEIN);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        /** Die Gruppe am Riesenrad, nach deren Muster diese Gruppe leuchtet. */
        public RiesenradLichter.Gruppe entsprechung() {
            return this.entsprechung;
        }
    }

    /** Die Farben der Lehnen, reihum nach Platz vergeben. */
    public static final RiesenradLichter.Farbe[] LEHNEN_FARBEN = {
            RiesenradLichter.Farbe.ROT, RiesenradLichter.Farbe.GELB, RiesenradLichter.Farbe.BLAU,
            RiesenradLichter.Farbe.GRUEN, RiesenradLichter.Farbe.PINK, RiesenradLichter.Farbe.ORANGE,
            RiesenradLichter.Farbe.VIOLETT, RiesenradLichter.Farbe.WARMWEISS,
    };

    private WolkenwischerLichter() {
    }

    /**
     * Welche Farbe ein Licht einer Gruppe hat.
     *
     * @param index seine Nummer in der Gruppe
     * @param platz wo die Gruppe sitzt; manche Gruppen wechseln die Farbe danach
     */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            // floorMod keeps negative indices in 0..5, and the six colours are taken in
            // declaration order of RiesenradLichter.Farbe, so reordering that enum changes these
            // lights.
            case BANK, WAND -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            // One colour per seat, cycling through all eight: seat 9 gives 9 mod 8 = 1, GELB.
            case LEHNE -> LEHNEN_FARBEN[Math.floorMod(platz, LEHNEN_FARBEN.length)];
            // Plain % is enough here because only == 0 is tested; a negative odd index gives -1
            // and takes the second colour like any odd index.
            case ARM -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case PYLON -> index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            case PODEST -> index % 4 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
            case SCHILD -> index % 5 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            case SCHRIFT -> RiesenradLichter.Farbe.GELB;
            // Every fourth light is warm white, and the rest share one colour chosen by the seat:
            // seat 7 gives 7 mod 5 = 2, BLAU.
            case STERN -> index % 4 == 0 ? RiesenradLichter.Farbe.WARMWEISS
                    : (new RiesenradLichter.Farbe[]{RiesenradLichter.Farbe.GELB, RiesenradLichter.Farbe.PINK,
                    RiesenradLichter.Farbe.BLAU, RiesenradLichter.Farbe.ORANGE, RiesenradLichter.Farbe.GRUEN})[Math.floorMod(platz, 5)];
            // Adding platz shifts the pattern by one on neighbouring seats: index 0 is PINK on
            // seat 0 and WARMWEISS on seat 1.
            case TURM -> Math.floorMod(index + platz, 2) == 0 ? RiesenradLichter.Farbe.PINK : RiesenradLichter.Farbe.WARMWEISS;
            case TREPPE -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.GRUEN;
            case KASSE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case STRAHL -> platz % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.ORANGE;
            case GELAENDER -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.BLAU;
        };
    }

    /** Ob ein Licht dieser Gruppe gerade leuchtet, nach dem Muster der Entsprechung am Riesenrad. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit, boolean faehrt) {
        // When and how long a light shines comes entirely from the matching Riesenrad group; only
        // the colour is decided here.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
    }
}
