// Stand-in for AbstractTickableSoundInstance (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound that is ticked while it plays, until it stops itself. */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
	private boolean stopped;

	protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
		super(event, source, random);
	}

	public boolean isStopped() {
		return stopped;
	}

	protected final void stop() {
		stopped = true;
	}

	public abstract void tick();
}
