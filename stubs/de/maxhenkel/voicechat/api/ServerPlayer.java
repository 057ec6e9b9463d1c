// Stand-in for ServerPlayer (the Simple Voice Chat API): a player as the voice chat sees it.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class ServerPlayer {
	private final UUID uuid;

	public ServerPlayer(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUuid() {
		return uuid;
	}
}
