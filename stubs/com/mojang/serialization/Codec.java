// Stand-in for Codec (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

/** Turns values into a format's tree (encodeStart) and back (parse). */
public interface Codec<A> {
	Codec<Integer> INT = Codec.<Integer>number(Number::intValue);
	Codec<Long> LONG = Codec.<Long>number(Number::longValue);
	Codec<Float> FLOAT = Codec.<Float>number(Number::floatValue);
	Codec<Double> DOUBLE = Codec.<Double>number(Number::doubleValue);
	Codec<String> STRING = new Codec<>() {
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
			return DataResult.success(ops.createString(value));
		}

		public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input);
		}
	};
	Codec<Boolean> BOOL = new Codec<>() {
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
			return DataResult.success(ops.createBoolean(value));
		}

		public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
			return ops.getBooleanValue(input);
		}
	};
	Codec<IntStream> INT_STREAM = INT.listOf().xmap(l -> l.stream().mapToInt(Integer::intValue), s -> s.boxed().toList());

	<T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

	<T> DataResult<A> parse(DynamicOps<T> ops, T input);

	private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
		return new Codec<>() {
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
				return DataResult.success(ops.createNumeric(value));
			}

			public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
				Optional<Number> n = ops.getNumberValue(input).result();
				return n.isPresent() ? DataResult.success(convert.apply(n.get())) : DataResult.error(() -> "Not a number: " + input);
			}
		};
	}

	static Codec<Integer> intRange(int min, int max) {
		return INT.comapFlatMap(i -> i >= min && i <= max ? DataResult.success(i)
				: DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"), i -> i);
	}

	static <E> Codec<List<E>> list(Codec<E> element) {
		return new Codec<>() {
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<E> value) {
				List<T> out = new ArrayList<>();
				for (E e : value) {
					DataResult<T> r = element.encodeStart(ops, e);
					if (r.result().isEmpty()) return DataResult.error(r.error().get().messageSupplier());
					out.add(r.result().get());
				}
				return DataResult.success(ops.createList(out));
			}

			public <T> DataResult<List<E>> parse(DynamicOps<T> ops, T input) {
				DataResult<List<T>> l = ops.getList(input);
				if (l.result().isEmpty()) return DataResult.error(l.error().get().messageSupplier());
				List<E> out = new ArrayList<>();
				for (T t : l.result().get()) {
					DataResult<E> r = element.parse(ops, t);
					if (r.result().isEmpty()) return DataResult.error(r.error().get().messageSupplier());
					out.add(r.result().get());
				}
				return DataResult.success(out);
			}
		};
	}

	/** A map whose keys encode to strings. */
	static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
		return new Codec<>() {
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
				Map<String, T> out = new LinkedHashMap<>();
				for (Map.Entry<K, V> e : value.entrySet()) {
					DataResult<String> k = keys.encodeStart(ops, e.getKey()).result().map(ops::getStringValue)
							.orElseGet(() -> DataResult.error(() -> "Bad key " + e.getKey()));
					DataResult<T> v = values.encodeStart(ops, e.getValue());
					if (k.result().isEmpty()) return DataResult.error(k.error().get().messageSupplier());
					if (v.result().isEmpty()) return DataResult.error(v.error().get().messageSupplier());
					out.put(k.result().get(), v.result().get());
				}
				return DataResult.success(ops.createMap(out));
			}

			public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
				DataResult<Map<String, T>> m = ops.getMap(input);
				if (m.result().isEmpty()) return DataResult.error(m.error().get().messageSupplier());
				Map<K, V> out = new LinkedHashMap<>();
				for (Map.Entry<String, T> e : m.result().get().entrySet()) {
					DataResult<K> k = keys.parse(ops, ops.createString(e.getKey()));
					DataResult<V> v = values.parse(ops, e.getValue());
					if (k.result().isEmpty()) return DataResult.error(k.error().get().messageSupplier());
					if (v.result().isEmpty()) return DataResult.error(v.error().get().messageSupplier());
					out.put(k.result().get(), v.result().get());
				}
				return DataResult.success(out);
			}
		};
	}

	default Codec<List<A>> listOf() {
		return list(this);
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
		Codec<A> self = this;
		return new Codec<>() {
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
				return self.encodeStart(ops, from.apply(value));
			}

			public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
				DataResult<A> a = self.parse(ops, input);
				if (a.result().isEmpty()) return DataResult.error(a.error().get().messageSupplier());
				DataResult<? extends S> s = to.apply(a.result().get());
				return s.result().isPresent() ? DataResult.success(s.result().get()) : DataResult.error(s.error().get().messageSupplier());
			}
		};
	}

	default MapCodec<A> fieldOf(String name) {
		return MapCodec.field(name, this, false).map(Optional::get, Optional::of);
	}

	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		return MapCodec.field(name, this, true);
	}

	default MapCodec<A> optionalFieldOf(String name, A fallback) {
		// Always writes the value, even when it equals the fallback, unlike DataFixerUpper, which
		// leaves out a field equal to its default.
		return MapCodec.field(name, this, true).map(o -> o.orElse(fallback), Optional::of);
	}
}
