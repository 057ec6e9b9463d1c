/*
 * Holds the translation keys for the chain roll messages and tooltip as string constants,
 * collected into one array.
 */
package io.github.galvoto.schuetzenfest.festschmuck;

/**
 * Die Uebersetzungsschluessel der Kettenrollen.
 */
public final class FestschmuckTexte {

    public static final String ROLLE_ANFANG = "meldung.schuetzenfest.rolle.anfang";
    public static final String ROLLE_FERTIG = "meldung.schuetzenfest.rolle.fertig";
    public static final String ROLLE_ZU_LANG = "meldung.schuetzenfest.rolle.zu_lang";
    public static final String ROLLE_KEIN_PLATZ = "meldung.schuetzenfest.rolle.kein_platz";
    public static final String ROLLE_ABGEBROCHEN = "meldung.schuetzenfest.rolle.abgebrochen";
    public static final String ROLLE_TOOLTIP = "tooltip.schuetzenfest.rolle";
    public static final String ROLLE_GESPANNT = "meldung.schuetzenfest.rolle.gespannt";

    /**
     * Holds all seven keys declared above; a new key constant is not included here unless it is
     * added to this array as well.
     */
    public static final String[] ALLE = {ROLLE_ANFANG, ROLLE_FERTIG, ROLLE_ZU_LANG,
            ROLLE_KEIN_PLATZ, ROLLE_ABGEBROCHEN, ROLLE_TOOLTIP, ROLLE_GESPANNT};

    private FestschmuckTexte() {
    }
}
