/*
 * Holds registry path names as plain string lists, usable without loading the block or item
 * registrations.
 */
package io.github.galvoto.schuetzenfest.festschmuck;

import java.util.List;

/**
 * Registry-IDs als reine Zeichenketten - ohne Zugriff auf die Registries nutzbar.
 */
public final class FestschmuckIds {

    public static final List<String> BLOECKE = List.of("vereinsfahne", "blumenampel",
            "blumenkasten", "kronleuchter", "discokugel", "thronsessel", "baldachin",
            "tanzboden", "stuhl", "tafel", "garderobe", "fensterkasten", "kugelleuchte",
            "dachstrebe", "dachstrebe_schraeg");

    public static final List<String> ITEMS = List.of("wimpelrolle", "lichterrolle");

    private FestschmuckIds() {
    }
}
