/*
 * Lists the counter-furniture block ids as strings, in the same order ThekenBloecke registers
 * them.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.List;

/** Die Block-IDs der Thekeneinrichtung. */
public final class ThekenIds {
    public static final List<String> BLOECKE = List.of("klinkertheke", "klinkertheke_ecke", "thekenpfosten", "thekenbord",
            "thekenregal", "pokale", "barhocker", "buffettisch", "stehtisch_husse");

    private ThekenIds() {}
}
