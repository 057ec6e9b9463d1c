package io.github.galvoto.schuetzenfest.wertmarke;

/**
 * Marken für ein Emerald: der Kurs der Wertmarkenkasse.
 */
public record Wertmarkenkurs(int markenProEmerald) {

    /**
     * Kurs, wenn die Festeinstellung nichts anderes festlegt.
     */
    public static final int STANDARD_MARKEN_PRO_EMERALD = 4;

    /**
     * Obergrenze des Kurses.
     */
    public static final int MAX_MARKEN_PRO_EMERALD = 64;

    /**
     * Der Standardkurs.
     */
    public static final Wertmarkenkurs STANDARD = new Wertmarkenkurs(STANDARD_MARKEN_PRO_EMERALD);

    /**
     * The lower bound of 1 also keeps emeraldsFuer from dividing by zero.
     */
    public Wertmarkenkurs {
        if (markenProEmerald < 1 || markenProEmerald > MAX_MARKEN_PRO_EMERALD) {
            throw new IllegalArgumentException("Kurs muss zwischen 1 und " + MAX_MARKEN_PRO_EMERALD
                    + " liegen, war " + markenProEmerald);
        }
    }

    /**
     * Marken, die {@code emeralds} Emeralds wert sind. Mit {@code Math.multiplyExact}, damit ein
     * Überlauf nicht leise eine falsche Zahl erzeugt, sondern hart abbricht.
     */
    public int markenFuer(int emeralds) {
        pruefeNichtNegativ(emeralds);
        // At the highest rate of 64, an overflow would need more than 33 million emeralds.
        return Math.multiplyExact(emeralds, markenProEmerald);
    }

    /** Emeralds, für die {@code marken} Marken reichen; der Rest bleibt stehen. */
    public int emeraldsFuer(int marken) {
        pruefeNichtNegativ(marken);
        // Integer division rounds down, so 10 marks at a rate of 4 give 2 emeralds.
        return marken / markenProEmerald;
    }

    private static void pruefeNichtNegativ(int anzahl) {
        if (anzahl < 0) {
            throw new IllegalArgumentException("Anzahl darf nicht negativ sein: " + anzahl);
        }
    }
}
