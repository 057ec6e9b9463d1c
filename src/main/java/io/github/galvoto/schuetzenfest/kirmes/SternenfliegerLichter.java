/*
 * Chooses a colour and an on/off state for each Sternenflieger light group. The animation comes
 * from a RiesenradLichter group through the enum mapping or, for the sign lettering, from
 * FreefallLichter.schild. Both methods take the index, anzahl and platz values that
 * SternenfliegerLampen stores in each Platz.
 */
package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Farbmuster und Reigen der Leuchtsteine im Sternenflieger.
 *
 * <p>Jede Gruppe übernimmt den Reigen einer {@link RiesenradLichter}-Gruppe; Schild
 * und Kassenschrift laufen wie das Freefall-Schild.</p>
 */
public final class SternenfliegerLichter {

    /**
     * Several groups share one Riesenrad counterpart; for example, KOPF, BALLON and SCHILDRAND all
     * follow FELGE.
     */
    public enum Gruppe {
        MAST(RiesenradLichter.Gruppe.BEIN),
        KOPF(RiesenradLichter.Gruppe.FELGE),
        KRANZ(RiesenradLichter.Gruppe.GONDEL),
        ARM(RiesenradLichter.Gruppe.SPEICHE),
        BALLON(RiesenradLichter.Gruppe.FELGE),
        GUERTEL(RiesenradLichter.Gruppe.GONDEL),
        SPITZE(RiesenradLichter.Gruppe.NABE),
        PODEST(RiesenradLichter.Gruppe.SOCKEL),
        SCHILD(RiesenradLichter.Gruppe.NABE),
        SCHILDRAND(RiesenradLichter.Gruppe.FELGE),
        KASSE(RiesenradLichter.Gruppe.NABE);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        /** Die Riesenrad-Gruppe, deren Reigen diese Gruppe übernimmt. */
        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    private SternenfliegerLichter() {
    }

    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            // floorMod keeps the patterns stable for negative values. Example: mast corners 0 and
            // 2 are red, corners 1 and 3 yellow.
            case MAST -> Math.floorMod(platz, 2) == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
            case KOPF -> Math.floorMod(index, 2) == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case KRANZ -> platz == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.ROT;
            case ARM -> Math.floorMod(index, 2) == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
            // Example: rib 1, index 2 gives 3 mod 3 = 0, so red; the red dots shift by one place
            // from rib to rib.
            case BALLON -> Math.floorMod(index + platz, 3) == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
            case GUERTEL -> RiesenradLichter.Farbe.GRUEN;
            case SPITZE -> RiesenradLichter.Farbe.ROT;
            // Every fourth podium light, at index 0, 4, 8 and so on, is orange.
            case PODEST -> Math.floorMod(index, 4) == 0 ? RiesenradLichter.Farbe.ORANGE : RiesenradLichter.Farbe.WARMWEISS;
            case SCHILD -> RiesenradLichter.Farbe.GELB;
            case SCHILDRAND -> Math.floorMod(index, 3) == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
            case KASSE -> platz < 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.BLAU;
        };
    }

    /**
     * Schild und Kassenschrift leuchten wie das Freefall-Schild, alle anderen Gruppen
     * wie ihre Riesenrad-Entsprechung.
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit, boolean faehrt) {
        // Only lettering uses the sign animation, with platz as the letter number and anzahl as
        // the letter count; the cash-booth strip (platz -1) falls through to the Riesenrad call.
        if (gruppe == Gruppe.SCHILD || (gruppe == Gruppe.KASSE && platz >= 0)) {
            return FreefallLichter.schild(platz, anzahl, zeit, faehrt);
        }
        // Clamping turns the strip's platz -1 into 0 for the Riesenrad pattern.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, Math.max(0, platz), zeit, faehrt);
    }
}
