// Stand-in for PlayerList (Minecraft), written from the mod's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The players on the server, in joining order. */
public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();

	/** A player joins: gets its connection, enters its level and the list. */
	public void placeNewPlayer(ServerPlayer player) {
		new ServerGamePacketListenerImpl(player);
		player.level().addNewPlayer(player);
		players.add(player);
	}

	public List<ServerPlayer> getPlayers() {
		return Collections.unmodifiableList(players);
	}

	public int getPlayerCount() {
		return players.size();
	}

	public ServerPlayer getPlayer(UUID id) {
		for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
		return null;
	}

	public void broadcastSystemMessage(Component message, boolean overlay) {
		for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
	}
}
