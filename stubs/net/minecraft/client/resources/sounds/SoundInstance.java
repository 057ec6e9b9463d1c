// Stand-in for SoundInstance (Minecraft's client), written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound being played: which event, where, how loud, how high. */
public interface SoundInstance {
	static RandomSource createUnseededRandom() {
		return new RandomSource();
	}

	Identifier getIdentifier();

	/** Looks the event up in the sound manager and picks one of its sounds. */
	WeighedSoundEvents resolve(SoundManager manager);

	Sound getSound();

	SoundSource getSource();

	boolean isRelative();

	float getVolume();

	float getPitch();

	Attenuation getAttenuation();

	double getX();

	double getY();

	double getZ();

	boolean isLooping();

	default boolean canStartSilent() {
		return false;
	}

	enum Attenuation {
		NONE, LINEAR
	}
}
