/*
 * The five registry names that TuerBloecke passes to registration, as plain strings.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.List;

/** IDs der Bürgerhallen-Türen. */
public final class TuerIds {
    public static final List<String> BLOECKE = List.of(
            "glastuer", "holztuer", "weisse_tuer", "glaswand", "rahmenholz");

    private TuerIds() {
    }
}
