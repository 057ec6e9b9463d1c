/*
 * Registers the server-side display parts in a fixed order: the stand display server, the king
 * title, then the settings server.
 */
package io.github.galvoto.schuetzenfest.anzeige;

import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenServer;

/**
 * Einstiegspunkt der serverseitigen Anzeige-Teile.
 */
public final class AnzeigeModul {

  private AnzeigeModul() {}

  public static void register() {
    StandAnzeigeServer.register();
    Koenigstitel.register();
    EinstellungenServer.register();
  }
}
