/*
 * Gathers the translation keys of the shooting-cellar messages as constants, each built by adding
 * a short suffix to one shared base, so callers such as the rope pull hand them to
 * Component.translatable.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

/** Die Uebersetzungsschluessel der Schiesskeller-Meldungen an einem Ort. */
public final class SchiesskellerTexte {
    /**
     * Shared base ending in a dot; every key here except TOOLTIP starts with it.
     */
    private static final String M = "meldung.schuetzenfest.schiesskeller.";

    public static final String GENOMMEN = M + "genommen";
    public static final String ZURUECKGELEGT = M + "zurueckgelegt";

    public static final String SCHON_EINS = M + "schon_eins";
    public static final String BLEIBT = M + "bleibt";

    public static final String TREFFER = M + "treffer";

    public static final String DANEBEN = M + "daneben";

    public static final String SERIE = M + "serie";

    public static final String SCHEIBE_VOR = M + "scheibe_vor";
    public static final String SCHEIBE_ZURUECK = M + "scheibe_zurueck";
    /** Der Seilzug hat keine Scheibe bewegt. */
    public static final String KEINE_SCHEIBE = M + "keine_scheibe";
    public static final String TOOLTIP = "tooltip.schuetzenfest.vereinsluftgewehr";

    private SchiesskellerTexte() {}
}
