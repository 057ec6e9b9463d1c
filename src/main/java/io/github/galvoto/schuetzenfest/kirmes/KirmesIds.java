/*
 * Holds registry path strings as unmodifiable lists built with List.of, which also rejects null
 * elements. There are three lists: blocks that get a matching block item, further items, and ride
 * entities. ENTITIES names the same thirteen paths that KirmesEntities registers and gives
 * attributes to in register(). Every path in ENTITIES also appears in ITEMS. Items and entity
 * types live in separate registries, so sharing a path does not clash. New paths have to be added
 * to the literals here, since the lists cannot be changed at runtime.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.List;

/** Registry-Pfade der Kirmes-Bloecke, -Items und -Entities. */
public final class KirmesIds {

    /** Bloecke, die ein korrespondierendes Block-Item erhalten. */
    public static final List<String> BLOECKE_MIT_ITEM = List.of(
        // Schiessbude
        "schiessbude_theke", "schiessbude_ziel",
        // Kirmesstand Base
        "kirmes_markise",
        // Autoscooter
        "autoscooter_fahrbahn", "autoscooter_bande",
        // Losbude
        "losbude_theke", "losbude_gewinne",
        // Lukas
        "lukas_amboss", "lukas_skala",
        // Suesswaren
        "suesswaren_wand", "suesswaren_markise", "suesswaren_theke", "suesswaren_vitrine",
        "mandelkessel", "zuckerwattemaschine", "bonbonregal",
        "lebkuchenwand", "lebkuchen_girlande", "lutscherstaender", "zuckerwatte_tueten",
        // Cocktail
        "cocktail_strohdach", "cocktail_bambuswand", "cocktail_pfosten",
        "cocktail_fruechte", "cocktail_eiswanne", "cocktail_kuehlschrank",
        "cocktail_unterschrank", "cocktail_hocker", "cocktail_tikimaske",
        // Schiessbude
        "schiessbude_wand", "schiessbude_saeule", "zielbank", "gewinnwand", "plueschtier",
        // Likoer
        "likoer_wand", "likoer_markise", "likoer_theke", "likoer_fass", "likoer_regal",
        // Fisch
        "fisch_wand", "fisch_markise", "fisch_theke", "fisch_vitrine", "fisch_fritteuse",
        "fisch_netzwand",
        // Losbude
        "losbude_wand", "losbude_saeule", "losbude_markise", "losbude_volant",
        "losbude_loseimer", "losbude_kleingewinne", "losbude_roseneimer",
        "losbude_hauptgewinn", "losbude_plueschwand", "losbude_vorhang",
        // Automaten
        "greifarmautomat", "boxautomat"
    );

    /** Weitere Items. */
    public static final List<String> ITEMS = List.of(
        "luftgewehr", "erdbeersekt", "kirmesrose",
        "karussell", "riesenrad",
        "schiessbude_bausatz", "autoscooter", "autoscooter_bausatz", "musikexpress", "freefall_tower", "break_dance", "kinderkarussell", "kettenkarussell", "polyp", "adlerschwinge",
        "los", "plueschteddy", "losbude_bausatz",
        "lukas_hammer", "lukas_bausatz",
        "gebrannte_mandeln", "zuckerwatte", "liebesapfel", "schokofruechte",
        "lebkuchenherz", "suesswaren_bausatz",
        "wolkenwischer",
        "likoerstand_bausatz",
        "plueschhase", "plueschente", "plueschkatze", "greifarm_bausatz",
        "backfisch_broetchen", "matjes_broetchen", "bismarck_broetchen", "kibbeling", "fischbude_bausatz",
        "quietscheente", "entenangeln_bausatz",
        "hexentanz", "sternenflieger"
    );

    /** Entity-Pfade der Fahrgeschaefte. */
    public static final List<String> ENTITIES = List.of(
        "karussell", "riesenrad", "autoscooter", "musikexpress", "freefall_tower", "break_dance", "kinderkarussell", "kettenkarussell", "polyp", "adlerschwinge", "wolkenwischer", "hexentanz", "sternenflieger"
    );

    /**
     * The class holds only static constant lists, and the private constructor keeps it from being
     * instantiated.
     */
    private KirmesIds() {
    }
}
