package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.kirmes.RiesenradLichter.Farbe;

/**
 * Die Lampengruppen der Adlerschwingen. Jede Gruppe entspricht einer Gruppe des Riesenrads und
 * gehoert zu einem {@link Teil} des Fahrgeschaefts. Ob eine Lampe brennt, entscheidet
 * {@link RiesenradLichter}, die Farben stehen hier.
 */
public final class AdlerschwingeLichter {

    /** Der Teil des Fahrgeschaefts, an dem eine Lampengruppe sitzt. */
    public enum Teil { GESTELL, PENDEL, RING }

    /**
     * Eine Gruppe Lampen: die Gruppe des Riesenrads, deren Blinken sie uebernimmt, und der Teil,
     * an dem sie sitzt.
     */
    public enum Gruppe {
        /**
         * Several groups map to the same Riesenrad group and differ only in their colours from
         * farbe.
         */
        KRANZ(RiesenradLichter.Gruppe.FELGE, Teil.RING),
        ARM(RiesenradLichter.Gruppe.SPEICHE, Teil.PENDEL),
        SPINNE(RiesenradLichter.Gruppe.SPEICHE, Teil.RING),
        NABE(RiesenradLichter.Gruppe.NABE, Teil.PENDEL),
        BEIN(RiesenradLichter.Gruppe.BEIN, Teil.GESTELL),
        STREBE(RiesenradLichter.Gruppe.FELGE, Teil.GESTELL),
        SAEULE(RiesenradLichter.Gruppe.BEIN, Teil.GESTELL),
        SOCKEL(RiesenradLichter.Gruppe.SOCKEL, Teil.GESTELL),
        SITZ(RiesenradLichter.Gruppe.GONDEL, Teil.RING),
        TOR(RiesenradLichter.Gruppe.BEIN, Teil.GESTELL),
        KASSE(RiesenradLichter.Gruppe.SOCKEL, Teil.GESTELL),
        TOTEM(RiesenradLichter.Gruppe.NABE, Teil.GESTELL),
        WAND(RiesenradLichter.Gruppe.FELGE, Teil.GESTELL),
        SCHILD(RiesenradLichter.Gruppe.FELGE, Teil.GESTELL),
        SCHRIFT(RiesenradLichter.Gruppe.NABE, Teil.GESTELL);

        private final RiesenradLichter.Gruppe entsprechung;
        private final Teil teil;

        Gruppe(RiesenradLichter.Gruppe entsprechung, Teil teil) {
            this.entsprechung = entsprechung;
            this.teil = teil;
        }

        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }

        public Teil teil() {
            return teil;
        }
    }

    /** Die Beine werden der Reihe nach bunt. */
    private static final Farbe[] BEIN_FARBEN = {Farbe.ROT, Farbe.GELB, Farbe.GRUEN, Farbe.PINK};

    private AdlerschwingeLichter() {
    }

    /** Die Farbe der Lampe {@code index} einer Gruppe an ihrem Platz. */
    public static Farbe farbe(Gruppe gruppe, int index, int platz) {
        // The switch has no default, so a new Gruppe constant will not compile until it gets a
        // case here.
        return switch (gruppe) {
            // Farbe.values() is indexed 0..5, so Farbe needs at least six constants, and
            // reordering them changes these colours. floorMod keeps a negative index in range: -1
            // gives 5.
            case KRANZ -> Farbe.values()[Math.floorMod(index, 6)];
            case ARM -> index % 2 == 0 ? Farbe.GELB : Farbe.WARMWEISS;
            case SPINNE -> index % 2 == 0 ? Farbe.GRUEN : Farbe.GELB;
            case NABE -> index % 2 == 0 ? Farbe.ROT : Farbe.GELB;
            // Adding platz shifts the cycle per place. For example, index 1 at platz 2 gives 3,
            // which is PINK. floorMod keeps a negative sum in 0..3.
            case BEIN -> BEIN_FARBEN[Math.floorMod(index + platz, BEIN_FARBEN.length)];
            case STREBE -> Farbe.values()[Math.floorMod(index, 6)];
            case SAEULE -> index % 4 == 3 ? Farbe.GELB : Farbe.GRUEN;
            case SOCKEL -> index % 4 == 0 ? Farbe.GELB : Farbe.WARMWEISS;
            case SITZ -> Farbe.ROT;
            case TOR -> index % 2 == 0 ? Farbe.WARMWEISS : Farbe.ROT;
            case KASSE -> index % 2 == 0 ? Farbe.ROT : Farbe.GELB;
            case TOTEM -> index % 2 == 0 ? Farbe.ROT : Farbe.GELB;
            // Every lamp at platz 1 is warm white. Elsewhere the colours run yellow, green, warm
            // white, so index 4 gives 4 % 3 = 1, which is GRUEN.
            case WAND -> platz == 1 ? Farbe.WARMWEISS
                    : index % 3 == 0 ? Farbe.GELB : index % 3 == 1 ? Farbe.GRUEN : Farbe.WARMWEISS;
            case SCHILD -> index % 2 == 0 ? Farbe.GELB : Farbe.WARMWEISS;
            case SCHRIFT -> Farbe.ROT;
        };
    }

    /**
     * Ob die Lampe jetzt brennt. Das entscheidet {@link RiesenradLichter} fuer die entsprechende
     * Gruppe des Riesenrads.
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit, boolean faehrt) {
        // Only entsprechung is passed on, so groups that share one Riesenrad group (KRANZ, STREBE,
        // WAND, SCHILD) always blink alike.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
    }
}
