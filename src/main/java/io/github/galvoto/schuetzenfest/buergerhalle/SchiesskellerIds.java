/*
 * Lists the ten shooting-range block ids as plain strings, usable without loading the block
 * classes or triggering their registration.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.List;

/**
 * Reine Id-Liste des Schießkellers (ohne Initialisierung der Block-Klassen).
 */
public final class SchiesskellerIds {
    public static final List<String> BLOECKE = List.of(
        "schiesstisch", "luftgewehrstand", "scheibenzug",
        "kugelfang", "scheibenhalter", "scheibenschiene", "rautenwand",
        "vereinsband", "deckenleuchte", "waffenschrank");

    private SchiesskellerIds() {
    }
}
