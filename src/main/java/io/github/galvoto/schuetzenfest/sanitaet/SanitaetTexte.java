/*
 * Collects the translation keys for the medical-service messages: the kit notice, the collapse and
 * care messages, and the lines of the paper bill. ALLE lists all thirteen keys.
 */
package io.github.galvoto.schuetzenfest.sanitaet;

import java.util.List;

/** Alle Translation Keys des Sanitaetsdienstes. */
public final class SanitaetTexte {

    private SanitaetTexte() {
    }

    // --- Bausatz ---
    public static final String ZELT_STEHT = "meldung.schuetzenfest.bausatz.sanitaetszelt";

    // --- Umfallen & Versorgung ---
    public static final String UMGEKIPPT = "meldung.schuetzenfest.sanitaet.umgekippt";
    /**
     * Sent after the player has been moved onto a cot.
     */
    public static final String AUFGEWACHT = "meldung.schuetzenfest.sanitaet.aufgewacht";
    /**
     * Sent when no usable cot lies within the search radius.
     */
    public static final String KEIN_ZELT = "meldung.schuetzenfest.sanitaet.kein_zelt";
    /**
     * Takes one argument: the total.
     */
    public static final String BEZAHLT = "meldung.schuetzenfest.sanitaet.bezahlt";
    /**
     * Takes three arguments: the total, the part paid and the part still open.
     */
    public static final String OFFEN = "meldung.schuetzenfest.sanitaet.offen";
    /**
     * Shown as an overlay when a cot is right-clicked.
     */
    public static final String LIEGE_FREI = "meldung.schuetzenfest.sanitaet.liege";

    // --- Rechnung (Papier) ---
    public static final String RECHNUNG = "meldung.schuetzenfest.sanitaet.rechnung.titel";
    public static final String RECHNUNG_ZEILE_EINSATZ = "meldung.schuetzenfest.sanitaet.rechnung.einsatz";
    public static final String RECHNUNG_ZEILE_WASSER = "meldung.schuetzenfest.sanitaet.rechnung.wasser";
    /**
     * The bill's total line; the two lines before it take the unit prices as arguments.
     */
    public static final String RECHNUNG_ZEILE_SUMME = "meldung.schuetzenfest.sanitaet.rechnung.summe";
    /**
     * Takes the paid and the open amount.
     */
    public static final String RECHNUNG_ZEILE_BEZAHLT = "meldung.schuetzenfest.sanitaet.rechnung.bezahlt";
    public static final String RECHNUNG_ZEILE_GRUSS = "meldung.schuetzenfest.sanitaet.rechnung.gruss";

    /**
     * A new key has to be added here as well, or it is missing from this list.
     */
    public static final List<String> ALLE = List.of(
            ZELT_STEHT, UMGEKIPPT, AUFGEWACHT, KEIN_ZELT, BEZAHLT, OFFEN, LIEGE_FREI,
            RECHNUNG, RECHNUNG_ZEILE_EINSATZ, RECHNUNG_ZEILE_WASSER,
            RECHNUNG_ZEILE_SUMME, RECHNUNG_ZEILE_BEZAHLT, RECHNUNG_ZEILE_GRUSS);
}
