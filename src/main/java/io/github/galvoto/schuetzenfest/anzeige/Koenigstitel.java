package io.github.galvoto.schuetzenfest.anzeige;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.koenig.KoenigsRegister;
import io.github.galvoto.schuetzenfest.koenig.Koenigshistorie;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Der Königstitel über dem Namen — reine Kosmetik ohne Spielauswirkung.
 *
 * <p>Gelöst über <b>ein</b> festes Scoreboard-Team, dessen Präfix den Titel trägt; der
 * Anzeigename selbst bleibt unverändert.
 *
 * <p>Abgeglichen wird beim Serverstart und danach alle {@code TAKT} Ticks.
 */
public final class Koenigstitel {

  /** Das feste Team für den Titel. */
  public static final String TEAM = "schuetzenfest_koenig";

  public static final String TITEL = "anzeige.schuetzenfest.koenigstitel";

  /** Ticks zwischen den Abgleichen. */
  public static final int TAKT = 40;

  private Koenigstitel() {}

  /** Gleicht beim Serverstart und danach alle {@code TAKT} Ticks ab. */
  public static void register() {
    ServerLifecycleEvents.SERVER_STARTED.register(Koenigstitel::abgleichen);
    ServerTickEvents.END_SERVER_TICK.register(server -> {
      // With TAKT 40 this runs every 40 server ticks, which is every two seconds at 20 ticks per
      // second.
      if (server.getTickCount() % TAKT == 0) abgleichen(server);
    });
  }

  /** Das Jahr, in dem die Amtszeit lief. */
  public static int jahr(Koenigshistorie.Eintrag eintrag) {
    // Uses the server's default time zone, so around New Year the year can differ from UTC.
    return Instant.ofEpochMilli(eintrag.zeitpunkt()).atZone(ZoneId.systemDefault()).getYear();
  }

  /** Krone und Titel mit Jahr in Gold, mit Leerzeichen dahinter für den Namen. */
  public static Component praefix(int jahr) {
    // The gold style is set on the outer component, so the crown, title and trailing space all
    // share it.
    return Component.literal("♛ ")
        .append(Component.translatable(TITEL, jahr))
        .append(" ")
        .withStyle(ChatFormatting.GOLD);
  }

  /** Idempotent: legt nur an, was fehlt, ändert nur, was nicht stimmt, entfernt nur Fremdmitglieder. */
  public static void abgleichen(MinecraftServer server) {
    Optional<Koenigshistorie.Eintrag> koenig = KoenigsRegister.lesen(server).amtierend();
    ServerScoreboard scoreboard = server.getScoreboard();
    PlayerTeam team = scoreboard.getPlayerTeam(TEAM);

    // With no reigning king the team is removed, so nobody keeps the prefix.
    if (koenig.isEmpty()) {
      // Kein König: Team entfernen, falls vorhanden.
      if (team != null) scoreboard.removePlayerTeam(team);
      return;
    }
    if (team == null) {
      team = scoreboard.addPlayerTeam(TEAM);
      Schuetzenfest.LOGGER.info("Team {} für den Königstitel angelegt", TEAM);
    }

    Component praefix = praefix(jahr(koenig.get()));
    // The prefix is only set on change, so an unchanged title does not trigger a team update every
    // TAKT.
    if (!praefix.equals(team.getPlayerPrefix())) team.setPlayerPrefix(praefix);

    // Name des Königs: online der Scoreboard-Name, sonst der gespeicherte Name.
    ServerPlayer online = server.getPlayerList().getPlayer(koenig.get().koenig());
    // When the king is offline the stored name keeps him from being removed below, but he is not
    // added.
    String name = online != null ? online.getScoreboardName() : koenig.get().name();
    // Alle anderen Mitglieder fallen raus:
    for (String mitglied : new ArrayList<>(team.getPlayers())) {
      if (!mitglied.equals(name)) scoreboard.removePlayerFromTeam(mitglied, team);
    }
    // Only adds the king while he is in no team at all; if he sits in another team he keeps it and
    // gets no title.
    if (online != null && scoreboard.getPlayersTeam(name) == null) {
      scoreboard.addPlayerToTeam(name, team);
    }
  }
}
