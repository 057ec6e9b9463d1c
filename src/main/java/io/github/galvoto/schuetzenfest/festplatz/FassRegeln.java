package io.github.galvoto.schuetzenfest.festplatz;

import java.util.Optional;

/**
 * Das Fass fasst 16 Portionen - vier je Zutat. Reine Arithmetik, ohne Minecraft-Welt.
 */
public final class FassRegeln {

    public static final int MAX_PORTIONEN = 16;
    /** Portionen, die eine Zutat ins Fass bringt. */
    public static final int PORTIONEN_JE_ZUTAT = 4;

    public static final int GLAESER_JE_METER = 11;

    public static final int GLAESER_JE_TABLETT = 8;

    private FassRegeln() {}

    /**
     * Ergebnis des Nachfüllens.
     */
    public record Fuellung(Getraenk sorte, int portionen) {}

    /**
     * Füllt eine Zutat ins Fass; ein nicht leeres Fass nimmt nur dieselbe Sorte an.
     *
     * @return leer, wenn das Fass voll ist oder ein anderes Getränk enthält
     */
    public static Optional<Fuellung> nachfuellen(Getraenk sorte, int portionen, Getraenk zutat) {
        // A full barrel takes nothing. An empty barrel takes any drink, and a non-empty one takes
        // only its own drink.
        if (portionen >= MAX_PORTIONEN) return Optional.empty();
        if (portionen > 0 && sorte != zutat) return Optional.empty();
        // The total is capped, e.g. 14 + 4 = 18 becomes 16.
        return Optional.of(new Fuellung(zutat, Math.min(MAX_PORTIONEN, portionen + PORTIONEN_JE_ZUTAT)));
    }

    /**
     * Wie viele der gewünschten Portionen zapfbar sind: höchstens der Bestand, nie weniger als null.
     */
    public static int abzapfbar(int portionen, int gewuenscht) {
        // For example, 3 in stock and 5 wanted gives 3, and a negative wish gives 0.
        return Math.max(0, Math.min(portionen, gewuenscht));
    }
}
