// Stand-in for ValueInput (Minecraft), written from the mod's calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

/** Where an object reads its saved values back, by name; missing values give the fallback. */
public interface ValueInput {
	boolean getBooleanOr(String key, boolean fallback);

	int getIntOr(String key, int fallback);

	long getLongOr(String key, long fallback);

	float getFloatOr(String key, float fallback);

	String getStringOr(String key, String fallback);

	Optional<int[]> getIntArray(String key);

	/** The value read through the codec; empty when it is missing or the codec refuses it. */
	<T> Optional<T> read(String key, Codec<T> codec);
}
