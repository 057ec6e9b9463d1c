// Stand-in for VoicechatServerApi (the Simple Voice Chat API): the server side of the stand-in voice chat.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host adds the players connected to voice chat and reads the categories and channels (what was sent where). */
public class VoicechatServerApi extends VoicechatApi {
	public final Map<UUID, VoicechatConnection> connections = new ConcurrentHashMap<>();
	public final List<VolumeCategory> categories = new CopyOnWriteArrayList<>();
	public final List<AudioChannel> channels = new CopyOnWriteArrayList<>();

	public void registerVolumeCategory(VolumeCategory category) {
		categories.add(category);
	}

	public VolumeCategory.Builder volumeCategoryBuilder() {
		return new VolumeCategory.Builder();
	}

	public Position createPosition(double x, double y, double z) {
		return new Position(x, y, z);
	}

	public VoicechatConnection getConnectionOf(UUID player) {
		return connections.get(player);
	}

	public ServerLevel fromServerLevel(Object level) {
		return new ServerLevel(level);
	}

	public StaticAudioChannel createStaticAudioChannel(UUID id, ServerLevel level, VoicechatConnection connection) {
		StaticAudioChannel k = new StaticAudioChannel(connection);
		channels.add(k);
		return k;
	}

	public LocationalAudioChannel createLocationalAudioChannel(UUID id, ServerLevel level, Position position) {
		LocationalAudioChannel k = new LocationalAudioChannel(position);
		channels.add(k);
		return k;
	}
}
