/*
 * Gives each lamp of the Musikexpress light groups a colour and tells whether it is lit. farbe
 * picks the colour per group from the lamp's index, the group's lamp count and the seat. leuchtet
 * hands the lit test to RiesenradLichter under the group's Riesenrad counterpart, so timing and
 * colour are decided separately. No state is held and every member is static.
 */
package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Lichtgruppen des Musikexpress. Jede Gruppe übernimmt das Blinkmuster einer
 * Gruppe des Riesenrads, hat aber eigene Farben.
 */
public final class MusikexpressLichter {

    /**
     * Each constant names the Riesenrad group whose blink pattern it borrows, and several share
     * one. FELGE backs BAHN, FASSADE, DECKE, FAECHER and GIRLANDE, so with equal arguments those
     * five are lit at the same moments.
     */
    public enum Gruppe {
        BAHN(RiesenradLichter.Gruppe.FELGE),
        ARM(RiesenradLichter.Gruppe.SPEICHE),
        WAGEN(RiesenradLichter.Gruppe.GONDEL),
        KRONE(RiesenradLichter.Gruppe.NABE),
        SAEULE(RiesenradLichter.Gruppe.BEIN),
        DREHKRANZ(RiesenradLichter.Gruppe.SOCKEL),
        FASSADE(RiesenradLichter.Gruppe.FELGE),
        TURM(RiesenradLichter.Gruppe.BEIN),
        DACH(RiesenradLichter.Gruppe.SPEICHE),
        SCHRIFT(RiesenradLichter.Gruppe.BEIN),
        STERN(RiesenradLichter.Gruppe.GONDEL),
        KASSE(RiesenradLichter.Gruppe.SOCKEL),
        DECKE(RiesenradLichter.Gruppe.FELGE),
        PFEILER(RiesenradLichter.Gruppe.BEIN),
        FAECHER(RiesenradLichter.Gruppe.FELGE),
        BOGEN(RiesenradLichter.Gruppe.BEIN),
        ROSETTE(RiesenradLichter.Gruppe.NABE),
        GIRLANDE(RiesenradLichter.Gruppe.FELGE),
        STRAHL(RiesenradLichter.Gruppe.SPEICHE);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        /**
         * Die Riesenrad-Gruppe, deren Blinkmuster diese Gruppe übernimmt.
         */
        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /**
     * Farbfolge der Gruppe SCHRIFT, nach Platz.
     */
    private static final RiesenradLichter.Farbe[] SCHRIFT_FARBEN = {
            RiesenradLichter.Farbe.GELB, RiesenradLichter.Farbe.GELB,
            RiesenradLichter.Farbe.ORANGE, RiesenradLichter.Farbe.ORANGE,
            RiesenradLichter.Farbe.ROT, RiesenradLichter.Farbe.PINK,
            RiesenradLichter.Farbe.PINK, RiesenradLichter.Farbe.VIOLETT,
            RiesenradLichter.Farbe.BLAU, RiesenradLichter.Farbe.BLAU,
            RiesenradLichter.Farbe.GRUEN, RiesenradLichter.Farbe.GRUEN,
            RiesenradLichter.Farbe.GRUEN };

    private MusikexpressLichter() {}

    /**
     * Farbe einer Lampe der Gruppe.
     */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index,
            int anzahl, int platz) {
        // The switch covers every constant and has no default, so a new Gruppe constant will not
        // compile until it is given a colour here. Only ARM reads anzahl.
        return switch (gruppe) {
            // Die ersten sechs Farben reihum.
            case BAHN -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            // Erste Lampe rot, letzte gelb, dazwischen warmweiß.
            case ARM -> index == 0 ? RiesenradLichter.Farbe.ROT
                    : index == anzahl - 1 ? RiesenradLichter.Farbe.GELB
                        : RiesenradLichter.Farbe.WARMWEISS;
            // Wie die Gondeln des Riesenrads.
            case WAGEN -> RiesenradLichter.farbe(RiesenradLichter.Gruppe.GONDEL,
                    0, platz);
            // Pink and yellow alternate along the group, shifted by the seat. Index 3 on seat 1
            // gives floorMod(4, 2) = 0, pink, and the same lamp on seat 2 is yellow.
            case KRONE -> Math.floorMod(index + platz, 2) == 0
                    ? RiesenradLichter.Farbe.PINK
                    : RiesenradLichter.Farbe.GELB;
            case SAEULE -> Math.floorMod(index + platz, 2) == 0
                    ? RiesenradLichter.Farbe.BLAU
                    : RiesenradLichter.Farbe.WARMWEISS;
            // Only the index counts here, so the pattern is the same on every seat.
            case DREHKRANZ -> index % 2 == 0
                    ? RiesenradLichter.Farbe.VIOLETT
                    : RiesenradLichter.Farbe.WARMWEISS;
            // Same rule as BAHN; floorMod keeps a negative index within 0 to 5.
            case FASSADE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case TURM -> index % 2 == 0 ? RiesenradLichter.Farbe.PINK
                    : RiesenradLichter.Farbe.BLAU;
            // Platz 1 ganz warmweiß, sonst jede vierte Lampe orange.
            case DACH -> platz == 1 ? RiesenradLichter.Farbe.WARMWEISS
                    : index % 4 == 0 ? RiesenradLichter.Farbe.ORANGE
                        : RiesenradLichter.Farbe.GELB;
            // SCHRIFT_FARBEN has 13 entries, so seats wrap around. Seat 14 gives floorMod(14, 13)
            // = 1 and seat 13 starts again at entry 0.
            case SCHRIFT -> SCHRIFT_FARBEN[Math.floorMod(platz,
                    SCHRIFT_FARBEN.length)];
            case STERN -> RiesenradLichter.Farbe.GELB;
            case KASSE -> index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS
                    : RiesenradLichter.Farbe.GELB;
            // Every third lamp starting at index 1 (1, 4, 7, ...) is yellow.
            case DECKE -> index % 3 == 1 ? RiesenradLichter.Farbe.GELB
                    : RiesenradLichter.Farbe.WARMWEISS;
            case PFEILER -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            // Pink, yellow and warm white repeat by index. Index 5 gives floorMod(5, 3) = 2, warm
            // white.
            case FAECHER -> switch (Math.floorMod(index, 3)) {
                case 0 -> RiesenradLichter.Farbe.PINK;
                case 1 -> RiesenradLichter.Farbe.GELB;
                default -> RiesenradLichter.Farbe.WARMWEISS;
            };
            // Every fourth lamp is pink, shifted by the seat. On seat 2 the indices 2, 6 and 10
            // are pink, since 2 + 2 = 4.
            case BOGEN -> Math.floorMod(index + platz, 4) == 0
                    ? RiesenradLichter.Farbe.PINK
                    : RiesenradLichter.Farbe.WARMWEISS;
            case ROSETTE -> index % 2 == 0 ? RiesenradLichter.Farbe.GRUEN
                    : RiesenradLichter.Farbe.GELB;
            case GIRLANDE -> switch (Math.floorMod(index, 3)) {
                case 0 -> RiesenradLichter.Farbe.GELB;
                case 1 -> RiesenradLichter.Farbe.WARMWEISS;
                default -> RiesenradLichter.Farbe.ORANGE;
            };
            case STRAHL -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB
                    : RiesenradLichter.Farbe.ROT;
        };
    }

    /**
     * Leuchtet die Lampe in diesem Augenblick? Folgt dem Muster der
     * entsprechenden Riesenrad-Gruppe.
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl,
            int platz, float zeit, boolean faehrt) {
        // Every argument goes through unchanged, so only the group mapping differs from the
        // Riesenrad, and the colour from farbe plays no part.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl,
                platz, zeit, faehrt);
    }
}
