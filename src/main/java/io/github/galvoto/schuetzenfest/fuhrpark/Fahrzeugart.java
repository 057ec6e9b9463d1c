package io.github.galvoto.schuetzenfest.fuhrpark;

import java.util.Locale;

/**
 * Die Fahrzeugarten des Fuhrparks. Ihre Körper liegen als Quader in
 * {@code fahrzeuge.json} ({@link FahrzeugModelle}).
 */
public enum Fahrzeugart {

    /**
     * The declaration order decides which kind von returns for a number. Adding or reordering
     * constants shifts that mapping.
     */
    SATTELZUG_ZELTBAU,
    SCHAUSTELLER_LKW,
    TIEFLADER,
    KOFFERANHAENGER,
    WOHNWAGEN,
    /** Der Tieflader ohne Last.*/
    TIEFLADER_LEER,

    ZUGMASCHINE_ZELTBAU,
    ZUGMASCHINE_SCHAUSTELLER,
    GESPANN_ZELTBAU,
    GESPANN_SCHAUSTELLER,

    AUTOKRAN,
    ZUGMASCHINE_FAHRGESCHAEFT,
    BAGGER,
    WALZE;

    /** Alle Arten in Deklarationsreihenfolge.*/
    private static final Fahrzeugart[] WERTE = values();

    /** Der Bezeichner, unter dem die Körper in der Modelldatei stehen.*/
    public String id() {
        // Example: TIEFLADER_LEER becomes "tieflader_leer" in the file. Renaming a constant changes
        // the key it is looked up under. Locale.ROOT keeps the lowercasing the same on every
        // system locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Die Fahrzeugart zu einer Nummer, reihum über alle Arten.
     *
     * @param nummer beliebige Zahl, auch negativ
     * @return die Fahrzeugart, auf die die Nummer zeigt
     */
    public static Fahrzeugart von(int nummer) {
        // There are 14 kinds, so 14 gives SATTELZUG_ZELTBAU and −1 gives WALZE. WERTE is cached
        // because values() builds a new array on every call.
        return WERTE[Math.floorMod(nummer, WERTE.length)];
    }

    /**
     * Ob die Art zum Fest stehen bleibt.
     *
     * @return ob es ein Wohnwagen ist
     */
    public boolean bleibtZumFest() {
        return this == WOHNWAGEN;
    }
}
