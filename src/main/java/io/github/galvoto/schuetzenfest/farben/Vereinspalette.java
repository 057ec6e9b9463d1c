package io.github.galvoto.schuetzenfest.farben;

import java.util.List;
import java.util.Optional;

/**
 * Feste Palette benannter Vereinsfarben, durch die man weiterschalten kann,
 * dazu Würfel für zufällige Vereinsfarben.
 */
public final class Vereinspalette {

    /**
     * Benannte Farbe; {@code farbe.schuetzenfest.<name>} ist ihr Sprachschlüssel.
     */
    public record Farbe(String name, int rgb) {
        /**
         * For example, "rot" gives "farbe.schuetzenfest.rot".
         */
        public String sprachSchluessel() {
            return "farbe.schuetzenfest." + name;
        }
    }

    /**
     * Der erste Eintrag ist zugleich der Rückfall für unbekannte Namen und Farben.
     */
    public static final List<Farbe> FARBEN = List.of(
            new Farbe("gruen", Vereinsfarben.STANDARD.hauptfarbe()),
            new Farbe("weiss", Vereinsfarben.STANDARD.zweitfarbe()),
            new Farbe("rot", 0xB02E26),
            new Farbe("blau", 0x1E4A9A),
            new Farbe("hellblau", 0x5B9BD5),
            new Farbe("gelb", 0xE8C02E),
            new Farbe("gold", 0xC9A227),
            new Farbe("schwarz", 0x1D1D21),
            new Farbe("weinrot", 0x7A1F2B),
            new Farbe("orange", 0xE07B1A),
            new Farbe("violett", 0x6A3D9A),
            new Farbe("braun", 0x6B4423));

    /**
     * Würfel für die Hauptfarbe; Grün liegt doppelt darauf.
     */
    static final List<String> HAUPT_WUERFEL =
            List.of("gruen", "gruen", "rot", "blau", "hellblau",
                    "gelb", "schwarz", "weinrot", "orange", "violett", "braun");
    /**
     * Würfel für die Zweitfarbe; Weiß liegt dreifach darauf.
     */
    static final List<String> ZWEIT_WUERFEL =
            List.of("weiss", "weiss", "weiss", "gold", "schwarz", "gelb");

    private Vereinspalette() {
    }

    /**
     * An unknown or null name falls back to the first entry. A misspelt dice name therefore
     * silently becomes green.
     */
    public static Farbe farbe(String name) {
        return FARBEN.stream().filter(f -> f.name().equals(name)).findFirst().orElse(FARBEN.get(0));
    }

    /**
     * An unknown colour also returns 0, which cannot be told apart from the first entry.
     */
    public static int index(int rgb) {
        for (int i = 0; i < FARBEN.size(); i++) {
            if (FARBEN.get(i).rgb() == (rgb & 0xFF_FFFF)) return i;
        }
        return 0;
    }

    /**
     * Nächste Farbe im Ring; auf einer unbekannten Farbe geht es mit dem
     * ersten Eintrag weiter.
     */
    public static Farbe naechste(int rgb) {
        // The explicit check keeps unknown colours at the first entry; index + 1 would give the
        // second. For example, braun (index 11) gives (11 + 1) % 12 = 0, which is gruen.
        boolean bekannt = FARBEN.stream().anyMatch(f -> f.rgb() == (rgb & 0xFF_FFFF));
        return bekannt ? FARBEN.get((index(rgb) + 1) % FARBEN.size()) : FARBEN.get(0);
    }

    /**
     * Unlike index, this yields empty for a colour not in the palette.
     */
    public static Optional<Farbe> zu(int rgb) {
        return FARBEN.stream().filter(f -> f.rgb() == (rgb & 0xFF_FFFF)).findFirst();
    }

    /**
     * Würfelt Haupt- und Zweitfarbe getrennt; die Zweitfarbe wird neu gewürfelt,
     * solange sie der Hauptfarbe gleicht.
     */
    public static Vereinsfarben wuerfeln(java.util.random.RandomGenerator zufall) {
        // Green comes up with probability 2/11. Gold can only ever be rolled as the second colour.
        Farbe haupt = farbe(HAUPT_WUERFEL.get(zufall.nextInt(HAUPT_WUERFEL.size())));
        Farbe zweit;
        // Only schwarz and gelb lie on both dice, so a clash has probability 1/6 and the loop
        // ends.
        do {
            zweit = farbe(ZWEIT_WUERFEL.get(zufall.nextInt(ZWEIT_WUERFEL.size())));
        } while (zweit.equals(haupt));
        return new Vereinsfarben(haupt.rgb(), zweit.rgb());
    }
}
