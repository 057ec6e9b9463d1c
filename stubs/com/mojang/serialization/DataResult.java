// Stand-in for DataResult (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Either a value or an error message. */
public final class DataResult<R> {
	private final R value;
	private final Supplier<String> message;

	private DataResult(R value, Supplier<String> message) {
		this.value = value;
		this.message = message;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, null);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(null, message);
	}

	public Optional<R> result() {
		return message == null ? Optional.ofNullable(value) : Optional.empty();
	}

	public Optional<Error<R>> error() {
		return message == null ? Optional.empty() : Optional.of(new Error<>(message));
	}

	public R getOrThrow() {
		if (message != null) throw new IllegalStateException(message.get());
		return value;
	}

	/**
	 * Errors carry no partial value here, so this gives empty on every error, while
	 * DataFixerUpper's can return a partial result.
	 */
	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (message != null) onError.accept(message.get());
		return result();
	}

	public record Error<R>(Supplier<String> messageSupplier) {
		public String message() {
			return messageSupplier.get();
		}
	}
}
