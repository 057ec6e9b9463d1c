/*
 * Lists the 32 block paths passed to registriere in KirchenBloecke, in the same order. Nothing
 * ties the two together, so a block added or renamed there needs the same change here. List.of
 * yields an immutable list.
 */
package io.github.galvoto.schuetzenfest.kirche;

import java.util.List;

/**
 * Die Block-Pfade des Kirchenschiffs.
 */
public final class KirchenIds {

    /** Block-Pfade der Kirchen-Blöcke. */
    public static final List<String> BLOECKE = List.of(
            "kirchturmuhr",
            "kirchenglocke",
            "masswerkfenster",
            "fiale",
            "turmkreuz",
            "orgelpfeifen",
            "chorschranke",
            "schalldeckel",
            "wimperg",
            "masswerkbruestung",
            "krabbe",
            "buendelpfeiler",
            "kerzenleuchter",
            "taufbecken",
            "domstein",
            "domstein_hell",
            "domstein_dunkel",
            "domstein_treppe",
            "domstein_stufe",
            "domstein_mauer",
            "werkstein",
            "werkstein_treppe",
            "werkstein_stufe",
            "werkstein_mauer",
            "werkstein_gemeisselt",
            "wasserspeier",
            "schlussstein",
            "blattknospe",
            "schiefer",
            "schiefer_treppe",
            "schiefer_stufe",
            "turmhelm");

    /**
     * Only the static constant is used, so instances are prevented.
     */
    private KirchenIds() {
    }
}
