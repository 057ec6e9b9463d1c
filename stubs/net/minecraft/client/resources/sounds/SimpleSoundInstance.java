// Stand-in for SimpleSoundInstance (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
	private SimpleSoundInstance(SoundEvent event, SoundSource source) {
		super(event, source, SoundInstance.createUnseededRandom());
	}

	/** A sound of the interface: heard at the listener, not in the world. */
	public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
		// the game files these under a UI channel, which the stand-in SoundSource lacks
		SimpleSoundInstance s = new SimpleSoundInstance(event, SoundSource.RECORDS);
		s.pitch = pitch;
		s.volume = volume;
		s.relative = true;
		s.attenuation = Attenuation.NONE;
		return s;
	}
}
