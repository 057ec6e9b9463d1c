package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Lichtprogramm des Freefalls: jede Lichtgruppe hat ihre Farbe und laeuft im
 * Blinkprogramm eines Riesenrad-Gegenstuecks mit.
 */
public final class FreefallLichter {
    /**
     * Lichtgruppen des Turms, je mit der Riesenrad-Gruppe, deren Blinkprogramm sie uebernehmen.
     */
    public enum Gruppe {
        /**
         * Several tower groups share one Ferris-wheel group and so blink in step with each other,
         * e.g. KRONE, DACH and SCHILDRAND all follow FELGE.
         */
        KRONE(RiesenradLichter.Gruppe.FELGE),
        TURM(RiesenradLichter.Gruppe.BEIN),
        RING(RiesenradLichter.Gruppe.GONDEL),
        SPITZE(RiesenradLichter.Gruppe.NABE),
        PLATTFORM(RiesenradLichter.Gruppe.SOCKEL),
        STREBE(RiesenradLichter.Gruppe.SPEICHE),
        LEUCHTKOPF(RiesenradLichter.Gruppe.NABE),
        DACH(RiesenradLichter.Gruppe.FELGE),
        UNTERDACH(RiesenradLichter.Gruppe.SPEICHE),
        FUSSRING(RiesenradLichter.Gruppe.GONDEL),
        GELAENDER(RiesenradLichter.Gruppe.SOCKEL),
        SCHILD(RiesenradLichter.Gruppe.NABE),
        SCHILDRAND(RiesenradLichter.Gruppe.FELGE);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /** Farbfolge der Dachlichter nach Umfangsplatz. */
    private static final RiesenradLichter.Farbe[] DACH_FARBEN = {
        RiesenradLichter.Farbe.ROT, RiesenradLichter.Farbe.GELB, RiesenradLichter.Farbe.PINK,
        RiesenradLichter.Farbe.WARMWEISS, RiesenradLichter.Farbe.ORANGE, };

    private FreefallLichter() {}

    /**
     * Farbe der Lampe an Gruppe, Laufnummer in der Gruppe und Umfangsplatz.
     *
     * <p>Kein {@code default}-Fall: neue Gruppen bekommen eine Farbe, oder sie bauen nicht.
     */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            // Cycles through the first six Farbe constants in declaration order, so Farbe must
            // keep at least six. floorMod keeps negative indices in 0..5.
            case KRONE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            // Checkerboard: the colour flips with each step in index or platz. Index 2 on platz 1
            // gives 3, which is odd, so warm white.
            case TURM -> Math.floorMod(index + platz, 2) == 0
                    ? RiesenradLichter.Farbe.BLAU
                    : RiesenradLichter.Farbe.WARMWEISS;
            // Index is fixed at 0, so every lamp of the ring on one platz gets the same gondola
            // colour.
            case RING, FUSSRING -> RiesenradLichter.farbe(RiesenradLichter.Gruppe.GONDEL, 0, platz);
            case SPITZE -> RiesenradLichter.Farbe.ROT;
            // Every fourth lamp, starting with index 0, is yellow.
            case PLATTFORM -> index % 4 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case STREBE -> Math.floorMod(index, 2) == 0 ? RiesenradLichter.Farbe.VIOLETT : RiesenradLichter.Farbe.PINK;
            case LEUCHTKOPF, SCHILD -> RiesenradLichter.Farbe.WARMWEISS;
            // Off platz 0 the colour depends only on the platz. Platz 7 gives 7 mod 5 = 2, which
            // is PINK.
            case DACH -> {
                    // Auf Platz 0 ist jede zweite Lampe warmweiss, sonst Farbe nach Platz.
                    yield platz == 0 && index % 2 == 1
                        ? RiesenradLichter.Farbe.WARMWEISS
                        : DACH_FARBEN[Math.floorMod(platz, DACH_FARBEN.length)];
                }
            // Only the lamp with index 3 is yellow.
            case UNTERDACH -> index == 3 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case GELAENDER -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.ORANGE;
                // Goldgelb, jede dritte Lampe pink.
            case SCHILDRAND -> index % 3 == 0 ? RiesenradLichter.Farbe.PINK : RiesenradLichter.Farbe.GELB;
        };
    }

    /**
     * Leuchtet die Lampe gerade? Dasselbe Programm wie beim Riesenrad, nur das Schild
     * laeuft eigen.
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit, boolean faehrt) {
        return switch (gruppe) {
            // The sign passes platz as the letter number. Its entsprechung is never used here.
            case SCHILD -> schild(platz, anzahl, zeit, faehrt);
            default -> RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
        };
    }

    /**
     * Schild: im Stillstand ganz an; beim Lauflicht gehen die Buchstaben nacheinander an,
     * beim Wechselblinken blinkt es im Ganzen.
     */
    static boolean schild(int buchstabe, int anzahl, float zeit, boolean faehrt) {
        if (!faehrt) return true;
        var programm = RiesenradLichter.programm(zeit);
        if (programm == RiesenradLichter.Programm.LAUFLICHT) {
            // Counts steps of 5 time units over a period of anzahl + 5 steps. A step value of 0
            // leaves every letter dark; after that one more letter lights per step. The full sign
            // then holds for five steps before it starts again. With anzahl 8 a cycle lasts 13
            // steps.
            return buchstabe < Math.floorMod(takt(zeit, 5), anzahl + 5);
        }
        if (programm == RiesenradLichter.Programm.WECHSELBLINKEN) {
            // Switches every 10 time units, so one on-off period is 20.
            return Math.floorMod(takt(zeit, 10), 2) == 0;
        }
        // Any other program keeps the sign fully lit.
        return true;
    }

    private static int takt(float zeit, int ticks) {
        // floor rather than a plain cast, so negative times also round down. Zeit 12 with ticks 5
        // gives step 2.
        return (int) Math.floor(zeit / ticks);
    }
}
