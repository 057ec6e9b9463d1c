package io.github.galvoto.schuetzenfest.generation;

import io.github.galvoto.schuetzenfest.koenig.KoenigsRegister;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Altkoenige: Ehrengäste bei der Parade und Titel-Präfix im Scoreboard-Team.
 */
public final class Altkoenige {

    private Altkoenige() {
    }

    /** Höchstzahl der Altkoenige, die aus der Parade gezogen werden. */
    public static final int MAX_PARADE = 6;

    /**
     * Zieht bis zu {@link #MAX_PARADE} Altkoenige aus den Kandidaten heraus und legt sie in
     * {@code ehren} ab. Rückgabe: die übrigen Kandidaten.
     */
    public static List<Villager> ehrengaesteAbziehen(MinecraftServer server, List<Villager> kandidaten,
                                                     List<Villager> ehren) {
        return ehrengaesteAbziehen(server, kandidaten, ehren, MAX_PARADE);
    }

    public static List<Villager> ehrengaesteAbziehen(MinecraftServer server, List<Villager> kandidaten,
                                                     List<Villager> ehren, int hoechstens) {
        // The map holds each former king's register value. When it is empty, the caller's own list
        // comes back unchanged.
        Map<UUID, Integer> alt = GenerationsRegeln.altkoenige(KoenigsRegister.lesen(server));
        if (alt.isEmpty()) {
            return kandidaten;
        }
        List<Villager> gefunden = new ArrayList<>(kandidaten.stream()
                .filter(v -> alt.containsKey(v.getUUID()))
                .toList());
        // Nach dem Register-Wert aufsteigend ordnen.
        gefunden.sort(Comparator.comparingInt(v -> alt.get(v.getUUID())));
        if (gefunden.size() > hoechstens) {
            gefunden = gefunden.subList(0, hoechstens);
        }
        ehren.addAll(gefunden);
        List<Villager> rest = new ArrayList<>(kandidaten);
        rest.removeAll(gefunden);
        return rest;
    }

    /** Höchstzahl der Ehrenbänke. */
    public static final int EHRENBAENKE = 8;
    /** Die freien Bänke, am weitesten vom Pult entfernte zuerst. */
    public static List<BlockPos> ehrenbaenke(List<BlockPos> frei, BlockPos pult) {
        // Farthest from the lectern first, at most eight. Fewer free benches give a shorter list.
        return frei.stream()
                .sorted(Comparator.comparingDouble((BlockPos b) -> b.distSqr(pult)).reversed())
                .limit(EHRENBAENKE)
                .toList();
    }

    /** Scoreboard-Team und Übersetzungsschlüssel des Titel-Präfixes der Altkoenige. */
    public static final String TEAM = "schuetzenfest_altkoenig";
    public static final String TITEL = "generation.schuetzenfest.altkoenig_titel";

    /** Gleicht das Team ab: online Altkoenige kommen hinein, andere online
     *  Spieler heraus. */
    static void abgleichen(MinecraftServer server) {
        Map<UUID, Integer> alt = GenerationsRegeln.altkoenige(KoenigsRegister.lesen(server));
        ServerScoreboard scoreboard = server.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM);
        List<ServerPlayer> online = server.getPlayerList().getPlayers().stream()
                .filter(spieler -> alt.containsKey(spieler.getUUID()))
                .toList();
        // The team is created only once some former king is online.
        if (online.isEmpty() && team == null) {
            // Kein Altkoenig online und noch kein Team: nichts zu tun.
            return;
        }
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM);
        }
        Component praefix = Component.translatable(TITEL).append(" ")
                .withStyle(ChatFormatting.GOLD);
        // The prefix is only set when it differs, so a team with no change is not rewritten every
        // run.
        if (!praefix.equals(team.getPlayerPrefix())) {
            team.setPlayerPrefix(praefix);
        }
        List<String> sollen = online.stream().map(Player::getScoreboardName).toList();
        // Nur online Spieler entfernen, die kein Altkoenig sind.
        for (String mitglied : new ArrayList<>(team.getPlayers())) {
            // Offline members are kept, so former kings who log out keep their place.
            if (server.getPlayerList().getPlayerByName(mitglied) != null && !sollen.contains(mitglied)) {
                scoreboard.removePlayerFromTeam(mitglied, team);
            }
        }
        for (String name : sollen) {
            // A player already in any team, this one or another, is left where they are.
            if (scoreboard.getPlayersTeam(name) == null) {
                scoreboard.addPlayerToTeam(name, team);
            }
        }
    }

    /** Gleicht alle 40 Ticks ab. */
    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks 5, 45, 85 and so on.
            if (server.getTickCount() % 40 != 5) {
                return;
            }
            abgleichen(server);
        });
    }
}
