// Stand-in for FloatSampleSource (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Audio as float samples (-1..1, channels interleaved), read as 16-bit little-endian PCM. */
public interface FloatSampleSource extends AudioStream {
	/** Hands the next chunk of samples to the consumer; false at the end. */
	boolean readChunk(FloatConsumer output) throws IOException;

	/** Whole chunks until at least size bytes (or the end). */
	@Override
	default ByteBuffer read(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FloatConsumer schreiber = f -> {
			int s = (int) (Math.max(-1f, Math.min(1f, f)) * 32767);
			out.write(s & 0xFF);
			out.write(s >> 8 & 0xFF);
		};
		while (out.size() < size && readChunk(schreiber)) {
		}
		return ByteBuffer.wrap(out.toByteArray());
	}
}
