package io.github.galvoto.schuetzenfest.kirmes.musik;

/**
 * Übersetzungsschlüssel fürs Kirmes-Musik-Menü.
 */
public final class KirmesMusikTexte {

    /** Meldung "Nur ansehen". */
    public static final String NUR_ANSEHEN = "meldung.schuetzenfest.kirmesmenue.nur_ansehen";

    /** Überschrift des Info-Reiters. */
    public static final String REITER_INFO = "einstellungen.schuetzenfest.kirmesmenue.info";

    /**
     * Holds only key constants; the private constructor keeps it from being instantiated.
     */
    private KirmesMusikTexte() {}
}
