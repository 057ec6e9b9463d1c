// Stand-in for SoundEventListener (Minecraft's client): told of every sound that starts.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

@FunctionalInterface
public interface SoundEventListener {
	void onPlaySound(SoundInstance sound, WeighedSoundEvents events, float range);
}
