// Stand-in for ServerScoreboard (Minecraft), written from the mod's calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.scores.PlayerTeam;

/** The teams by name and which team each scoreboard name is in. */
public class ServerScoreboard {
	/**
	 * Team changes send no packets and mark no saved data here, unlike the game's server
	 * scoreboard.
	 */
	private final Map<String, PlayerTeam> teams = new HashMap<>();
	private final Map<String, PlayerTeam> teamOf = new HashMap<>();

	public PlayerTeam getPlayerTeam(String name) {
		return teams.get(name);
	}

	public PlayerTeam addPlayerTeam(String name) {
		if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " exists");
		PlayerTeam team = new PlayerTeam(name);
		teams.put(name, team);
		return team;
	}

	public void removePlayerTeam(PlayerTeam team) {
		teams.remove(team.getName());
		for (String p : team.getPlayers()) teamOf.remove(p);
		team.getPlayers().clear();
	}

	public PlayerTeam getPlayersTeam(String player) {
		return teamOf.get(player);
	}

	public boolean addPlayerToTeam(String player, PlayerTeam team) {
		PlayerTeam old = teamOf.get(player);
		if (old == team) return false;
		if (old != null) removePlayerFromTeam(player, old);
		teamOf.put(player, team);
		team.getPlayers().add(player);
		return true;
	}

	public void removePlayerFromTeam(String player, PlayerTeam team) {
		if (teamOf.get(player) != team) throw new IllegalStateException(player + " is not in team " + team.getName());
		teamOf.remove(player);
		team.getPlayers().remove(player);
	}
}
