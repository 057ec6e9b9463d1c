// Stand-in for AudioChannel (the Simple Voice Chat API): a channel plug-ins send audio frames through.
package de.maxhenkel.voicechat.api.audiochannel;

/** Counts what is sent so the host can show it; the stand-in has no audio to play. */
public abstract class AudioChannel {
	private String category;
	private int sentFrames;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** Stand-in channels stay open for the whole session. */
	public boolean isClosed() {
		return false;
	}

	public void send(byte[] opusData) {
		sentFrames++;
	}

	public int sentFrames() {
		return sentFrames;
	}
}
