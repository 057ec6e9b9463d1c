/*
 * Maps each carousel light zone to a Riesenrad group and picks each lamp's colour from its group,
 * index and platz. It decides whether a lamp is lit by passing the mapped group to
 * RiesenradLichter.leuchtet. The group, index, count and platz values come from KarussellLampen.
 */
package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Lichtgruppen des Karussells, jede einer Riesenrad-Gruppe zugeordnet, deren Leuchtmuster sie übernimmt.
 */
public final class KarussellLichter {

    private KarussellLichter() {
    }

    /** Leuchtzonen, jede mit ihrer entsprechenden Riesenrad-Gruppe. */
    public enum Gruppe {
        /**
         * Several zones share one Riesenrad group and so blink in its pattern; for example,
         * BLENDE, KAMM and KRONE all follow FELGE.
         */
        BLENDE(RiesenradLichter.Gruppe.FELGE), KAMM(RiesenradLichter.Gruppe.FELGE),
        OVAL(RiesenradLichter.Gruppe.NABE), SCHILD(RiesenradLichter.Gruppe.GONDEL),
        BEHANG(RiesenradLichter.Gruppe.SOCKEL), DACH(RiesenradLichter.Gruppe.BEIN),
        KRONE(RiesenradLichter.Gruppe.FELGE), KRONENKAMM(RiesenradLichter.Gruppe.NABE),
        KUPPEL(RiesenradLichter.Gruppe.NABE),
        STRAHL(RiesenradLichter.Gruppe.SPEICHE), MITTELBAU(RiesenradLichter.Gruppe.BEIN),
        ORGEL(RiesenradLichter.Gruppe.NABE),
        PLATTFORM(RiesenradLichter.Gruppe.SOCKEL), STANGE(RiesenradLichter.Gruppe.GONDEL),
        KASSE(RiesenradLichter.Gruppe.SOCKEL);

        private final RiesenradLichter.Gruppe entsprechung;

        Gruppe(RiesenradLichter.Gruppe entsprechung) {
            this.entsprechung = entsprechung;
        }

        public RiesenradLichter.Gruppe entsprechung() {
            return entsprechung;
        }
    }

    /**
     * Per-spoke lamp counts; KarussellLampen also uses BLENDE_JE - 1 and KAMM_JE - 1 as divisors
     * for spacing.
     */
    public static final int BLENDE_JE = 7;
    public static final int KAMM_JE = 9;
    public static final int OVAL_JE = 10;
    public static final int BEHANG_JE = 5;
    public static final int SCHILD_JE = 8;
    public static final int DACH_JE = 5;
    public static final int KRONE_JE = 2;
    /**
     * 12 = eight dome ring lamps plus four knob lamps.
     */
    public static final int KUPPEL_LICHTER = 12;
    public static final int STRAHL_JE = 8;
    public static final int MITTELBAU_REIHEN = 7;
    public static final int MITTELBAU_KANTEN = 10;
    public static final int ORGEL_BOGEN = 9;
    public static final int ORGEL_REIHE = 5;
    public static final int PLATTFORM_JE = 2;
    /**
     * 20 = sixteen wall lamps plus four knob-direction lamps.
     */
    public static final int KASSE_LICHTER = 20;

    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        // This switch expression over the enum has no default, so adding a Gruppe constant without
        // a case here fails to compile. Because the BLENDE index runs over all spokes, lamps 1, 4,
        // 7, ... are yellow.
        return switch (gruppe) {
            // jede dritte Blende gelb
            case BLENDE -> index % 3 == 1 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            // reihum durch sechs Farben
            case KAMM, KRONE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            // The OVAL index restarts on each spoke, so every spoke's oval alternates red and
            // yellow, starting with red.
            case OVAL -> index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
            case BEHANG, KUPPEL, ORGEL -> index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
            // wie die Gondeln des Riesenrads
            case SCHILD, STANGE -> RiesenradLichter.farbe(RiesenradLichter.Gruppe.GONDEL, 0, platz);
            // je Platz eine der sechs Farben
            case DACH -> RiesenradLichter.Farbe.values()[Math.floorMod(platz, 6)];
            case KRONENKAMM -> RiesenradLichter.Farbe.GELB;
            // erste Lampe rot, sonst warmweiß
            case STRAHL -> index == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
            case MITTELBAU, KASSE -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            // With two lamps per ring and index j*2+i, the condition index%4==0 makes the first
            // lamp of every second ring yellow.
            case PLATTFORM -> index % 4 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
        };
    }

    /** Ob eine Lampe der Gruppe gerade leuchtet — gleiche Muster wie beim Riesenrad. */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit, boolean faehrt) {
        // The group is swapped for its Riesenrad counterpart; index, count, platz, time and the
        // running flag pass through unchanged.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
    }
}
