// Stand-in for ValueOutput (Minecraft), written from the mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where an object writes its saved values, by name. */
public interface ValueOutput {
	void putBoolean(String key, boolean value);

	void putInt(String key, int value);

	void putLong(String key, long value);

	void putFloat(String key, float value);

	void putString(String key, String value);

	void putIntArray(String key, int[] value);

	/** Writes the value through the codec. */
	<T> void store(String key, Codec<T> codec, T value);
}
