// Stand-in for Registry (Minecraft), written from the mod's calls: a live id -> value table.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
	ResourceKey<? extends Registry<T>> key();

	/** Adds the value under the key; returns its holder. Throws if the id is taken. */
	Holder.Reference<T> add(ResourceKey<T> key, T value);

	Identifier getKey(T value);

	Optional<Holder.Reference<T>> get(ResourceKey<T> key);

	Optional<T> getOptional(Identifier id);

	Holder<T> wrapAsHolder(T value);

	@Override
	default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
		return get(key).orElseThrow(() -> new IllegalStateException("Missing " + key));
	}

	static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
		registry.add(key, value);
		return value;
	}

	static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		return register(registry, ResourceKey.create(registry.key(), id), value);
	}

	static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
		return registry.add(ResourceKey.create(registry.key(), id), value);
	}
}
