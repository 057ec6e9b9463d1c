// Stand-in for StaticAudioChannel (the Simple Voice Chat API): audio to one connection, without position.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public class StaticAudioChannel extends AudioChannel {
	private final VoicechatConnection target;

	public StaticAudioChannel(VoicechatConnection target) {
		this.target = target;
	}
}
