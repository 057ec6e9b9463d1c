// Stand-in for Sound (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.ConstantFloat;

/** One sound file of a sound event. */
public class Sound {
	private final Identifier location;
	private final Type type;
	private final boolean stream;
	private final int weight;

	public Sound(Identifier location, ConstantFloat volume, ConstantFloat pitch, int weight, Type type, boolean stream, boolean preload, int attenuationDistance) {
		this.location = location;
		this.type = type;
		this.stream = stream;
		this.weight = weight;
	}

	/** The file of the sound in the resources: sounds/<path>.ogg in the sound's namespace. */
	public Identifier getPath() {
		return Identifier.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
	}

	public int getWeight() {
		return weight;
	}

	public boolean shouldStream() {
		return stream;
	}

	public enum Type {
		FILE, SOUND_EVENT
	}
}
