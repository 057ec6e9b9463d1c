package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Lichtrechnung des Break Dance: Farben je Gruppe, das Leuchten über die entsprechende
 * Riesenradgruppe.
 */
public final class BreakDanceLichter {

    /** Die Lichtgruppen des Break Dance, je mit ihrer Entsprechung am Riesenrad. */
    public enum Gruppe {
        /**
         * Several Break Dance groups share one Riesenrad group, and leuchtet reads only that
         * entry. So KREUZ, STERN, TURM and TRAVERSE, for example, light up by the same rule
         * whenever index, anzahl, platz, zeit and faehrt match.
         */
        RUECKWAND(RiesenradLichter.Gruppe.FELGE),
        BODEN(RiesenradLichter.Gruppe.SOCKEL),
        KUGEL(RiesenradLichter.Gruppe.NABE),
        ARM(RiesenradLichter.Gruppe.SPEICHE),
        KREUZ(RiesenradLichter.Gruppe.BEIN),
        GONDEL(RiesenradLichter.Gruppe.GONDEL),
        STERN(RiesenradLichter.Gruppe.BEIN),
        PRUNK(RiesenradLichter.Gruppe.FELGE),
        TURM(RiesenradLichter.Gruppe.BEIN),
        KASSE(RiesenradLichter.Gruppe.SOCKEL),
        WELLE(RiesenradLichter.Gruppe.FELGE),
        KRAGEN(RiesenradLichter.Gruppe.SOCKEL),
        KEGEL(RiesenradLichter.Gruppe.NABE),
        TRAVERSE(RiesenradLichter.Gruppe.BEIN),
        FLUEGEL(RiesenradLichter.Gruppe.FELGE);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        public RiesenradLichter.Gruppe entsprechung() { return entsprechung; }
    }

    /** Lichter einer Gondel. */
    public static final int GONDEL_LICHTER = 5;

    /** Lampen der Gondellehne. */
    public static final int GONDEL_LEHNE = 3;

    /** Lichter der Kugel. */
    public static final int KUGEL_LICHTER = 72;

    /** Die Zacken der Prunkgruppe. */
    public static final int PRUNK_ZACKEN = 8;

    /** Der Umriss der Prunkgruppe. */
    public static final int PRUNK_UMRISS = 32;

    /** Die Lampen im Ring der Prunkgruppe. */
    public static final int PRUNK_RING = 8;

    /** Alle Lichter der Prunkgruppe: Umriss, Ring und ein Licht in der Mitte. */
    public static final int PRUNK_LICHTER = 41;
    /** Lichter je Arm. */
    public static final int ARM_LICHTER = 5;

    /** Lichter des Kreuzes. */
    public static final int KREUZ_LICHTER = 8;

    private BreakDanceLichter() {}

    /**
     * index is the light's position within its group and platz picks a variant. Farbe.values() is
     * indexed modulo 6, so Farbe needs at least six constants. With a negative index, the % cases
     * give negative remainders and fall to their second colour.
     */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            // die Rückwand läuft durch alle sechs Farben
            case RUECKWAND -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            // die Bodenreihe warmweiß, jedes vierte Licht gelb
            case BODEN -> index % 4 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            // die Kugel in Dreierstreifen, der erste Streifen je Platz anders gefärbt
            case KUGEL -> switch (Math.floorMod(index, 3)) {
                // Every platz other than 0 and 1, negatives included, gives GRUEN.
                case 0 -> platz == 0 ? RiesenradLichter.Farbe.BLAU
                        : platz == 1 ? RiesenradLichter.Farbe.ORANGE : RiesenradLichter.Farbe.GRUEN;
                case 1 -> RiesenradLichter.Farbe.WARMWEISS;
                default -> RiesenradLichter.Farbe.GELB;
            };
            // der Arm gelb, das fünfte Licht rot
            case ARM -> index == 4 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
            // das Kreuz wechselt blau und warmweiß
            case KREUZ -> index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            // Indexes 0 to 2 are the GONDEL_LEHNE = 3 lamps, and all of them take the Riesenrad
            // gondola colour at index 0 for this platz. Of GONDEL_LICHTER = 5, the remaining two
            // are warm white.
            case GONDEL -> index >= 3 ? RiesenradLichter.Farbe.WARMWEISS
                    : RiesenradLichter.farbe(RiesenradLichter.Gruppe.GONDEL, 0, platz);
            case STERN -> RiesenradLichter.Farbe.GELB;
            // der Umriss grün mit gelben Lichtern, der Ring gelb und rot, die Mitte rot
            case PRUNK -> index < 32 ? index % 4 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.GRUEN
                    : index < 40 ? index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.ROT
                    : RiesenradLichter.Farbe.ROT;
            // der Turm violett und warmweiß im Wechsel
            case TURM -> index % 2 == 0 ? RiesenradLichter.Farbe.VIOLETT : RiesenradLichter.Farbe.WARMWEISS;
            // die Kasse alternierend
            case KASSE -> index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
            // die Welle läuft um drei Farben versetzt zur Rückwand durch alle sechs Farben
            case WELLE -> RiesenradLichter.Farbe.values()[Math.floorMod(index + 3, 6)];
            // The kragen repeats red, warm white, blue every three lights.
            case KRAGEN -> switch (Math.floorMod(index, 3)) {
                case 0 -> RiesenradLichter.Farbe.ROT;
                case 1 -> RiesenradLichter.Farbe.WARMWEISS;
                default -> RiesenradLichter.Farbe.BLAU;
            };
            // der Kegel in Lichterpaaren, je Platz um eine Farbe versetzt
            case KEGEL -> switch (Math.floorMod(index / 2 + platz, 3)) {
                case 0 -> RiesenradLichter.Farbe.BLAU;
                case 1 -> RiesenradLichter.Farbe.GELB;
                default -> RiesenradLichter.Farbe.GRUEN;
            };
            // This is the same six-colour run as RUECKWAND, unshifted. WELLE at index 7 takes
            // values()[4] where this takes values()[1].
            case TRAVERSE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            // die Flügel abwechselnd
            case FLUEGEL -> index % 2 == 0 ? RiesenradLichter.Farbe.PINK : RiesenradLichter.Farbe.GELB;
        };
    }

    /**
     * gruppe only chooses the Riesenrad entry; the timing comes entirely from RiesenradLichter.
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit, boolean faehrt) {
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
    }
}
