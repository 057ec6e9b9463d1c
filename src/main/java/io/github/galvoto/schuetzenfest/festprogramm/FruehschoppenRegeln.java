package io.github.galvoto.schuetzenfest.festprogramm;

/**
 * Die Zahlen und reinen Rechnungen des Frühschoppens, ohne {@code Level}.
 */
public final class FruehschoppenRegeln {

    /** Höchstzahl der Gäste. */
    public static final int MAX_GAESTE = 64;

    /** Ein Kellner je so vielen Gästen. */
    public static final int GAESTE_JE_KELLNER = 8;

    /** Über diese Zahl hinaus keine Kellner mehr. */
    public static final int MAX_KELLNER = 8;

    public static final int NEU_SUCHEN = 15;

    /** Länge einer Etappe in Blöcken (siehe {@code zwischenziel}). */
    public static final int ETAPPE = 20;

    public static final int FEST_NACH = 25;

    public static final double AM_EINGANG = 6.0;

    public static final int UNBEMERKT = 48;

    public static final int TELLER = 2;

    public static final int LOEFFELN = 10;

    public static final int TRINKEN = 5;

    /** Untere Grenze der Klöndauer. */
    public static final int KLOENEN_MIN = 15;

    /** Obere Grenze. */
    public static final int KLOENEN_MAX = 45;

    /** Laufgeschwindigkeit der Kellner. */
    public static final double KELLNER_TEMPO = 0.2;

    public static final int ZAPFEN = 2;

    public static final int UEBER_DEN_TISCH = 3;

    private FruehschoppenRegeln() {}

    /**
     * Wie viele Kellner {@code gaeste} Gäste bedienen —
     * Verhältnis {@value #GAESTE_JE_KELLNER}:1, aufgerundet, bis zu {@value #MAX_KELLNER}.
     * Niemand da, kein Kellner.
     */
    public static int kellner(int gaeste) {
        if (gaeste <= 0)
            return 0;
        // This divides rounding up: 9 guests need (9 + 7) / 8 = 2 waiters. From 57 guests on, the
        // cap of 8 applies.
        return Math.min(MAX_KELLNER, (gaeste + GAESTE_JE_KELLNER - 1) / GAESTE_JE_KELLNER);
    }

    /**
     * Das nächste Zwischenziel auf der Geraden von ({@code vonX}, {@code vonZ})
     * zur Blockmitte des Ziels: höchstens {@code schritt} Blöcke voraus;
     * liegt das Ziel näher, das Ziel selbst.
     */
    public static int[] zwischenziel(
            double vonX, double vonZ, int gehX, int gehZ, int schritt) {
        // The goal is the centre of the target block, hence the + 0.5.
        double dx = gehX + 0.5 - vonX;
        double dz = gehZ + 0.5 - vonZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // A distance of zero ends here, so there is no division by zero when schritt is not
        // negative.
        if (dist <= schritt)
            return new int[] {gehX, gehZ};
        // floor also maps negative coordinates to the correct block. From (0.5, 0.5) toward block
        // (40, 0) with step 20, the result is (20, 0).
        return new int[] {
                (int) Math.floor(vonX + dx / dist * schritt),
                (int) Math.floor(vonZ + dz / dist * schritt)
        };
    }
}
