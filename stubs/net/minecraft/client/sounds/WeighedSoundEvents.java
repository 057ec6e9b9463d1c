// Stand-in for WeighedSoundEvents (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/** The sounds of one sound event, picked by weight. */
public class WeighedSoundEvents {
	private final Identifier location;
	private final String subtitle;
	private final List<Sound> sounds = new ArrayList<>();

	public WeighedSoundEvents(Identifier location, String subtitle) {
		this.location = location;
		this.subtitle = subtitle;
	}

	public void addSound(Sound sound) {
		sounds.add(sound);
	}

	public Sound getSound(RandomSource random) {
		int summe = sounds.stream().mapToInt(Sound::getWeight).sum();
		if (summe <= 0) {
			return null;
		}
		int wahl = random.nextInt(summe);
		for (Sound s : sounds) {
			wahl -= s.getWeight();
			if (wahl < 0) {
				return s;
			}
		}
		return null;
	}
}
