// Stand-in for FriendlyByteBuf (Minecraft), written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;

/** A Netty buffer with the game's extra encodings (VarInt, UTF-8 strings, positions, enums). */
public class FriendlyByteBuf extends WrappedByteBuf {
	public FriendlyByteBuf(ByteBuf source) {
		super(source);
	}

	/** 7 bits per byte, low bits first; the top bit says another byte follows. */
	public FriendlyByteBuf writeVarLong(long value) {
		while ((value & ~0x7FL) != 0) {
			writeByte((int) (value & 0x7F) | 0x80);
			value >>>= 7;
		}
		writeByte((int) value);
		return this;
	}

	public long readVarLong() {
		long value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 70) throw new IllegalStateException("VarLong too long");
			byte b = readByte();
			value |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
	}

	public FriendlyByteBuf writeVarInt(int value) {
		return writeVarLong(value & 0xFFFFFFFFL);
	}

	/**
	 * Reads up to ten bytes through readVarLong and keeps the low 32 bits; Minecraft stops after
	 * five bytes and throws, so an over-long VarInt the game rejects is accepted here.
	 */
	public int readVarInt() {
		return (int) readVarLong();
	}

	public FriendlyByteBuf writeUtf(String s) {
		return writeUtf(s, 32767);
	}

	public FriendlyByteBuf writeUtf(String s, int max) {
		if (s.length() > max) throw new IllegalArgumentException("String too long: " + s.length() + " > " + max);
		return writeByteArray(s.getBytes(StandardCharsets.UTF_8));
	}

	public String readUtf() {
		return readUtf(32767);
	}

	public String readUtf(int max) {
		String s = new String(readByteArray(max * 3), StandardCharsets.UTF_8);
		if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
		return s;
	}

	public FriendlyByteBuf writeByteArray(byte[] bytes) {
		writeVarInt(bytes.length);
		writeBytes(bytes);
		return this;
	}

	public byte[] readByteArray(int max) {
		int n = readVarInt();
		if (n < 0 || n > max || n > readableBytes()) throw new IllegalStateException("Bad byte array length " + n);
		byte[] bytes = new byte[n];
		readBytes(bytes);
		return bytes;
	}

	public FriendlyByteBuf writeVarIntArray(int[] values) {
		writeVarInt(values.length);
		for (int v : values) writeVarInt(v);
		return this;
	}

	public int[] readVarIntArray() {
		int n = readVarInt();
		if (n < 0 || n > readableBytes()) throw new IllegalStateException("Bad array length " + n);
		int[] values = new int[n];
		for (int i = 0; i < n; i++) values[i] = readVarInt();
		return values;
	}

	public FriendlyByteBuf writeLongArray(long[] values) {
		writeVarInt(values.length);
		for (long v : values) writeLong(v);
		return this;
	}

	public long[] readLongArray() {
		int n = readVarInt();
		if (n < 0 || n > readableBytes() / 8) throw new IllegalStateException("Bad array length " + n);
		long[] values = new long[n];
		for (int i = 0; i < n; i++) values[i] = readLong();
		return values;
	}

	/**
	 * Writes three 4-byte ints, 12 bytes, where Minecraft packs the position into one long, so the
	 * bytes differ from the game's.
	 */
	public FriendlyByteBuf writeBlockPos(BlockPos pos) {
		writeInt(pos.getX());
		writeInt(pos.getY());
		writeInt(pos.getZ());
		return this;
	}

	public BlockPos readBlockPos() {
		return new BlockPos(readInt(), readInt(), readInt());
	}

	public FriendlyByteBuf writeEnum(Enum<?> value) {
		return writeVarInt(value.ordinal());
	}

	public <T extends Enum<T>> T readEnum(Class<T> type) {
		return type.getEnumConstants()[readVarInt()];
	}

	public <T> void writeOptional(Optional<T> value, BiConsumer<? super FriendlyByteBuf, T> writer) {
		writeBoolean(value.isPresent());
		value.ifPresent(v -> writer.accept(this, v));
	}

	public <T> Optional<T> readOptional(Function<? super FriendlyByteBuf, T> reader) {
		return readBoolean() ? Optional.of(reader.apply(this)) : Optional.empty();
	}
}
