/*
 * Lists the construction block ids as plain strings, usable without loading BauBloecke and so
 * without registering anything.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.List;

/**
 * Reine Id-Liste der Bausteine (ohne Initialisierung der Block-Klassen).
 */
public final class BauIds {
    /**
     * Same order as the block declarations in BauBloecke.
     */
    public static final List<String> BLOECKE = List.of(
        "klinker", "weisser_putz", "terrakotta_fliesen", "profilholz",
        "profilholz_treppe", "stuelpschalung", "fassadenbalken",
        "dachziegel", "dachziegel_treppe", "dachziegel_stufe");

    private BauIds() {
    }
}
