// Stand-in for MicrophonePacket (the Simple Voice Chat API): one frame of a player's microphone audio.
package de.maxhenkel.voicechat.api.packets;

public class MicrophonePacket {
	private final byte[] data;
	private final boolean whispering;

	public MicrophonePacket(byte[] data, boolean whispering) {
		this.data = data;
		this.whispering = whispering;
	}

	public byte[] getOpusEncodedData() {
		return data;
	}

	public boolean isWhispering() {
		return whispering;
	}
}
