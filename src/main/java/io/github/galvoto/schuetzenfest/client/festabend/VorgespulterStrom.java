package io.github.galvoto.schuetzenfest.client.festabend;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * Spult eine Tonspur vor: Wer mitten im Song dazukommt, steigt an der gerade spielenden Stelle ein, nicht von vorn. Was vor dieser
 * Stelle liegt, wird weggelesen; der angebrochene Rest des letzten gelesenen Puffers wird beim ersten Lesen zurückgegeben.
 */
public final class VorgespulterStrom implements AudioStream {
  private static final int HAPPEN = 8192;

  private final AudioStream innen;
  private ByteBuffer rest;

  private VorgespulterStrom(final AudioStream innen, final ByteBuffer rest) {
    this.innen = innen;
    this.rest = rest;
  }

  /** Liest {@code millis} vom Anfang der Spur weg, dann läuft sie von dort. Bei höchstens 0 Millisekunden kommt der Strom unverändert zurück. */
  public static AudioStream vorspulen(final AudioStream strom, final long millis) {
    if (millis <= 0) return strom;
    final AudioFormat format = strom.getFormat();
    // Truncated to whole frames so the stream stays frame-aligned. Example: 1500 ms at 44100 Hz
    // with 4-byte frames gives 66150 frames, or 264600 bytes.
    long bytes = (long) (millis / 1000.0 * format.getSampleRate()) * format.getFrameSize();
    ByteBuffer rest = null;
    try {
      while (bytes > 0) {
        final ByteBuffer b = strom.read(HAPPEN);
        // If the track ends before the target, skipping stops there.
        if (b == null || !b.hasRemaining()) break;
        final int n = b.remaining();
        if (n > bytes) {
          // bytes is smaller than n here, so the cast to int cannot overflow.
          b.position(b.position() + (int) bytes);
          rest = b;
          bytes = 0;
        } else {
          bytes -= n;
        }
      }
    } catch (final IOException e) {
      // On a read error, playback continues from wherever skipping got to.
      Schuetzenfest.LOGGER.warn("Tonspur ließ sich nicht vorspulen", e);
    }
    return new VorgespulterStrom(strom, rest);
  }

  @Override
  public AudioFormat getFormat() {
    return innen.getFormat();
  }

  @Override
  public ByteBuffer read(final int size) throws IOException {
    if (rest != null && rest.hasRemaining()) {
      final ByteBuffer r = rest;
      rest = null;
      // The partly used buffer is handed out only once; after that, reads go straight to the inner
      // stream.
      return r;
    }
    return innen.read(size);
  }

  @Override
  public void close() throws IOException {
    innen.close();
  }
}
