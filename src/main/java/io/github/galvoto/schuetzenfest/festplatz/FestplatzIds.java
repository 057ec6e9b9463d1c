/*
 * Supplies the registry path names of the festival ground as fixed, immutable string lists: blocks
 * that get an item with the same name, blocks without an item, and standalone items. Nothing is
 * registered here. BIERKAESTEN is not a separate list but a window onto the tail of
 * BLOECKE_MIT_ITEM, so which crates it holds depends entirely on the order of the first list.
 * Callers that build blocks, items or assets from these names get them in the listed order.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import java.util.List;

/**
 * Die IDs der Blöcke und Items des Festplatzes. Ein Block mit Item trägt
 * dieselbe ID wie sein Item.
 */
public final class FestplatzIds {

    /**
     * The order here matters, because BIERKAESTEN is computed as the range from size minus six to
     * size of this list. The six crate IDs therefore have to stay at the very end. If a new block
     * such as "x" were appended after them, the window would shift by one: it would start at
     * "bierkasten_bolten_alt" and end with "x", and "bierkasten_koenig_pilsener" would drop out.
     * New blocks belong before the crates. List.of also rejects null entries at class
     * initialization.
     */
    public static final List<String> BLOECKE_MIT_ITEM = List.of(
        "zeltplane", "zeltplane_gruen", "zeltdach", "zeltdach_gruen", "zeltstuetze", "zelt_seitenwand",
        "buehnenpodest",
        "bierzeltgarnitur", "bierbank", "stehtisch", "zeltkranz", "wimpelkette",
        "getraenkefass", "zapfanlage",
        "schwenkgrill", "fritteuse",
        "wagenrad", "deichsel", "verkaufsklappe", "schindeln", "schindeldach", "leuchtschild_imbiss",
        "leuchtschild_bier", "imbiss_theke", "speisekarte", "abzugsrohr",
        "toilette", "wc_schild_damen", "wc_schild_herren", "leuchtschild_wc", "wc_wand", "wc_ecke",
        "wc_fenster", "wc_schildwand_damen", "wc_schildwand_herren", "wc_wegweiser", "wc_serviceklappe",
        "wc_dachblende", "wc_dach", "wc_dachluefter", "wc_fahrgestell", "wc_stuetze", "wc_boden",
        "wc_treppe", "wc_gelaender", "wc_vordach", "wc_innenwand", "wc_kabinenwand", "wc_waschtisch",
        "wc_spiegel", "wc_urinal", "wc_haendetrockner", "wc_papierkorb", "wc_deckenleuchte",
        "leuchtschild_cocktail", "cocktail_theke", "cocktail_regal",
        "imbiss_pommeswanne", "imbiss_wurstvitrine", "imbiss_holzkohlegrill", "imbiss_saucenbar",
        "imbiss_abzugshaube", "imbiss_kuehlschrank", "imbiss_wandregal", "imbiss_arbeitsplatte",
        "imbiss_bildtafel",
        "bierwagen_wand", "bierwagen_dach", "bierwagen_theke", "schanksaeule", "bierwagen_turm",
        "bierkrug", "getraenketafel", "flaschenkuehlschrank", "glaeserspueler", "glaeserregal",
        "likoerregal", "bierkeg", "co2_flasche", "stehtisch_fass", "bauzaun", "absperrgitter",
        "muelltonne", "fahnenstaender",
        "bierkasten_koenig_pilsener", "bierkasten_bolten_alt",
        "getraenkekasten_coca_cola", "getraenkekasten_fanta", "getraenkekasten_sprite",
        "getraenkekasten_mezzo_mix"
    );

    /** Die Bier- und Getränkekästen, die letzten sechs Einträge von {@link #BLOECKE_MIT_ITEM}. */
    public static final List<String> BIERKAESTEN =
        BLOECKE_MIT_ITEM.subList(BLOECKE_MIT_ITEM.size() - 6, BLOECKE_MIT_ITEM.size());

    /** Blöcke ohne eigenes Item. */
    public static final List<String> BLOECKE_OHNE_ITEM =
        List.of("meterbrett_block", "imbiss_schild", "bierwagen_klappe", "bierwagen_aufsatz");

    /** Die IDs der eigenständigen Items: Geschirr, Getränke, Bausätze und Imbiss. */
    public static final List<String> ITEMS = List.of(
        "bierglas", "pils", "alt", "radler", "alkoholfrei", "cola", "wasser",
        "malibu", "pina_colada", "caipirinha", "mojito", "tequila_sunrise", "ipanema",
        "zitronenlikoer", "diebels", "krefelder", "herrengedeck", "malzbier", "doornkaat",
        "berentzen", "jaegermeister", "kleiner_feigling", "ramazzotti", "asbach_cola", "batida_kirsch",
        "wodka_e", "sekt", "hugo", "aperol_spritz", "weinschorle",
        "apfelschorle", "spezi", "red_bull",
        "kaffee", "kakao", "gluehwein", "grog", "kinderpunsch", "u_boot", "fanta", "sprite", "mezzo_mix",
        "aeppelken", "black_jack", "pflaeumchen", "waldmeisterlikoer", "schwatte_bessen", "pfefferminzlikoer",
        "anislikoer", "haselnusslikoer", "eierlikoer", "wildschuetz", "kirschlikoer",
        "tablett", "meterbrett", "meterbrett_voll", "biertrichter",
        "festzelt_bausatz", "bierwagen_bausatz", "imbisswagen_bausatz", "toilettenwagen_bausatz", "cocktailbar_bausatz",
        "rohe_bratwurst", "bratwurst", "verkohlte_bratwurst", "pommes", "pommes_rot_weiss",
        "currysauce", "currywurst", "currywurst_pommes"
    );

    /**
     * Private so that the class stays a pure holder of constants and is never instantiated.
     */
    private FestplatzIds() {
    }
}
