// Stand-in for ServerGamePacketListenerImpl (Minecraft), written from the mod's calls.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/** A player's connection in the play phase. */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
	public final ServerPlayer player;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
		player.connection = this;
	}
}
