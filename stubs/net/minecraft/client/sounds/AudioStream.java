// Stand-in for AudioStream (Minecraft's client), written from the mod's calls.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

/** PCM audio read in pieces. */
public interface AudioStream extends Closeable {
	AudioFormat getFormat();

	/** About size bytes of PCM; an empty buffer at the end. */
	ByteBuffer read(int size) throws IOException;
}
