/*
 * Holds the festival ground's translation keys as string constants for messages, tooltips, the
 * creative tab and the stall keeper's name. It also builds display names for dishes and drink
 * kinds from their ids. ALLE gathers every constant key plus four intoxication message keys that
 * are written only inline there, so a caller can walk all of them in one array. Everything is
 * static, and no instance can be made.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.network.chat.Component;

/**
 * Sammelstelle für Anzeigetexte (Lokalisierungsschlüssel) des Festplatzes. {@link #ALLE} führt die gesammelten
 * Schlüssel zusammen.
 */
public final class FestplatzTexte {
    /**
     * The private constructor blocks instantiation, so the keys are reached only through the
     * class.
     */
    private FestplatzTexte() {}

    /** Registerkarte des Festplatz-Tabs. */
    public static final String TAB = "itemGroup.schuetzenfest.festplatz";

    // ==================================================================== Fässer und Zapfanlage

    public static final String FASS_LEER = "meldung.schuetzenfest.fass.leer";

    /**
     * Barrel keys share the segment "fass", while the following tap keys use "zapfanlage", even
     * though both sit in one section.
     */
    public static final String FASS_STATUS = "meldung.schuetzenfest.fass.status";

    public static final String FASS_VOLL = "meldung.schuetzenfest.fass.voll";

    public static final String FASS_ANDERE_SORTE = "meldung.schuetzenfest.fass.andere_sorte";

    public static final String KEIN_FASS = "meldung.schuetzenfest.zapfanlage.kein_fass";

    public static final String ZU_WENIG = "meldung.schuetzenfest.zapfanlage.zu_wenig";

    public static final String KEINE_GLAESER = "meldung.schuetzenfest.zapfanlage.keine_glaeser";

    public static final String NICHT_BEZAHLT = "meldung.schuetzenfest.zapfanlage.nicht_bezahlt";

    /**
     * Despite its section, this key lives under "zapfanlage" and not under "tablett" like the two
     * tray keys that follow.
     */
    public static final String ANDERE_SORTE_AUF_TABLETT = "meldung.schuetzenfest.zapfanlage.andere_sorte_auf_tablett";

    public static final String TABLETT_VOLL = "meldung.schuetzenfest.tablett.voll";

    public static final String TABLETT_LEER = "meldung.schuetzenfest.tablett.leer";

    /** Inhaltszeile am Tablett-Item. */
    public static final String TABLETT_INHALT = "tooltip.schuetzenfest.tablett.inhalt";

    /** Tooltip für die restlichen Schlucke eines Getränks. */
    public static final String SCHLUCKE_REST = "tooltip.schuetzenfest.getraenk.schlucke";

    /**
     * The tray round key appears in ALLE directly after TABLETT_INHALT and before SCHLUCKE_REST,
     * so the array order does not follow the declaration order here.
     */
    public static final String TABLETT_RUNDE = "meldung.schuetzenfest.tablett.runde";

    /**
     * This key sits directly under "meldung.schuetzenfest" with no subgroup segment, unlike its
     * neighbours.
     */
    public static final String METER_GESCHAFFT = "meldung.schuetzenfest.meter_geschafft";

    // ========================================================================== Grill und Fritteuse

    /** Meldung, wenn auf dem Grill nichts liegt. */
    public static final String GRILL_LEER = "meldung.schuetzenfest.grill.leer";

    /** Meldung, wenn das Grillgut noch roh ist. */
    public static final String GRILL_ROH = "meldung.schuetzenfest.grill.roh";

    /** Meldung, wenn in der Fritteuse nichts liegt. */
    public static final String FRITTEUSE_LEER = "meldung.schuetzenfest.fritteuse.leer";

    /** Meldung, wenn das Frittiergut noch roh ist. */
    public static final String FRITTEUSE_ROH = "meldung.schuetzenfest.fritteuse.roh";

    // ================================================================================== Bausätze

    /** Meldung, wenn etwas dem Aufbau eines Bausatzes im Weg steht. */
    public static final String BAUSATZ_IM_WEG = "meldung.schuetzenfest.bausatz.im_weg";

    /** Meldungen nach dem Aufbau, eine je Bausatz. */
    public static final String FESTZELT_STEHT = "meldung.schuetzenfest.bausatz.festzelt";

    /**
     * Each remaining kit key follows the FESTZELT_STEHT pattern, "meldung.schuetzenfest.bausatz."
     * plus the kit's name.
     */
    public static final String BIERWAGEN_STEHT = "meldung.schuetzenfest.bausatz.bierwagen";

    public static final String IMBISSWAGEN_STEHT = "meldung.schuetzenfest.bausatz.imbisswagen";

    public static final String TOILETTENWAGEN_STEHT = "meldung.schuetzenfest.bausatz.toilettenwagen";

    public static final String COCKTAILBAR_STEHT = "meldung.schuetzenfest.bausatz.cocktailbar";

    // ============================================================================= WC und Hygiene

    public static final String TOILETTE_ERLEICHTERT = "meldung.schuetzenfest.toilette.erleichtert";

    /**
     * The two toilet keys use the segment "toilette", but the hand-washing keys below use "wc", so
     * a search by section name finds only half of them.
     */
    public static final String TOILETTE_KATER_WEG = "meldung.schuetzenfest.toilette.kater_weg";

    public static final String HAENDE_GEWASCHEN = "meldung.schuetzenfest.wc.haende_gewaschen";

    public static final String HAENDE_TROCKEN = "meldung.schuetzenfest.wc.haende_trocken";

    // ================================================================= Imbissstand und Theke

    /** Kopfzeile der Imbisskarte. */
    public static final String IMBISS_KARTE = "meldung.schuetzenfest.imbiss.karte";

    /** Zeile der Imbisskarte. */
    public static final String IMBISS_ZEILE = "meldung.schuetzenfest.imbiss.zeile";

    /**
     * The click key completes the snack menu trio of header, line and click, all under "imbiss".
     */
    public static final String IMBISS_KLICK = "meldung.schuetzenfest.imbiss.klick";

    /** Anzeigename des Imbisswirts. */
    public static final String IMBISSWIRT = "entity.schuetzenfest.villager.imbisswirt";

    /** Kopfzeile der Getränkekarte. */
    public static final String GETRAENKE_KARTE = "meldung.schuetzenfest.getraenke.karte";

    /** Zeile der Getränkekarte. */
    public static final String GETRAENKE_ZEILE = "meldung.schuetzenfest.getraenke.zeile";

    /**
     * This mirrors IMBISS_KLICK for the drinks menu, under the segment "getraenke".
     */
    public static final String GETRAENKE_KLICK = "meldung.schuetzenfest.getraenke.klick";

    // ==================================================================================== Trichter

    public static final String TRICHTER_LEER = "meldung.schuetzenfest.trichter.leer";

    /**
     * The funnel keys form a four-step set under "trichter", and ALLE lists them in declaration
     * order.
     */
    public static final String TRICHTER_ANGETRUNKEN = "meldung.schuetzenfest.trichter.angetrunken";

    public static final String TRICHTER_GESCHAFFT = "meldung.schuetzenfest.trichter.geschafft";

    /**
     * This is the last named constant, and ALLE ends with it before the inline intoxication keys.
     */
    public static final String TRICHTER_ZUSCHAUER = "meldung.schuetzenfest.trichter.zuschauer";

    /** Anzeigename eines Gerichts. */
    public static Component gericht(Gericht g) {
        // The key is "item.schuetzenfest." plus the dish id; for example, BRATWURST gives
        // "item.schuetzenfest.bratwurst". These keys are built at call time and are not part of
        // ALLE.
        return Component.translatable("item.schuetzenfest." + g.id());
    }

    /** Anzeigename einer Getränkesorte. */
    public static Component sorte(Getraenk g) {
        // This uses the same scheme as gericht, so a drink kind and a dish with equal ids would
        // resolve to the same key.
        return Component.translatable("item.schuetzenfest." + g.id());
    }

    /** Alle oben gesammelten Schlüssel, dazu die Meldungen der Rauschzustände. */
    public static final String[] ALLE = {
        TAB, FASS_LEER, FASS_STATUS, FASS_VOLL, FASS_ANDERE_SORTE, KEIN_FASS, ZU_WENIG, KEINE_GLAESER, NICHT_BEZAHLT,
        ANDERE_SORTE_AUF_TABLETT, TABLETT_VOLL, TABLETT_LEER, TABLETT_INHALT, TABLETT_RUNDE, SCHLUCKE_REST,
        METER_GESCHAFFT,
        GRILL_LEER, GRILL_ROH, FRITTEUSE_LEER, FRITTEUSE_ROH,
        BAUSATZ_IM_WEG, FESTZELT_STEHT, BIERWAGEN_STEHT, IMBISSWAGEN_STEHT, TOILETTENWAGEN_STEHT, COCKTAILBAR_STEHT,
        TOILETTE_ERLEICHTERT, TOILETTE_KATER_WEG, HAENDE_GEWASCHEN, HAENDE_TROCKEN,
        IMBISS_KARTE, IMBISS_ZEILE, IMBISS_KLICK,
        GETRAENKE_KARTE, GETRAENKE_ZEILE, GETRAENKE_KLICK, IMBISSWIRT,
        TRICHTER_LEER, TRICHTER_ANGETRUNKEN, TRICHTER_GESCHAFFT, TRICHTER_ZUSCHAUER,
        // Rauschzustände
        "meldung.schuetzenfest.rausch.besoffen", "meldung.schuetzenfest.rausch.sehr_besoffen",
        "meldung.schuetzenfest.rausch.absolut", "meldung.schuetzenfest.rausch.kotzen",
    };
}
