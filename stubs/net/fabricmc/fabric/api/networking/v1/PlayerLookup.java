// Stand-in for PlayerLookup (the Fabric API): the players on a server.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLookup {
	private PlayerLookup() {}

	public static Collection<ServerPlayer> all(MinecraftServer server) {
		return server.getPlayerList().getPlayers();
	}
}
