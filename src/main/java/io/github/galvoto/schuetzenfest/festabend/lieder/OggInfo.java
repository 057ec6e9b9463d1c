package io.github.galvoto.schuetzenfest.festabend.lieder;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Aus den Bytes einer Ogg-Vorbis-Datei gelesene Klangdaten.
 *
 * Geprüft wird der Vorbis-Identifikationskopf der ersten Seite; die Länge
 * nennt der Granule-Zähler der letzten Seite, der die Samples im Strom zählt.
 */
public record OggInfo(int kanaele, int abtastrate, long samples) {

	private static final byte[] KENNUNG = "OggS".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] VORBIS = "vorbis".getBytes(StandardCharsets.US_ASCII);

	/** Abspieldauer in ganzen Sekunden, aufgerundet, mindestens 1. */
	public int sekunden() {
		// Rounds up. Example: 88201 samples at 44100 Hz give 3 seconds, and 0 samples give 1
		// second.
		return (int) Math.max(1, (samples + abtastrate - 1) / abtastrate);
	}

	public static Optional<OggInfo> lesen(byte[] d) {
		// Mindestlänge für Seitenkopf und Vorbis-Kopf
		if (d.length < 28 + 30 || !kennungBei(d, 0)) {
			return Optional.empty();
		}
		int segmente = d[26] & 0xff;
		// The page header is 27 bytes, followed by one segment-table byte per segment; the first
		// packet starts after them.
		int paket = 27 + segmente;
		// Vorbis-Identifikationskopf: 0x01, {@code vorbis}, dann die Daten
		if (paket + 16 > d.length || d[paket] != 1 || !gleich(d, paket + 1, VORBIS)) {
			return Optional.empty();
		}
		int kanaele = d[paket + 11] & 0xff;
		int rate = leInt(d, paket + 12);
		if (kanaele < 1 || rate <= 0) {
			return Optional.empty();
		}
		// von hinten die letzte Seite mit positivem Granule-Zähler suchen,
		// er ist die Gesamtzahl der Samples
		for (int i = d.length - 27; i > 0; i--) {
			if (kennungBei(d, i) && d[i + 4] == 0) {
				long granule = leLong(d, i + 6);
				// Pages where no packet ends carry -1 and are skipped, as are all non-positive
				// values.
				if (granule > 0) {
					return Optional.of(new OggInfo(kanaele, rate, granule));
				}
			}
		}
		return Optional.empty();
	}

	private static boolean kennungBei(byte[] d, int i) {
		return gleich(d, i, KENNUNG);
	}

	private static boolean gleich(byte[] d, int ab, byte[] muster) {
		if (ab + muster.length > d.length) {
			return false;
		}
		for (int i = 0; i < muster.length; i++) {
			if (d[ab + i] != muster[i]) {
				return false;
			}
		}
		return true;
	}

	private static int leInt(byte[] d, int i) {
		return (d[i] & 0xff) | ((d[i + 1] & 0xff) << 8) | ((d[i + 2] & 0xff) << 16)
				| ((d[i + 3] & 0xff) << 24);
	}

	private static long leLong(byte[] d, int i) {
		return (leInt(d, i) & 0xffff_ffffL) | ((long) leInt(d, i + 4) << 32);
	}
}
