package io.github.galvoto.schuetzenfest.client.musik;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festabend.lieder.EigeneLieder;
import io.github.galvoto.schuetzenfest.festabend.lieder.LiederPakete;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.util.valueproviders.ConstantFloat;

/**
 * Der eigene Klang-Weg (Client): der Server verteilt die Lieder in Paketen, hier landen sie auf
 * Platte (Cache, automatisch aufgeraeumt) und werden per Mixin als Klang geliefert.
 */
public final class EigeneLiederClient {
    /** Wie lange bleibt ein nicht mehr benutzter Cache-Eintrag liegen. */
    private static final Duration CACHE_HALTEN = Duration.ofDays(60);

    /**
     * Maps hash to local file. The sound hooks read it and the save callback writes it, so it is a
     * concurrent map.
     */
    private static final Map<String, Path> VERFUEGBAR = new ConcurrentHashMap<>();
    /**
     * Holds one sound event per hash, built on first request.
     */
    private static final Map<String, WeighedSoundEvents> KLAENGE = new ConcurrentHashMap<>();
    /**
     * Plain HashMap, not thread-safe. The packet handlers, the disconnect handler and the save
     * callback on the client executor all touch it, so every access must stay on the client
     * thread.
     */
    private static final Map<String, Laden> LADEN = new HashMap<>();
    /**
     * Bytes still expected across all running downloads. It is clamped so it never drops below 0.
     */
    private static long offenBytes;

    private EigeneLiederClient() {}

    static Path cache() {
        return FabricLoader.getInstance().getGameDir().resolve("schuetzenfest").resolve("lieder-cache");
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(LiederPakete.Liste.TYPE,
            (paket, kontext) -> liste(paket));
        ClientPlayNetworking.registerGlobalReceiver(LiederPakete.Teil.TYPE,
            (paket, kontext) -> teil(paket));
        // Leaving a server drops all in-memory state, so songs from one server are never answered
        // on the next. The disk cache stays.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> {
            LADEN.clear();
            offenBytes = 0;
            VERFUEGBAR.clear();
            KLAENGE.clear();
        });
        // Aufraeumen im Hintergrund – niemals auf dem Render-Thread.
        CompletableFuture.runAsync(EigeneLiederClient::aufraeumen, Util.ioPool());
    }

    // ── Naht 1: Klang-Anfrage ────────────────────────────────────────────────

    /** Klang fuer ein eigenes Lied. Fuer Fremdes null, dann antwortet Vanilla. */
    public static WeighedSoundEvents klang(Identifier id) {
        // An empty hash means the id is not an own song, and vanilla handles it.
        Optional<String> hash = EigeneLieder.hashAusKlang(id.getNamespace(), id.getPath());
        // Nur Lieder werden beantwortet, die wir wirklich kennen (Datei da).
        if (hash.isEmpty() || datei(hash.get()) == null) return null;
        // Built once per hash. The event keeps the id of the first request.
        return KLAENGE.computeIfAbsent(hash.get(), h -> {
            // stream is true, so the file is read piece by piece through strom. The attenuation
            // distance is 16.
            WeighedSoundEvents ereignis = new WeighedSoundEvents(id, null);
            // Gestreamter Klang mit voller Lautstaerke und normaler Tonhoehe.
            ereignis.addSound(new Sound(id, ConstantFloat.of(1.0f), ConstantFloat.of(1.0f), 1,
                Sound.Type.FILE, true, false, 16));
            return ereignis;
        });
    }

    // ── Naht 2: Strom-Anfrage ────────────────────────────────────────────────

    /** Liefert eigene Lieder als Mono-Strom (die Engine spielt Stereos sonst nicht raeumlich). */
    public static CompletableFuture<AudioStream> strom(Identifier pfad) {
        String p = pfad.getPath();
        // Stream paths have the form sounds/<name>.ogg. For example, sounds/abc.ogg yields abc,
        // the same name that klang receives.
        if (!p.startsWith("sounds/") || !p.endsWith(".ogg")) return null;
        Optional<String> hash = EigeneLieder.hashAusKlang(pfad.getNamespace(),
            p.substring("sounds/".length(), p.length() - 4));
        Path datei = hash.isEmpty() ? null : datei(hash.get());
        if (datei == null) return null;
        // Decoding runs on the IO pool. An IOException fails the future instead of being thrown
        // here.
        return CompletableFuture.supplyAsync(() -> {
            try {
                InputStream ein = Files.newInputStream(datei);
                try {
                    return MonoStrom.aus(new JOrbisAudioStream(new BufferedInputStream(ein)));
                } catch (Exception e) {
                    ein.close();
                    throw e;
                }
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, Util.nonCriticalIoPool());
    }

    // ── interne Bausteine ────────────────────────────────────────────────────

    /** Ob zu einem Hash eine lokale Datei vorliegt. */
    public static boolean vorhanden(String hash) {
        return datei(hash) != null;
    }

    /**
     * Received files come first. In singleplayer, the integrated server's own song file also
     * counts, so nothing is downloaded.
     */
    private static Path datei(String hash) {
        Path p = VERFUEGBAR.get(hash);
        if (p != null) return p;
        if (Minecraft.getInstance().hasSingleplayerServer()) {
            // Integrated: der Server liegt im selben Spiel – sein Ordner ist genauso gueltig.
            return EigeneLieder.datei(hash).orElse(null);
        }
        return null;
    }

    private static void liste(LiederPakete.Liste paket) {
        long fehlt = 0;
        for (LiederPakete.Eintrag e : paket.lieder()) {
            String hash = e.hash();
            // hoechstens 40 MiB je Lied
            if (!EigeneLieder.gueltigerHash(hash) || e.groesse() <= 0 || e.groesse() > 41943040L) continue;
            // Hashes already present or in flight are skipped, so each song is requested only
            // once.
            if (VERFUEGBAR.containsKey(hash) || LADEN.containsKey(hash)) continue;
            // Integrated-Sonderfall: der Server liegt im selben Spiel und hat die Datei schon.
            if (Minecraft.getInstance().hasSingleplayerServer() && EigeneLieder.datei(hash).isPresent()) continue;
            // Schon im Cache und noch gleich gross? Nicht noch einmal laden!
            Path imCache = cache().resolve(hash + ".ogg");
            try {
                // A matching size counts as a hit without rehashing. Refreshing the timestamp
                // keeps aufraeumen from deleting the file after 60 days. A missing file throws and
                // falls through to a download.
                if (Files.size(imCache) == e.groesse()) {
                    Files.setLastModifiedTime(imCache, FileTime.from(Instant.now())); // benutzt!
                    VERFUEGBAR.put(hash, imCache);
                    continue;
                }
            } catch (IOException ignorieren) {
                // nicht da – laden
            }
            // The whole buffer is allocated up front, and parts fill it by offset.
            LADEN.put(hash, new Laden(e.groesse()));
            fehlt += e.groesse();
            ClientPlayNetworking.send(new LiederPakete.Anfrage(hash));
        }
        // One message per list. For example, 3145728 missing bytes show as "3.0".
        if (fehlt > 0) {
            offenBytes += fehlt;
            melden(Component.translatable("meldung.schuetzenfest.lieder.laden",
                String.format(Locale.ROOT, "%.1f", fehlt / 1_048_576.0)));
        }
    }

    private static void teil(LiederPakete.Teil paket) {
        Laden l = LADEN.get(paket.hash());
        byte[] d = paket.daten();
        // Parts for unknown hashes, and parts that would run past the buffer, are dropped.
        if (l == null || paket.ab() < 0 || paket.ab() + d.length > l.daten.length) return;
        System.arraycopy(d, 0, l.daten, (int) paket.ab(), d.length);
        l.erhalten += d.length;
        // A download is done once the received bytes reach the announced size.
        if (l.erhalten < l.daten.length) return;

        // fertig – in den Cache damit (Datei anlegen, atomar)
        LADEN.remove(paket.hash());
        offenBytes = Math.max(0, offenBytes - l.daten.length);
        String hash = paket.hash();
        // The hash check and disk write run on the IO pool. The map update and the message return
        // to the client thread.
        CompletableFuture.supplyAsync(() -> speichern(hash, l.daten), Util.ioPool())
            .thenAcceptAsync(p -> {
                if (p != null) VERFUEGBAR.put(hash, p);
                // The message appears only when no download remains, so several songs produce one
                // final notice.
                if (p != null && LADEN.isEmpty()) {
                    melden(Component.translatable("meldung.schuetzenfest.lieder.geladen"));
                }
            }, Minecraft.getInstance()); // zurueck auf den Client-Thread
    }

    private static Path speichern(String hash, byte[] daten) {
        // The hash is the SHA-1 of the content. On a mismatch the whole file is discarded.
        if (!EigeneLieder.sha1(daten).equals(hash)) {
            Schuetzenfest.LOGGER.warn("Lied {} kam beschädigt an, verworfen", hash);
            return null;
        }
        try {
            Path ordner = Files.createDirectories(cache());
            // The file is written as .part first and then moved atomically, so no half-written
            // .ogg ever appears under the final name. Leftover .part files are removed by
            // aufraeumen.
            Path teil = ordner.resolve(hash + ".part");
            Path ziel = ordner.resolve(hash + ".ogg");
            Files.write(teil, daten);
            Files.move(teil, ziel, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return ziel;
        } catch (IOException e) {
            Schuetzenfest.LOGGER.warn("Lied {} nicht gespeichert: {}", hash, e.getMessage());
            return null;
        }
    }

    /** Aufraeumen beim Start: halbe Downloads und alles seit 60 Tagen Ungenutzte weg. */
    private static void aufraeumen() {
        Path ordner = cache();
        if (!Files.isDirectory(ordner)) return;
        Instant grenze = Instant.now().minus(CACHE_HALTEN);
        try (Stream<Path> s = Files.list(ordner)) {
            s.forEach(p -> {
                try {
                    // Any .part file goes regardless of age, as does any file not touched for 60
                    // days.
                    if (p.getFileName().toString().endsWith(".part")
                        || Files.getLastModifiedTime(p).toInstant().isBefore(grenze)) {
                        Files.deleteIfExists(p);
                    }
                } catch (IOException ignorieren) {
                    // verschoben oder gesperrt – kommt beim naechsten Mal dran
                }
            });
        } catch (IOException ignorieren) {
            // kein Cache – auch gut
        }
    }

    private static void melden(Component text) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, for example on the title screen, the message is dropped.
        if (mc.player != null) {
            mc.player.sendOverlayMessage(text.copy().withStyle(ChatFormatting.GRAY));
        }
    }

    /** Ein laufender Empfang: wir fuellen den Puffer an den richtigen Stellen. */
    private static final class Laden {
        /**
         * The length of daten is the announced size, and erhalten counts the bytes received so
         * far.
         */
        final byte[] daten;
        long erhalten;
        Laden(long groesse) { this.daten = new byte[(int) groesse]; }
    }
}
