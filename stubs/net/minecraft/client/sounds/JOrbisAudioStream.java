// Stand-in for JOrbisAudioStream (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

/**
 * An Ogg Vorbis stream. Reads the format (channels, sample rate) from the identification header;
 * there is no decoder here, so it yields no samples.
 */
public class JOrbisAudioStream implements FloatSampleSource {
	private final InputStream input;
	private final AudioFormat format;

	public JOrbisAudioStream(InputStream input) throws IOException {
		this.input = input;
		byte[] kopf = input.readNBytes(64);
		int i = 0;
		while (i + 16 <= kopf.length && !(kopf[i] == 1 && new String(kopf, i + 1, 6, java.nio.charset.StandardCharsets.US_ASCII).equals("vorbis"))) {
			i++;
		}
		if (i + 16 > kopf.length || kopf[0] != 'O' || kopf[1] != 'g' || kopf[2] != 'g' || kopf[3] != 'S') {
			throw new IOException("Not an Ogg Vorbis stream");
		}
		int kanaele = kopf[i + 11] & 0xFF;
		int rate = (kopf[i + 12] & 0xFF) | (kopf[i + 13] & 0xFF) << 8 | (kopf[i + 14] & 0xFF) << 16 | (kopf[i + 15] & 0xFF) << 24;
		format = new AudioFormat(rate, 16, kanaele, true, false);
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public boolean readChunk(FloatConsumer output) {
		return false;
	}

	@Override
	public void close() throws IOException {
		input.close();
	}
}
