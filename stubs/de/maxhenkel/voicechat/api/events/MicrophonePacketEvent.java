// Stand-in for MicrophonePacketEvent (the Simple Voice Chat API): a player's microphone frame reached the server.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public class MicrophonePacketEvent {
	private final VoicechatServerApi api;
	private final VoicechatConnection sender;
	private final MicrophonePacket packet;
	private boolean cancelled;

	public MicrophonePacketEvent(VoicechatServerApi api, VoicechatConnection sender, MicrophonePacket packet) {
		this.api = api;
		this.sender = sender;
		this.packet = packet;
	}

	public VoicechatServerApi getVoicechat() {
		return api;
	}

	public VoicechatConnection getSenderConnection() {
		return sender;
	}

	public MicrophonePacket getPacket() {
		return packet;
	}

	/** A cancelled frame is not played around the speaker. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
