/*
 * Holds the fair's translation keys as string constants, grouped by stall or ride, and lists them
 * together in ALLE. Every key begins with itemGroup., meldung., tooltip. or entity., followed by
 * schuetzenfest. Four constants end in a dot: LUKAS_STUFE, SUESS_TOOLTIP, FISCH_TOOLTIP and
 * BOX_STUFE. They are only bases, and ALLE completes each of them with fixed suffixes.
 */
package io.github.galvoto.schuetzenfest.kirmes;

/** Übersetzungsschlüssel der Kirmes: Meldungen, Namen und Tooltips. */
public final class KirmesTexte {

    /**
     * Private and empty, so the class cannot be instantiated; it only carries static constants.
     */
    private KirmesTexte() {}

    /** Kreativtab der Kirmes. */
    public static final String TAB = "itemGroup.schuetzenfest.kirmes";

    // --- Die Schießbude ---
    public static final String BUDE_BEZAHLT = "meldung.schuetzenfest.schiessbude.bezahlt";
    /**
     * The shooting-gallery keys share the prefix meldung.schuetzenfest.schiessbude., which
     * KEIN_SCHAUSTELLER in the group below uses as well.
     */
    public static final String BUDE_ZU_WENIG = "meldung.schuetzenfest.schiessbude.zu_wenig";
    public static final String BUDE_SCHON_GEWEHR = "meldung.schuetzenfest.schiessbude.schon_gewehr";

    // --- Das Luftgewehr ---
    public static final String SCHUSS_TREFFER = "meldung.schuetzenfest.luftgewehr.treffer";
    public static final String SCHUSS_DANEBEN = "meldung.schuetzenfest.luftgewehr.daneben";
    /**
     * The constant is named RUNDE_SEKT but its key ends in volltreffer, not sekt, so search by the
     * key string when looking for its translation entry.
     */
    public static final String RUNDE_SEKT = "meldung.schuetzenfest.luftgewehr.volltreffer";
    public static final String RUNDE_WERTMARKEN = "meldung.schuetzenfest.luftgewehr.wertmarken";
    public static final String RUNDE_ROSE = "meldung.schuetzenfest.luftgewehr.rose";
    public static final String RUNDE_NIETE = "meldung.schuetzenfest.luftgewehr.niete";
    /**
     * Unlike the shot messages around it, this key sits in the tooltip. namespace. ALLE lists it
     * right after the round results.
     */
    public static final String GEWEHR_TOOLTIP = "tooltip.schuetzenfest.luftgewehr.runde";

    // --- Die Budenleute ---
    public static final String KEIN_SCHAUSTELLER = "meldung.schuetzenfest.schiessbude.kein_schausteller";
    /**
     * Villager name key under entity.schuetzenfest.villager.; the no-showman message above lives
     * under the schiessbude segment instead.
     */
    public static final String SCHAUSTELLER = "entity.schuetzenfest.villager.schausteller";

    // --- Die Fahrgeschäfte ---
    public static final String FAHRT_AN = "meldung.schuetzenfest.fahrgeschaeft.an";
    public static final String FAHRT_AUS = "meldung.schuetzenfest.fahrgeschaeft.aus";
    public static final String FAHRT_VOLL = "meldung.schuetzenfest.fahrgeschaeft.voll";
    public static final String FAHRT_ABBAUEN = "meldung.schuetzenfest.fahrgeschaeft.abbauen";
    public static final String FAHRT_KEIN_PLATZ = "meldung.schuetzenfest.fahrgeschaeft.kein_platz";
    public static final String FAHRT_WARTEN = "meldung.schuetzenfest.fahrgeschaeft.warten";
    public static final String RIESENRAD_GEWACHSEN = "meldung.schuetzenfest.riesenrad.gewachsen";
    /**
     * Hover text key in the tooltip. namespace, next to the meldung. key for the wheel having
     * grown.
     */
    public static final String RIESENRAD_TOOLTIP = "tooltip.schuetzenfest.riesenrad.groesse";
    /**
     * The two direction messages use their own musikexpress segment rather than fahrgeschaeft,
     * though they sit in the rides group.
     */
    public static final String MUSIKEXPRESS_RUECKWAERTS = "meldung.schuetzenfest.musikexpress.rueckwaerts";
    public static final String MUSIKEXPRESS_VORWAERTS = "meldung.schuetzenfest.musikexpress.vorwaerts";

    // --- Die Bausätze für Schießbude und Autoscooter ---
    public static final String SCHIESSBUDE_STEHT = "meldung.schuetzenfest.bausatz.schiessbude";
    /**
     * Every ..._STEHT key, here and in the later groups, sits under meldung.schuetzenfest.bausatz.
     * followed by the stall name. For example, SCHIESSBUDE_STEHT ends in bausatz.schiessbude and
     * ENTEN_STEHT ends in bausatz.entenangeln.
     */
    public static final String AUTOSCOOTER_STEHT = "meldung.schuetzenfest.bausatz.autoscooter";

    // --- Die Losbude ---
    public static final String LOSBUDE_STEHT = "meldung.schuetzenfest.bausatz.losbude";
    public static final String LOS_GEKAUFT = "meldung.schuetzenfest.losbude.gekauft";
    public static final String LOS_ZU_WENIG = "meldung.schuetzenfest.losbude.zu_wenig";
    /**
     * The five draw outcomes, from niete to teddy, use the shorter segment los. The buying and
     * too-little messages use losbude.
     */
    public static final String LOS_NIETE = "meldung.schuetzenfest.los.niete";
    public static final String LOS_ROSE = "meldung.schuetzenfest.los.rose";
    public static final String LOS_WERTMARKEN = "meldung.schuetzenfest.los.wertmarken";
    public static final String LOS_SEKT = "meldung.schuetzenfest.los.sekt";
    public static final String LOS_TEDDY = "meldung.schuetzenfest.los.teddy";

    // --- Hau den Lukas ---
    public static final String LUKAS_STEHT = "meldung.schuetzenfest.bausatz.lukas";
    public static final String LUKAS_ANLEITUNG = "meldung.schuetzenfest.lukas.anleitung";
    public static final String LUKAS_KRAFT = "meldung.schuetzenfest.lukas.kraft";
    public static final String LUKAS_ZU_FRUEH = "meldung.schuetzenfest.lukas.zu_frueh";
    public static final String LUKAS_DANEBEN = "meldung.schuetzenfest.lukas.daneben";
    public static final String LUKAS_KEIN_MAST = "meldung.schuetzenfest.lukas.kein_mast";
    public static final String LUKAS_WARTEN = "meldung.schuetzenfest.lukas.warten";
    public static final String LUKAS_ZU_WENIG = "meldung.schuetzenfest.lukas.zu_wenig";
    public static final String LUKAS_GEHAUEN = "meldung.schuetzenfest.lukas.gehauen";
    public static final String LUKAS_REKORD = "meldung.schuetzenfest.lukas.rekord";
    /**
     * Prefix only, ending in a dot. ALLE appends schwaechling, buerschchen, kraftprotz, fast and
     * lukas, so LUKAS_STUFE + "kraftprotz" gives meldung.schuetzenfest.lukas.stufe.kraftprotz. A
     * level name outside these five yields a key that ALLE does not contain.
     */
    public static final String LUKAS_STUFE = "meldung.schuetzenfest.lukas.stufe.";

    // --- Der Likörstand-Bausatz ---
    public static final String LIKOER_STEHT = "meldung.schuetzenfest.bausatz.likoerstand";

    // --- Der Süßwaren-Bausatz und der Süßwarenverkäufer ---
    public static final String SUESSWAREN_STEHT = "meldung.schuetzenfest.bausatz.suesswaren";
    /**
     * Villager name key, built like SCHAUSTELLER and FISCHVERKAEUFER under
     * entity.schuetzenfest.villager.
     */
    public static final String SUESSWARENVERKAEUFER = "entity.schuetzenfest.villager.suesswarenverkaeufer";
    /**
     * KARTE, ZEILE and KLICK share the suesswaren segment. The fish stall has the same trio as
     * FISCH_KARTE, FISCH_ZEILE and FISCH_KLICK under fischbude.
     */
    public static final String SUESS_KARTE = "meldung.schuetzenfest.suesswaren.karte";
    public static final String SUESS_ZEILE = "meldung.schuetzenfest.suesswaren.zeile";
    public static final String SUESS_KLICK = "meldung.schuetzenfest.suesswaren.klick";
    /** Basis für einen Hover-Text je Ware: + Warenname. */
    public static final String SUESS_TOOLTIP = "tooltip.schuetzenfest.suess.";
    // --- Das Lebkuchenherz und sein Geschenk ---
    public static final String HERZ_VERSCHENKEN_TOOLTIP = "tooltip.schuetzenfest.lebkuchenherz.verschenken";
    /**
     * ALLE lists the heart keys within the sweets group. The heart's own ware hover text is
     * SUESS_TOOLTIP + "lebkuchenherz", which is separate from HERZ_VERSCHENKEN_TOOLTIP.
     */
    public static final String HERZ_GESCHENKT = "meldung.schuetzenfest.lebkuchenherz.geschenkt";
    public static final String HERZ_DORFBEWOHNER = "meldung.schuetzenfest.lebkuchenherz.dorfbewohner";

    // --- Der Fischbuden-Bausatz und der Fischverkäufer ---
    public static final String FISCH_STEHT = "meldung.schuetzenfest.bausatz.fischbude";
    public static final String FISCHVERKAEUFER = "entity.schuetzenfest.villager.fischverkaeufer";
    public static final String FISCH_KARTE = "meldung.schuetzenfest.fischbude.karte";
    public static final String FISCH_ZEILE = "meldung.schuetzenfest.fischbude.zeile";
    public static final String FISCH_KLICK = "meldung.schuetzenfest.fischbude.klick";
    /**
     * The only fish-stall message key with no counterpart among the sweets keys.
     */
    public static final String FISCH_KATER_WEG = "meldung.schuetzenfest.fischbude.kater_weg";
    /** Basis für einen Hover-Text je Fischware: + backfisch_broetchen | matjes_broetchen | bismarck_broetchen | kibbeling. */
    public static final String FISCH_TOOLTIP = "tooltip.schuetzenfest.fisch.";

    // --- Der Greifarm ---
    public static final String GREIFARM_STEHT = "meldung.schuetzenfest.bausatz.greifarm";
    public static final String GREIFARM_ZU_WENIG = "meldung.schuetzenfest.greifarm.zu_wenig";
    public static final String GREIFARM_START = "meldung.schuetzenfest.greifarm.start";
    public static final String GREIFARM_HINTEN = "meldung.schuetzenfest.greifarm.hinten";
    public static final String GREIFARM_BESETZT = "meldung.schuetzenfest.greifarm.besetzt";
    public static final String GREIFARM_UNTERWEGS = "meldung.schuetzenfest.greifarm.unterwegs";
    public static final String GREIFARM_DANEBEN = "meldung.schuetzenfest.greifarm.daneben";
    public static final String GREIFARM_GEWONNEN = "meldung.schuetzenfest.greifarm.gewonnen";

    // --- Der Boxautomat ---
    public static final String BOX_ZU_WENIG = "meldung.schuetzenfest.box.zu_wenig";
    public static final String BOX_HAUEN = "meldung.schuetzenfest.box.hauen";
    public static final String BOX_FAUST = "meldung.schuetzenfest.box.faust";
    public static final String BOX_WARTEN = "meldung.schuetzenfest.box.warten";
    public static final String BOX_BESETZT = "meldung.schuetzenfest.box.besetzt";
    public static final String BOX_ZU_LANGSAM = "meldung.schuetzenfest.box.zu_langsam";
    public static final String BOX_REKORD = "meldung.schuetzenfest.box.rekord";
    /**
     * Prefix like LUKAS_STUFE, but ALLE gives it its own five names: schwaechling, fliegengewicht,
     * mittelgewicht, schwergewicht and champion. BOX_STUFE + "champion" gives
     * meldung.schuetzenfest.box.stufe.champion. Both prefixes have a schwaechling level, yet the
     * two keys still differ by their box and lukas segments.
     */
    public static final String BOX_STUFE = "meldung.schuetzenfest.box.stufe.";

    // --- Das Entenangeln ---
    public static final String ENTEN_STEHT = "meldung.schuetzenfest.bausatz.entenangeln";
    public static final String ENTEN_ZU_WENIG = "meldung.schuetzenfest.entenangeln.zu_wenig";
    public static final String ENTEN_AUSGEWORFEN = "meldung.schuetzenfest.entenangeln.ausgeworfen";
    public static final String ENTEN_BISS = "meldung.schuetzenfest.entenangeln.biss";
    public static final String ENTEN_ZU_FRUEH = "meldung.schuetzenfest.entenangeln.zu_frueh";
    public static final String ENTEN_ZU_SPAET = "meldung.schuetzenfest.entenangeln.zu_spaet";
    /**
     * ENTEN_GEFANGEN is the last entry of ALLE. Because ALLE is a literal list, a new constant,
     * stage name or ware suffix is missing from it until it is added there by hand.
     */
    public static final String ENTEN_GEFANGEN = "meldung.schuetzenfest.entenangeln.gefangen";

    /** Alle Kirmes-Übersetzungsschlüssel, einschließlich der Stufen und Tooltips je Ware. */
    public static final String[] ALLE = {TAB, BUDE_BEZAHLT, BUDE_ZU_WENIG, BUDE_SCHON_GEWEHR,
            SCHUSS_TREFFER, SCHUSS_DANEBEN, RUNDE_SEKT, RUNDE_WERTMARKEN, RUNDE_ROSE, RUNDE_NIETE,
            GEWEHR_TOOLTIP, KEIN_SCHAUSTELLER, SCHAUSTELLER, FAHRT_AN, FAHRT_AUS, FAHRT_VOLL, FAHRT_ABBAUEN,
            FAHRT_KEIN_PLATZ, FAHRT_WARTEN, RIESENRAD_GEWACHSEN, RIESENRAD_TOOLTIP,
            SCHIESSBUDE_STEHT, AUTOSCOOTER_STEHT, MUSIKEXPRESS_RUECKWAERTS, MUSIKEXPRESS_VORWAERTS, LOSBUDE_STEHT, LOS_GEKAUFT,
            LOS_ZU_WENIG, LOS_NIETE, LOS_ROSE, LOS_WERTMARKEN, LOS_SEKT, LOS_TEDDY,
            LUKAS_STEHT, LUKAS_ANLEITUNG, LUKAS_KRAFT, LUKAS_ZU_FRUEH, LUKAS_DANEBEN, LUKAS_KEIN_MAST,
            LUKAS_WARTEN, LUKAS_ZU_WENIG, LUKAS_GEHAUEN, LUKAS_REKORD,
            LUKAS_STUFE + "schwaechling", LUKAS_STUFE + "buerschchen", LUKAS_STUFE + "kraftprotz",
            LUKAS_STUFE + "fast", LUKAS_STUFE + "lukas", LIKOER_STEHT, SUESSWAREN_STEHT, SUESSWARENVERKAEUFER,
            SUESS_KARTE, SUESS_ZEILE, SUESS_KLICK, HERZ_VERSCHENKEN_TOOLTIP, HERZ_GESCHENKT, HERZ_DORFBEWOHNER,
            SUESS_TOOLTIP + "gebrannte_mandeln", SUESS_TOOLTIP + "zuckerwatte", SUESS_TOOLTIP + "liebesapfel",
            SUESS_TOOLTIP + "schokofruechte", SUESS_TOOLTIP + "lebkuchenherz", GREIFARM_STEHT,
            GREIFARM_ZU_WENIG, GREIFARM_START, GREIFARM_HINTEN,
            GREIFARM_BESETZT, GREIFARM_UNTERWEGS, GREIFARM_DANEBEN, GREIFARM_GEWONNEN,
            BOX_ZU_WENIG, BOX_HAUEN, BOX_FAUST, BOX_WARTEN, BOX_BESETZT, BOX_ZU_LANGSAM, BOX_REKORD,
            BOX_STUFE + "schwaechling", BOX_STUFE + "fliegengewicht", BOX_STUFE + "mittelgewicht",
            BOX_STUFE + "schwergewicht", BOX_STUFE + "champion",
            FISCH_STEHT, FISCHVERKAEUFER, FISCH_KARTE, FISCH_ZEILE, FISCH_KLICK, FISCH_KATER_WEG,
            FISCH_TOOLTIP + "backfisch_broetchen", FISCH_TOOLTIP + "matjes_broetchen",
            FISCH_TOOLTIP + "bismarck_broetchen", FISCH_TOOLTIP + "kibbeling",
            ENTEN_STEHT, ENTEN_ZU_WENIG, ENTEN_AUSGEWORFEN, ENTEN_BISS, ENTEN_ZU_FRUEH, ENTEN_ZU_SPAET,
            ENTEN_GEFANGEN};
}
