// Stand-in for SoundManager (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

/**
 * Keeps the playing sounds (no audio output). Tickable sounds play until they stop or are stopped;
 * others count as playing until the next tick.
 */
public class SoundManager {
	private final Map<Identifier, WeighedSoundEvents> registry = new HashMap<>();
	private final List<SoundInstance> playing = new ArrayList<>();
	private final List<SoundEventListener> listeners = new ArrayList<>();

	/** The sounds known for an event id; none without resources. */
	public WeighedSoundEvents getSoundEvent(Identifier id) {
		return registry.get(id);
	}

	public void addListener(SoundEventListener listener) {
		listeners.add(listener);
	}

	public void play(SoundInstance sound) {
		WeighedSoundEvents events = sound.resolve(this);
		playing.add(sound);
		for (SoundEventListener l : List.copyOf(listeners)) {
			l.onPlaySound(sound, events, 16 * Math.max(1f, sound.getVolume()));
		}
	}

	public boolean isActive(SoundInstance sound) {
		return playing.contains(sound);
	}

	public void stop(SoundInstance sound) {
		playing.remove(sound);
	}

	public void tick() {
		playing.removeIf(s -> !(s instanceof AbstractTickableSoundInstance));
		for (SoundInstance s : List.copyOf(playing)) {
			AbstractTickableSoundInstance t = (AbstractTickableSoundInstance) s;
			t.tick();
			if (t.isStopped()) {
				playing.remove(t);
			}
		}
	}
}
