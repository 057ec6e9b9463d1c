package io.github.galvoto.schuetzenfest.festplatz;

/**
 * Reine Regeln des Rauschs. Jedes weitere Glas erhöht die <em>Stärke</em> (maximal
 * {@link #MAX_STUFE}) und verlängert die Dauer (maximal {@link #MAX_DAUER}); das erste Glas
 * beginnt mit Stufe 0.
 */
public final class AngeheitertRegeln {

    public static final int MAX_STUFE = 3;
    public static final int MAX_DAUER = 20 * 60 * 6;
    public static final int DAUER_JE_GLAS = 20 * 90;

    private AngeheitertRegeln() {}

    /**
     * @param aktuelleStufe aktuelle Wirkungsstufe (0 wenn nüchtern)
     * @param aktuelleDauer Restdauer in Ticks
     * @param schonAngeheitert ob der Effekt bereits wirkte
     * @return {@code [neue Stufe, neue Dauer in Ticks]}
     */
    public static int[] nachGlas(int aktuelleStufe, int aktuelleDauer, boolean schonAngeheitert) {
        // A first glass always starts at level 0, whatever is passed in. Later glasses add one
        // level, up to 3.
        int neueStufe = schonAngeheitert ? Math.min(MAX_STUFE, aktuelleStufe + 1) : 0;
        // 6000 ticks left plus 1800 gives 7800, which is cut to 7200 (six minutes).
        int neueDauer = Math.min(MAX_DAUER, (schonAngeheitert ? aktuelleDauer : 0) + DAUER_JE_GLAS);
        return new int[] {neueStufe, neueDauer};
    }
}
