// Stand-in for MappedRegistry (Minecraft): the one Registry implementation, entries kept in order of registration.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	@Override
	public synchronized Holder.Reference<T> add(ResourceKey<T> k, T value) {
		// The game also rejects a value added twice and any add after the registry is frozen; here
		// a repeated value just takes over byValue, so getKey gives its last id.
		if (byId.containsKey(k.identifier())) throw new IllegalStateException("Duplicate registration " + k);
		Holder.Reference<T> h = new Holder.Reference<>(k, value);
		byId.put(k.identifier(), h);
		byValue.put(value, h);
		return h;
	}

	@Override
	public Identifier getKey(T value) {
		Holder.Reference<T> h = byValue.get(value);
		return h == null ? null : h.key().identifier();
	}

	@Override
	public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
		return Optional.ofNullable(byId.get(k.identifier()));
	}

	@Override
	public Optional<T> getOptional(Identifier id) {
		return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value);
	}

	@Override
	public Holder<T> wrapAsHolder(T value) {
		Holder.Reference<T> h = byValue.get(value);
		if (h != null) return h;
		return new Holder<>() {
			public T value() {
				return value;
			}

			public Optional<ResourceKey<T>> unwrapKey() {
				return Optional.empty();
			}

			public boolean is(net.minecraft.tags.TagKey<T> tag) {
				return false;
			}
		};
	}

	@Override
	public String toString() {
		return "Registry[" + key.identifier() + "]";
	}
}
