// Stand-in for AbstractSoundInstance (Minecraft's client): the stored fields behind SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
	protected Sound sound;
	protected final SoundSource source;
	protected final Identifier identifier;
	protected float volume = 1;
	protected float pitch = 1;
	protected double x, y, z;
	protected boolean looping;
	protected int delay;
	protected Attenuation attenuation = Attenuation.LINEAR;
	protected boolean relative;
	protected final RandomSource random;

	protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
		this.identifier = event.location();
		this.source = source;
		this.random = random;
	}

	@Override
	public Identifier getIdentifier() {
		return identifier;
	}

	@Override
	public WeighedSoundEvents resolve(SoundManager manager) {
		WeighedSoundEvents events = manager.getSoundEvent(identifier);
		// An event that is not found leaves sound null here, while the game sets its empty sound
		// instead.
		sound = events == null ? null : events.getSound(random);
		return events;
	}

	@Override
	public Sound getSound() {
		return sound;
	}

	@Override
	public SoundSource getSource() {
		return source;
	}

	@Override
	public boolean isRelative() {
		return relative;
	}

	@Override
	public boolean isLooping() {
		return looping;
	}

	/**
	 * Volume and pitch are returned as stored, while the game multiplies each by the chosen
	 * sound's own value.
	 */
	@Override
	public float getVolume() {
		return volume;
	}

	@Override
	public float getPitch() {
		return pitch;
	}

	@Override
	public Attenuation getAttenuation() {
		return attenuation;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public String toString() {
		return identifier + " (" + source + ", volume " + volume + ")";
	}
}
