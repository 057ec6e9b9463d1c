package io.github.galvoto.schuetzenfest.buergerhalle.bau;

/**
 * Die Blockzahlen des Hallenbauplans: die Halle reicht in x von -12 bis 12
 * und in r von -2 bis 31, dazu kommen Anbau und Garten.
 */
public final class Hallenmasse {

    private Hallenmasse() {}

    public static final int VORNE = 45;
    public static final int HALB = 10;
    public static final int HINTEN = 30;
    public static final int WAND = 5;
    public static final int UEBERSTAND = 2;
    /** Firsthöhe (y). */
    public static final int FIRST = 15;

    /** Binder-Reihen (r). */
    public static final int[] BINDER = {4, 8, 12, 16, 20, 24, 28};
    /** Höhe des Zugbalkens (y). */
    public static final int ZUGBALKEN = 7;
    /** Höhe der Empore (y). */
    public static final int EMPORE_Y = 4;
    public static final int EMPORE_BIS = 10;
    /** Erste Saalreihe (r). */
    public static final int SAAL_VON = 11;
    /** Kellerboden (y). */
    public static final int KELLER_BODEN = -7;
    /** Kellerdecke (y). */
    public static final int KELLER_DECKE = -2;
    /** Hintere Kellergrenze (r). */
    public static final int KELLER_HINTEN = 27;
    /** Außenkante des Anbaus (x). */
    public static final int ANBAU_AUSSEN = -20;
    /** Reihen des Anbaus (r). */
    public static final int ANBAU_VON = 8;
    public static final int ANBAU_BIS = 20;
    /** Firstreihe des Anbaudachs (r). */
    public static final int ANBAU_FIRST_R = 14;
    /** Letzte Hallenreihe (r): dahinter beginnt der Garten. */
    public static final int VORBAU_R = 31;
    /** Hinteres Ende des Gartens (r). */
    public static final int GARTEN_BIS = 38;
    /** Halbe Gartenbreite (x). */
    public static final int GARTEN_HALB = 13;

    // Standorte der Einrichtung (x, r).
    public static final int MAEGGI_X = -7;
    public static final int MAEGGI_R = 13;
    public static final int WOLLE_X = -19;
    public static final int WOLLE_R = 12;
    public static final int KANONE_X = -18;
    public static final int KANONE_R = 18;
    public static final int TISCH_R = 27;

    // --- Grenzen der ganzen Anlage -------------------------------------------

    public static final int R_MIN = -2;
    /**
     * The bounding box must enclose every part of imUmriss: R_MAX equals GARTEN_BIS (38) and X_MAX
     * equals GARTEN_HALB (13).
     */
    public static final int R_MAX = 38;
    public static final int X_MIN = -22;
    public static final int X_MAX = 13;
    /**
     * The top of the box is the ridge height.
     */
    public static final int Y_MAX = FIRST;

    /** Dachhöhe über x: {@link #FIRST} an der Achse, je Block nach außen eins
     *  tiefer. */
    public static int dach(int x) {
        // For example, x = 0 gives 15 and x = ±12 gives 3.
        return FIRST - Math.abs(x);
    }

    /** Oberste Lage unter dem Dach: eine unter der Dachhöhe. */
    public static int decke(int x) {
        return dach(x) - 1;
    }

    /** Höhe des Anbaudachs über r: am höchsten bei {@link #ANBAU_FIRST_R}. */
    public static int anbauDach(int r) {
        // For example, r = 14 gives 5 + 6 = 11, and r = 8 or 20 gives 5. Outside
        // ANBAU_VON..ANBAU_BIS the result drops below 5.
        return 5 + Math.min(r - ANBAU_VON, ANBAU_BIS - r);
    }

    /** Liegt an dieser r-Reihe ein Binder? */
    public static boolean binder(int r) {
        for (int b : BINDER) if (b == r) return true;
        return false;
    }

    /**
     * Liegt {@code (x, r)} im Umriss der Anlage? Drei Teile: die Halle, der
     * Anbau (x -22 bis -10, r 5 bis 23) und der Garten hinter der Halle.
     */
    public static boolean imUmriss(int x, int r) {
        boolean halle = Math.abs(x) <= 12 && r >= R_MIN && r <= VORBAU_R;
        // The annex rows reach three beyond ANBAU_VON..ANBAU_BIS on each side: 8 - 3 = 5 to 20 + 3
        // = 23.
        boolean anbau = x >= X_MIN && x <= -10
                && r >= ANBAU_VON - 3 && r <= ANBAU_BIS + 3;
        // The garden starts at VORBAU_R, so it shares that row with the hall.
        boolean garten = Math.abs(x) <= GARTEN_HALB && r >= VORBAU_R && r <= GARTEN_BIS;
        return halle || anbau || garten;
    }
}
