package io.github.galvoto.schuetzenfest.festabend;

/**
 * Wohin ein Lichtkopf im Takt zeigt.
 */
public final class Kopfbewegung {
    private Kopfbewegung() {}

    /** Die Reihenfolge der Stellungen. */
    static final Strahlrichtung[] FOLGE = {
            Strahlrichtung.UNTEN, Strahlrichtung.NORD, Strahlrichtung.OST,
            Strahlrichtung.UNTEN, Strahlrichtung.SUED, Strahlrichtung.WEST };

    /** Schlaege, die jede Stellung gehalten wird. */
    public static final int SCHLAEGE_JE_STELLUNG = 2;

    /**
     * Die Stellung des Kopfes beim Schlag schlag, um versatz Schritte verschoben.
     * Bei WARM und FACKELN zeigt er immer nach unten.
     */
    public static Strahlrichtung stellung(Lichtszene szene, long schlag, int versatz) {
        if (szene == Lichtszene.WARM || szene == Lichtszene.FACKELN) return Strahlrichtung.UNTEN;
        // Each position holds for 2 beats, so the 6 steps repeat every 12 beats. floorMod keeps
        // negative beats and offsets inside the table.
        long schritt = Math.floorDiv(schlag, SCHLAEGE_JE_STELLUNG) + versatz;
        return FOLGE[Math.floorMod(schritt, FOLGE.length)];
    }
}
