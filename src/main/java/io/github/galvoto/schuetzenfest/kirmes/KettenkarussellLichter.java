package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Each count here is passed as anzahl, so it must equal the number of lamps KettenkarussellLampen
 * creates for that group.
 */
public final class KettenkarussellLichter {
    public static final int KRANZ_LICHTER = 48;
    public static final int BEHANG_LICHTER = 48;
    public static final int SCHIRM_REIHE = 6;
    public static final int DECKE_REIHE = 6;
    public static final int STERN_LICHTER = 6;
    /**
     * 13 crown stars, 2 on the portal and 2 on the masts.
     */
    public static final int STERNE = 17;
    public static final int LATERNE_LICHTER = 32;
    public static final int MAST_REIHEN = 6;
    public static final int MITTELBAU_REIHEN = 4;
    public static final int GESIMS_LICHTER = 24;
    public static final int SOCKEL_LICHTER = 48;
    public static final int HANDLAUF_JE_FELD = 4;
    public static final int PORTAL_LICHTER = 14;
    public static final int TURM_REIHEN = 9;
    public static final int KASSE_LICHTER = 20;

    /** Lampengruppen; jede folgt im Lichtspiel einer Gruppe des Riesenrads. */
    public enum Gruppe {
        /** Kranz am Rand der Krone. */ KRANZ(RiesenradLichter.Gruppe.FELGE),
        /** Behang unter dem Rand, zwei Reihen. */ BEHANG(RiesenradLichter.Gruppe.FELGE),
        /** Reihen unter der Dachschräge. */ SCHIRM(RiesenradLichter.Gruppe.SPEICHE),
        /** Lampen entlang der Speichen unter der Krone. */ DECKE(RiesenradLichter.Gruppe.SPEICHE),
        /** Sternlampen an Krone, Portal und Masten. */ STERN(RiesenradLichter.Gruppe.NABE),
        /** Laterne in der Mitte der Krone. */ LATERNE(RiesenradLichter.Gruppe.NABE),
        /** Mast in der Mitte, fährt mit dem Hub. */ MAST(RiesenradLichter.Gruppe.BEIN),
        /** Ecken des Mittelbaus. */ MITTELBAU(RiesenradLichter.Gruppe.BEIN),
        /** Gesims am Mittelbau. */ GESIMS(RiesenradLichter.Gruppe.FELGE),
        /** Rand des Podests. */ SOCKEL(RiesenradLichter.Gruppe.SOCKEL),
        /** Zaunpfosten und Handlauf. */ ZAUN(RiesenradLichter.Gruppe.SOCKEL),
        /** Blende über dem Eingang. */ PORTAL(RiesenradLichter.Gruppe.FELGE),
        /** Portaltürme und Masten. */ TURM(RiesenradLichter.Gruppe.BEIN),
        /** Kassenhäuschen. */ KASSE(RiesenradLichter.Gruppe.SOCKEL);

        /**
         * The ordinal enters lamp names, so adding or moving a constant renames lamps.
         */
        Gruppe(RiesenradLichter.Gruppe entsprechung) { this.entsprechung = entsprechung; }

        public RiesenradLichter.Gruppe entsprechung() {
            return this.entsprechung;
        }

        private final RiesenradLichter.Gruppe entsprechung;
    }

    private KettenkarussellLichter() {
    }

    /**
     * Feste Farbe eines Lampenplatzes.
     */
    public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
        return switch (gruppe) {
            // Cycles through the first six Farbe constants in declaration order, so Farbe needs at
            // least six.
            case KRANZ, GESIMS, PORTAL -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
            case BEHANG ->
                    index % 2 == 0 ? (platz == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.ROT) : RiesenradLichter.Farbe.WARMWEISS;
            case SCHIRM ->
                    platz % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.GELB;
            case DECKE ->
                    index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            case STERN ->
                    index == 0 ? RiesenradLichter.Farbe.ORANGE : RiesenradLichter.Farbe.GELB;
            case LATERNE ->
                    index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
            case MAST, TURM ->
                    Math.floorMod(index + platz, 2) == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
            case MITTELBAU ->
                    Math.floorMod(index + platz, 2) == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case SOCKEL ->
                    index % 4 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
            case ZAUN ->
                    platz == 0 ? RiesenradLichter.Farbe.ROT : index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.GELB;
            case KASSE ->
                    index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.ROT;
        };
    }

    /**
     * Ob die Lampe gerade leuchtet; folgt dem Lichtspiel der entsprechenden
     * Riesenrad-Gruppe.
     */
    public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz,
                                   float zeit, boolean faehrt) {
        // index, anzahl and platz pass through unchanged, so the wheel group reads them as its
        // own.
        return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
    }

}
