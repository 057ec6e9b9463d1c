// Stand-in for PlayerTeam (Minecraft), written from the mod's calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;

/** A named team with a name prefix and its members' names. */
public class PlayerTeam {
	private final String name;
	private final Set<String> players = new LinkedHashSet<>();
	private Component playerPrefix = Component.empty();

	public PlayerTeam(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Collection<String> getPlayers() {
		return players;
	}

	public Component getPlayerPrefix() {
		return playerPrefix;
	}

	public void setPlayerPrefix(Component prefix) {
		playerPrefix = prefix;
	}
}
