/*
 * Lists the furnishing ids as plain strings, usable without loading EinrichtungBloecke or
 * registering anything.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.List;

/**
 * Reine Id-Liste der Einrichtung (ohne Initialisierung der Block-Klassen).
 */
public final class EinrichtungIds {
    /**
     * Same order as the declarations in EinrichtungBloecke.
     */
    public static final List<String> BLOECKE = List.of("heizkoerper", "wandleuchte",
        "koenigsvitrine", "emporengelaender", "feuerloescher", "notausgang", "vorhang",
        "wandbild", "haltegriff", "rollstuhlschild", "haendetrockner");

    private EinrichtungIds() {
    }
}
