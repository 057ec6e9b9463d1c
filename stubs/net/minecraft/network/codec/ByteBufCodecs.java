// Stand-in for ByteBufCodecs (Minecraft), written from the mod's calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.network.FriendlyByteBuf;

/** Stream codecs for plain values on any Netty buffer. */
public final class ByteBufCodecs {
	public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
	public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
	public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
	public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> fb(b).writeVarInt(v), b -> fb(b).readVarInt());
	public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((b, v) -> fb(b).writeVarLong(v), b -> fb(b).readVarLong());
	public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

	private ByteBufCodecs() {
	}

	private static FriendlyByteBuf fb(ByteBuf buf) {
		return buf instanceof FriendlyByteBuf f ? f : new FriendlyByteBuf(buf);
	}

	public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
		return StreamCodec.of((b, s) -> fb(b).writeUtf(s, max), b -> fb(b).readUtf(max));
	}

	public static StreamCodec<ByteBuf, byte[]> byteArray(int max) {
		return StreamCodec.of((b, a) -> fb(b).writeByteArray(a), b -> fb(b).readByteArray(max));
	}

	public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
		return StreamCodec.of((b, o) -> {
			b.writeBoolean(o.isPresent());
			o.ifPresent(v -> codec.encode(b, v));
		}, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
	}

	public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
		return StreamCodec.of((b, v) -> fb(b).writeVarInt(toId.applyAsInt(v)), b -> byId.apply(fb(b).readVarInt()));
	}

	public static <B extends ByteBuf, V> Function<StreamCodec<B, V>, StreamCodec<B, List<V>>> list() {
		return list(Integer.MAX_VALUE);
	}

	/** Length as VarInt, then the elements; a longer list fails. */
	public static <B extends ByteBuf, V> Function<StreamCodec<B, V>, StreamCodec<B, List<V>>> list(int max) {
		return codec -> StreamCodec.of((b, l) -> {
			// Too long a list throws IllegalArgumentException on write and IllegalStateException
			// on read, where Minecraft throws Netty's EncoderException and DecoderException.
			if (l.size() > max) throw new IllegalArgumentException("List too long: " + l.size() + " > " + max);
			fb(b).writeVarInt(l.size());
			l.forEach(v -> codec.encode(b, v));
		}, b -> {
			int n = fb(b).readVarInt();
			if (n > max) throw new IllegalStateException("List too long: " + n + " > " + max);
			List<V> l = new ArrayList<>(Math.min(n, 256));
			for (int i = 0; i < n; i++) l.add(codec.decode(b));
			return l;
		});
	}
}
