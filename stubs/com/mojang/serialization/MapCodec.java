// Stand-in for MapCodec (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** Reads and writes some named fields of a map. */
public abstract class MapCodec<A> {
	/**
	 * DFU's MapCodec decodes from a MapLike and encodes through a RecordBuilder, while this stub
	 * uses plain maps for both.
	 */
	public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

	/** Puts this codec's fields into out; returns out or an error. */
	public abstract <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out);

	public static <A> MapCodec<A> unit(A value) {
		return new MapCodec<>() {
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				return DataResult.success(value);
			}

			public <T> DataResult<Map<String, T>> encode(A v, DynamicOps<T> ops, Map<String, T> out) {
				return DataResult.success(out);
			}
		};
	}

	/** One field; when optional, a missing field gives an empty Optional and an empty one is left out. */
	static <A> MapCodec<Optional<A>> field(String name, Codec<A> codec, boolean optional) {
		return new MapCodec<>() {
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
				T t = input.get(name);
				if (t == null) return optional ? DataResult.success(Optional.empty()) : DataResult.error(() -> "No key " + name + " in " + input);
				DataResult<A> r = codec.parse(ops, t);
				return r.result().isPresent() ? DataResult.success(r.result()) : DataResult.error(() -> name + ": " + r.error().get().message());
			}

			public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
				if (value.isEmpty()) return DataResult.success(out);
				DataResult<T> r = codec.encodeStart(ops, value.get());
				if (r.result().isEmpty()) return DataResult.error(() -> name + ": " + r.error().get().message());
				out.put(name, r.result().get());
				return DataResult.success(out);
			}
		};
	}

	<B> MapCodec<B> map(Function<A, B> to, Function<B, A> from) {
		MapCodec<A> self = this;
		return new MapCodec<>() {
			public <T> DataResult<B> decode(DynamicOps<T> ops, Map<String, T> input) {
				DataResult<A> a = self.decode(ops, input);
				// DFU's xmap maps the decode result and keeps any partial value. Here a failed
				// decode carries only its message into a new error.
				return a.result().isPresent() ? DataResult.success(to.apply(a.result().get())) : DataResult.error(a.error().get().messageSupplier());
			}

			public <T> DataResult<Map<String, T>> encode(B value, DynamicOps<T> ops, Map<String, T> out) {
				return self.encode(from.apply(value), ops, out);
			}
		};
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	public Codec<A> codec() {
		MapCodec<A> self = this;
		return new Codec<>() {
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
				DataResult<Map<String, T>> m = self.encode(value, ops, new LinkedHashMap<>());
				return m.result().isPresent() ? DataResult.success(ops.createMap(m.result().get())) : DataResult.error(m.error().get().messageSupplier());
			}

			public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
				DataResult<Map<String, T>> m = ops.getMap(input);
				return m.result().isPresent() ? self.decode(ops, m.result().get()) : DataResult.error(m.error().get().messageSupplier());
			}
		};
	}
}
