// Stand-in for ServerBossEvent (Minecraft), written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar shown to the players added to it; no packets. */
public class ServerBossEvent {
	private Component name;
	private BossEvent.BossBarColor color;
	private float progress = 1f;
	private final List<ServerPlayer> players = new ArrayList<>();

	/**
	 * The id and overlay are dropped here; the game's event keeps both.
	 */
	public ServerBossEvent(UUID id, Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
		this.name = name;
		this.color = color;
	}

	public void setName(Component name) {
		this.name = name;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setColor(BossEvent.BossBarColor color) {
		this.color = color;
	}

	public void addPlayer(ServerPlayer player) {
		if (!players.contains(player)) players.add(player);
	}

	public void removePlayer(ServerPlayer player) {
		players.remove(player);
	}

	public void removeAllPlayers() {
		players.clear();
	}

	public Collection<ServerPlayer> getPlayers() {
		return Collections.unmodifiableList(players);
	}
}
