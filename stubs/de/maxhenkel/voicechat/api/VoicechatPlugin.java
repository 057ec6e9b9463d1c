// Stand-in for VoicechatPlugin (the Simple Voice Chat API): a plug-in the voice chat loads from the "voicechat" entrypoint.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
	String getPluginId();

	default void initialize(VoicechatApi api) {
	}

	default void registerEvents(EventRegistration registration) {
	}
}
