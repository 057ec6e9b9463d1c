// Stand-in for VoicechatConnection (the Simple Voice Chat API): a player's voice chat connection.
package de.maxhenkel.voicechat.api;

public class VoicechatConnection {
	private final ServerPlayer player;
	private final boolean inGroup;

	public VoicechatConnection(ServerPlayer player, boolean inGroup) {
		this.player = player;
		this.inGroup = inGroup;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public boolean isInGroup() {
		return inGroup;
	}
}
