package io.github.galvoto.schuetzenfest.sanitaet;

import java.util.List;

/** Bloecke und Items des Sanitaetsdienstes. */
public final class SanitaetIds {

    private SanitaetIds() {
    }

    /**
     * These names must match the ones passed to block() and item() in Sanitaet. Nothing in the
     * code links the two lists.
     */
    public static final List<String> BLOECKE = List.of(
            "sani_kreuz",    // Sanitaetskreuz
            "sani_liege",    // Sanitaetsliege
            "sani_schrank"   // Sanitaetsschrank
    );

    public static final List<String> ITEMS = List.of(
            "sanitaetszelt_bausatz" // Bausatz fuer das Sanitaetszelt
    );
}
