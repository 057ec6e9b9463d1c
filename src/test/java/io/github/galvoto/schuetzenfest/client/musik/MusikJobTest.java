package io.github.galvoto.schuetzenfest.client.musik;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galvoto.schuetzenfest.festabend.lieder.EigeneLieder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import standin.Konsole;

/** Die eigenen Lieder: über das Netz zu einem Client mit Mod am dedizierten Server, und vor der Hintergrundmusik. */
class MusikJobTest {
	/** Die Lieder kommen an, das Pult spielt erst die Polka, dann den Walzer. */
	private static final String[] PULT = {"tick 5", "/setblock 2 64 0 schuetzenfest:dj_pult", "use 2 64 0", "use 2 64 0", "use 2 64 0",
			"use 2 64 0", "use 2 64 0", "use 2 64 0", "use 2 64 0", "tick 1"};

	/** Eine Ogg-Vorbis-Datei, so weit der Mod sie liest: Stereo-Kopf auf der ersten Seite, Füllung, letzte Seite mit der Sample-Zahl. */
	private static byte[] lied(int groesse, long saat) {
		ByteBuffer b = ByteBuffer.allocate(groesse).order(ByteOrder.LITTLE_ENDIAN);
		b.put("OggS".getBytes(US_ASCII)).put((byte) 0).put((byte) 2).putLong(0).putInt(1).putInt(0).putInt(0).put((byte) 1).put((byte) 30);
		b.put((byte) 1).put("vorbis".getBytes(US_ASCII)).putInt(0).put((byte) 2).putInt(44100).put(new byte[14]);
		byte[] fuellung = new byte[groesse - b.position() - 27];
		new Random(saat).nextBytes(fuellung);
		b.put(fuellung).put("OggS".getBytes(US_ASCII)).put((byte) 0).put((byte) 4).putLong(44100L * 90).putInt(1).putInt(1).putInt(0).put((byte) 0);
		return b.array();
	}

	private static void hat(List<String> aus, String zeile) {
		assertTrue(aus.contains(zeile), zeile + " fehlt in\n" + String.join("\n", aus));
	}

	@Test
	void liederKommenInTeilenInDenCacheUndSpielenVonDort() throws Exception {
		Path spiel = Files.createTempDirectory("spiel");
		Path ordner = Files.createDirectories(spiel.resolve("config/schuetzenfest/lieder"));
		byte[] polka = lied(100_000, 1), walzer = lied(40_000, 2);
		Files.write(ordner.resolve("01 - Polka.ogg"), polka);
		Files.write(ordner.resolve("02 - Walzer.ogg"), walzer);
		String p = EigeneLieder.sha1(polka), w = EigeneLieder.sha1(walzer);
		Path cache = spiel.resolve("schuetzenfest/lieder-cache");

		List<String> aus = Konsole.sitzung(spiel, List.of("--mod-client"), PULT);
		hat(aus, "[Paket an Server] schuetzenfest:lied_anfrage Anfrage[hash=" + w + "]");
		assertTrue(aus.stream().anyMatch(z -> z.startsWith("[Paket] schuetzenfest:lied_teil Teil[hash=" + p + ", ab=98304,")), String.join("\n", aus));
		hat(aus, "[Leiste Client] Eigene Lieder geladen.");
		// the mod's mixins serve the cached stereo file as a mono stream
		hat(aus, "[Strom] schuetzenfest:sounds/eigene_lieder/" + p + ".ogg geöffnet: 1 Kanal, 44100 Hz");
		assertArrayEquals(polka, Files.readAllBytes(cache.resolve(p + ".ogg")));

		// a cut-off file in the cache is loaded again; the whole one plays from the cache without a request
		Files.write(cache.resolve(p + ".ogg"), Arrays.copyOf(polka, 5000));
		aus = Konsole.sitzung(spiel, List.of("--mod-client"), PULT);
		hat(aus, "[Paket an Server] schuetzenfest:lied_anfrage Anfrage[hash=" + p + "]");
		assertTrue(aus.stream().noneMatch(z -> z.contains("Anfrage[hash=" + w + "]")), String.join("\n", aus));
		hat(aus, "[Strom] schuetzenfest:sounds/eigene_lieder/" + w + ".ogg geöffnet: 1 Kanal, 44100 Hz");
		assertArrayEquals(polka, Files.readAllBytes(cache.resolve(p + ".ogg")));
	}

	/** A song that can't be stored in the cache brings no "loaded" notice. */
	@Test
	void ungespeichertesLiedMeldetNichtsGeladen() throws Exception {
		Path spiel = Files.createTempDirectory("spiel");
		Files.write(Files.createDirectories(spiel.resolve("config/schuetzenfest/lieder")).resolve("01 - Polka.ogg"), lied(40_000, 1));
		Files.write(Files.createDirectories(spiel.resolve("schuetzenfest")).resolve("lieder-cache"), new byte[0]);
		List<String> aus = Konsole.sitzung(spiel, List.of("--mod-client"), "tick 5");
		hat(aus, "[Leiste Client] Lade eigene Lieder: noch 0.0 MB");
		assertTrue(aus.stream().noneMatch(z -> z.contains("Eigene Lieder geladen.")), String.join("\n", aus));
	}

	/** An own song from a loudspeaker the player never touched stops the background music; with the pult off it comes back after its pause. */
	@Test
	void eigenesLiedAmLautsprecherHaeltDieHintergrundmusikAn() throws Exception {
		Path spiel = Files.createTempDirectory("spiel");
		Files.write(Files.createDirectories(spiel.resolve("config/schuetzenfest/lieder")).resolve("01 - Polka.ogg"), lied(40_000, 1));
		List<String> aus = Konsole.sitzung(spiel, List.of(), "tick 110", "/setblock 2 64 5 schuetzenfest:lautsprecher",
				"/setblock 3 64 3 schuetzenfest:dj_pult", "use 3 64 3", "use 3 64 3", "use 3 64 3", "use 3 64 3", "use 3 64 3", "use 3 64 3", "tick 5", "use 3 64 3", "tick 100");
		hat(aus, "[Leiste] Es läuft: Polka");
		hat(aus, "[Musik] Hintergrundmusik minecraft:music.game angehalten");
		hat(aus, "[Leiste] Pult aus.");
		assertTrue(aus.lastIndexOf("[Musik] Hintergrundmusik minecraft:music.game beginnt") > aus.indexOf("[Leiste] Pult aus."), String.join("\n", aus));
	}

	/** Die Musik eines laufenden Fahrgeschäfts kommt als Strom und hält die Hintergrundmusik an. */
	@Test
	void fahrmusikHaeltDieHintergrundmusikAn() throws Exception {
		List<String> aus = Konsole.sitzung(false, "tick 110", "/give schuetzenfest:karussell", "slot 1", "use 0 63 3", "sneak on", "use @3", "tick 40");
		hat(aus, "[Musik] Hintergrundmusik minecraft:music.game beginnt");
		hat(aus, "[Strom] schuetzenfest:sounds/stille.ogg geöffnet: 1 Kanal, 44100 Hz");
		hat(aus, "[Musik] Hintergrundmusik minecraft:music.game angehalten");
	}
}
