package io.github.galvoto.schuetzenfest.kirche;

/**
 * Übersetzungsschlüssel der Kirche.
 */
public final class KirchenTexte {

    /** Reitername Kirche im Kreativ-Modus. */
    public static final String TAB = "itemGroup.schuetzenfest.kirche";
    /** Meldung beim Anschalten des Stundenschlags. */
    public static final String SCHLAG_AN = "kirche.schuetzenfest.schlag_an";
    /** Meldung beim Ausschalten des Stundenschlags. */
    public static final String SCHLAG_AUS = "kirche.schuetzenfest.schlag_aus";

    /**
     * All values are translation keys, not display text; the language files must supply the
     * wording.
     */
    private KirchenTexte() {
    }
}
