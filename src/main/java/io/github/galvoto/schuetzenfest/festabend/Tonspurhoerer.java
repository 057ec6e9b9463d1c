package io.github.galvoto.schuetzenfest.festabend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Wer gerade welche Tonspuren hört, und bis wann.
 *
 * <p>Es führt Buch darüber, welcher Spieler welche Tonspuren hört, und stoppt sie bei Bedarf.
 * Ein Stopp wird eine Weile wiederholt, bis der Client ihn bestätigt hat. Einträge, deren
 * Stück vorbei ist, zählen nicht mehr als laufend.
 */
final class Tonspurhoerer {

    /** Welche Tonspuren ein Spieler hört, und bis wann. */
    private record Gehoert(List<Identifier> sounds, long ende) {}

    private final Map<UUID, Gehoert> hoerer = new HashMap<>();

    /** Wie lange ein Stopp wiederholt wird, und in welchem Abstand, beides in Ticks. */
    static final int NACHSTOPP_TICKS = 60;
    static final int NACHSTOPP_ABSTAND = 10;

    /** Ein Stopp, das noch nicht bestätigt wurde, und bis wann es wiederholt wird. */
    private record Nachstopp(UUID spieler, Identifier spur, long bis) {}

    /**
     * Static and shared by all instances, so pending stops outlive any single Tonspurhoerer until
     * nachstoppsVergessen clears them.
     */
    private static final List<Nachstopp> NACHSTOPPS = new ArrayList<>();
    private static long letzterNachstopp;

    /** Wiederholt die unbestätigten Stopps, höchstens alle {@link #NACHSTOPP_ABSTAND} Ticks. */
    static void nachstoppen(MinecraftServer server, long jetzt) {
        // Throttles the repeats to at most once every 10 ticks. letzterNachstopp starts at 0, so
        // nothing repeats before tick 10.
        if (NACHSTOPPS.isEmpty() || jetzt - letzterNachstopp < NACHSTOPP_ABSTAND) {
            return;
        }
        letzterNachstopp = jetzt;
        for (Nachstopp n : NACHSTOPPS) {
            ServerPlayer p = server.getPlayerList().getPlayer(n.spieler());
            // Players who are offline are skipped, but their entries stay until their window runs
            // out.
            if (p != null) {
                p.connection.send(new ClientboundStopSoundPacket(n.spur(), SoundSource.RECORDS));
            }
        }
        // Removal comes after sending, so an entry whose window has just ended still gets one last
        // repeat.
        NACHSTOPPS.removeIf(n -> n.bis() <= jetzt);
    }

    /** Der Client hat genau dieses Stopp verarbeitet. */
    static void gesendet(UUID spieler, Identifier spur) {
        // Removes every matching entry for this player and track, including duplicates.
        NACHSTOPPS.removeIf(n -> n.spieler().equals(spieler) && n.spur().equals(spur));
    }

    /** Vergisst alle noch ausstehenden Stopps. */
    static void nachstoppsVergessen() {
        NACHSTOPPS.clear();
    }

    private static void stoppen(ServerPlayer p, Identifier spur, long jetzt) {
        p.connection.send(new ClientboundStopSoundPacket(spur, SoundSource.RECORDS));
        // Sent at once and then repeated for 60 ticks, which is about six more sends at a spacing
        // of 10 ticks.
        NACHSTOPPS.add(new Nachstopp(p.getUUID(), spur, jetzt + NACHSTOPP_TICKS));
    }

    /** Ist dieser Spieler gerade frei für neue Tonspuren? */
    boolean frei(UUID spieler, long jetzt) {
        Gehoert g = hoerer.get(spieler);
        // An entry ending exactly now already counts as free, matching the strict > in laufende.
        return g == null || g.ende() <= jetzt;
    }

    /** Buch führen: dieser Spieler hört diese Tonspuren, bis {@code jetzt + dauer}. */
    void bekommt(UUID spieler, List<Identifier> sounds, long jetzt, long dauer) {
        // Replaces any earlier entry for this player. List.copyOf stores a snapshot and rejects
        // null elements.
        hoerer.put(spieler, new Gehoert(List.copyOf(sounds), jetzt + dauer));
    }

    void vergessen(UUID spieler) {
        hoerer.remove(spieler);
    }

    boolean leer() {
        return hoerer.isEmpty();
    }

    /** Wer gerade noch etwas hört, mit dem, was er hört. Abgelaufene bleiben draußen. */
    Map<UUID, List<Identifier>> laufende(long jetzt) {
        Map<UUID, List<Identifier>> l = new HashMap<>();
        hoerer.forEach((id, g) -> {
            if (g.ende() > jetzt) {
                l.put(id, g.sounds());
            }
        });
        return l;
    }

    /** Stoppt eine Tonspur bei allen, die sie hören und keine Lautsprecher-Pakete empfangen können. */
    void spurStoppen(MinecraftServer server, Identifier spur, long jetzt) {
        laufende(jetzt).forEach((id, spuren) -> {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null && spuren.contains(spur)
                    && !ServerPlayNetworking.canSend(p, LautsprecherPayloads.Start.TYPE)) {
                stoppen(p, spur, jetzt);
            }
        });
    }

    /** Alle, die noch etwas hören, erhalten ihr Stopp — dann ist das Buch leer. */
    void abbrechen(MinecraftServer server, long jetzt) {
        // Only entries that are still running receive stops. The clear afterwards also drops the
        // expired ones.
        for (var e : new ArrayList<>(laufende(jetzt).entrySet())) {
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            if (p != null) {
                for (Identifier sound : e.getValue()) {
                    stoppen(p, sound, jetzt);
                }
            }
        }
        hoerer.clear();
    }
}
