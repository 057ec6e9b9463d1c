/*
 * Holds the translation keys for the banner's hoisted, lowered and already-flying messages and for
 * the carried flag item, and collects all four in ALLE so they can be handled together.
 */
package io.github.galvoto.schuetzenfest.vereinsfahne;

/** Sprachschlüssel der Vereinsfahne und ihrer Tragefahne. */
public final class VereinsfahneTexte {

    public static final String GEHISST = "meldung.schuetzenfest.fahne.gehisst";
    public static final String EINGEHOLT = "meldung.schuetzenfest.fahne.eingeholt";
    public static final String WEHT_SCHON = "meldung.schuetzenfest.fahne.weht_schon";

    public static final String TRAGEFAHNE = "item.schuetzenfest.tragefahne";

    /** Alle Sprachschlüssel dieser Klasse. */
    public static final String[] ALLE = {
            GEHISST, EINGEHOLT, WEHT_SCHON, TRAGEFAHNE,
    };

    private VereinsfahneTexte() {
    }
}
