/*
 * Wraps a multi-channel float sample source and downmixes it to one channel by averaging each
 * frame of interleaved samples. aus leaves sources with one channel or fewer untouched.
 */
package io.github.galvoto.schuetzenfest.client.musik;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.FloatSampleSource;

/**
 * Mittelt mehrkanaligen Klang auf Mono. Fuer raeumlichen Klang muss der Strom einkanalig sein.
 */
final class MonoStrom implements FloatSampleSource {
    private final FloatSampleSource quelle;
    private final int kanaele;
    private final AudioFormat format;
    private float summe;
    private int gezaehlt;

    private MonoStrom(FloatSampleSource quelle, int kanaele) {
        this.quelle = quelle;
        this.kanaele = kanaele;
        AudioFormat f = quelle.getFormat();
        // Reports the source's sample rate as 16-bit signed little-endian mono, matching the
        // single value emitted per frame.
        this.format = new AudioFormat(f.getSampleRate(), 16, 1, true, false);
    }

    /** Nur bauen, wenn ueberhaupt Stereo droht – Mono bleibt unangetastet. */
    static AudioStream aus(FloatSampleSource quelle) {
        int kanaele = quelle.getFormat().getChannels();
        return kanaele <= 1 ? quelle : new MonoStrom(quelle, kanaele);
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public boolean readChunk(FloatConsumer ausgabe) throws IOException {
        // summe and gezaehlt live in fields, so a frame split across two chunks is still averaged
        // whole. For stereo, samples 0.4 and 0.2 yield one output of 0.3.
        return quelle.readChunk(wert -> {
            summe += wert;
            if (++gezaehlt == kanaele) {
                ausgabe.accept(summe / kanaele);
                summe = 0;
                gezaehlt = 0;
            }
        });
    }

    @Override
    public void close() throws IOException {
        quelle.close();
    }
}
