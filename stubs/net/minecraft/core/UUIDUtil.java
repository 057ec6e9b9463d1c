// Stand-in for UUIDUtil (Minecraft), written from the mod's calls: UUID codecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.network.codec.StreamCodec;

public class UUIDUtil {
	/** as four ints, most significant first */
	public static final Codec<UUID> CODEC = Codec.INT_STREAM.xmap(s -> {
		// Here fewer than four ints throw and extras are ignored; the game returns an error
		// result.
		int[] a = s.toArray();
		return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
	}, u -> {
		long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
		return IntStream.of((int) (m >> 32), (int) m, (int) (l >> 32), (int) l);
	});
	public static final Codec<UUID> STRING_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
	public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buf, u) -> {
		buf.writeLong(u.getMostSignificantBits());
		buf.writeLong(u.getLeastSignificantBits());
	}, buf -> new UUID(buf.readLong(), buf.readLong()));
}
