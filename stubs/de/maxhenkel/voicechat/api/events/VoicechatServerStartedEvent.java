// Stand-in for VoicechatServerStartedEvent (the Simple Voice Chat API): the voice chat server is up.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class VoicechatServerStartedEvent {
	private final VoicechatServerApi api;

	public VoicechatServerStartedEvent(VoicechatServerApi api) {
		this.api = api;
	}

	public VoicechatServerApi getVoicechat() {
		return api;
	}
}
