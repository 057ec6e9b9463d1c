// Stand-in for LocationalAudioChannel (the Simple Voice Chat API): audio heard around a position.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerPlayer;
import java.util.function.Predicate;

public class LocationalAudioChannel extends AudioChannel {
	/**
	 * Location, distance and filter are only stored here; the real channel uses them to choose who
	 * hears each frame.
	 */
	private Position location;
	private float distance;
	private Predicate<ServerPlayer> filter = p -> true;

	public LocationalAudioChannel(Position location) {
		this.location = location;
	}

	public void updateLocation(Position location) {
		this.location = location;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setFilter(Predicate<ServerPlayer> filter) {
		this.filter = filter;
	}
}
