/*
 * Starts every part of the village module by calling each part's register method in the fixed
 * order below, from path blocks and content registration through the carriage and routes to the
 * commands.
 */
package io.github.galvoto.schuetzenfest.dorf;

/** Bündelt die Anmeldung aller Teile des Dorfmoduls. */
public final class DorfModul {
    private DorfModul() {
    }

    /** Registriert die Teile des Dorfmoduls. */
    public static void register() {
        WegBloecke.register();
        // This call initializes the DorfInhalte class, which registers its blocks and items before
        // the parts listed after it run.
        DorfInhalte.register();
        Praesident.register();
        PraesidentMenue.register();
        Praesidentenamt.register();
        Programmheft.register();
        Festfuehrung.register();
        Schuetzendorf.register();
        DorfFarben.register();
        DorfUmzug.register();
        Festgang.register();
        AntretenAmMarkt.register();
        Fackelmarsch.register();
        Spielerplaetze.register();
        DorfKutsche.register();
        Gastvereine.register();
        Umzugsplaene.register();
        DorfParade.register();
        DorfRouten.register();
        Marschschmuck.register();
        Schmuecken.register();
        DorfGenerator.register();
        PlainsSpawn.register();
        DorfBefehle.register();
    }
}
