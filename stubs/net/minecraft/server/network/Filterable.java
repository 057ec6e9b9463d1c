// Stand-in for Filterable (Minecraft), written from the mod's calls.
package net.minecraft.server.network;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record Filterable<T>(T raw, Optional<T> filtered) {
	public static <T> Filterable<T> passThrough(T value) {
		return new Filterable<>(value, Optional.empty());
	}

	/** The raw value and, if there is one, the filtered. */
	public static <T> Codec<Filterable<T>> codec(Codec<T> codec) {
		return RecordCodecBuilder.create(i -> i.group(codec.fieldOf("raw").forGetter(Filterable<T>::raw),
				codec.optionalFieldOf("filtered").forGetter(Filterable<T>::filtered)).apply(i, Filterable<T>::new));
	}
}
