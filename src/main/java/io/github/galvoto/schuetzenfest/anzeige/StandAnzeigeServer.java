/*
 * Computes, for each player, what the shooting-stand display should show, and pushes it to clients
 * in a custom payload. register installs the payload type, a tick listener that runs every TAKT
 * ticks and a disconnect listener that drops the player's cached state. On each run, aktualisieren
 * calls berechnen for every player who can receive the payload, compares the result with the last
 * value stored in GESENDET, and sends only when it differs. berechnen checks in turn for a nearby
 * rest, a recognised stand, the call list from the current source and a living wooden bird at the
 * box; aufruf and name turn the list's UUIDs into display names.
 */
package io.github.galvoto.schuetzenfest.anzeige;

import io.github.galvoto.schuetzenfest.vogelschuss.HolzvogelEntity;
import io.github.galvoto.schuetzenfest.vogelschuss.Schiessliste;
import io.github.galvoto.schuetzenfest.vogelschuss.Schiessstand;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Schiessreihe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Serverseitige Quelle der Standanzeige. Gesendet wird nur, wenn sich die
 * Anzeige geändert hat.
 */
public final class StandAnzeigeServer {

    /** Wie oft die Standanzeige bei ihrem Spieler geprüft wird (alle zehn Ticks). */
    public static final int TAKT = 10;

    /** Ticks pro Sekunde, für die Restzeit der Aufreihung. */
    private static final int TICKS_PRO_SEKUNDE = 20;

    /** Die gerade gültige Aufrufquelle. */
    private static AufrufQuelle quelle = AufrufQuelle.FREIES_SCHIESSEN;

    private StandAnzeigeServer() {
    }

    /**
     * Setzt die Quelle für die Zeile {@code Aufgerufen: <Name>}.
     */
    public static void setzeAufrufQuelle(AufrufQuelle neu) {
        // Null is rejected here, so berechnen can call quelle.liste without checking.
        quelle = Objects.requireNonNull(neu, "quelle");
    }

    public static void register() {
        // Any source set earlier through setzeAufrufQuelle, including the FREIES_SCHIESSEN initial
        // value, is replaced here by SCHIESSLISTE.
        quelle = SCHIESSLISTE;
        PayloadTypeRegistry.clientboundPlay().register(StandAnzeigePayload.TYPE, StandAnzeigePayload.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // With TAKT 10, ticks 0, 10, 20 and so on trigger an update, which is twice per second
            // at 20 ticks per second.
            if (server.getTickCount() % TAKT == 0) {
                aktualisieren(server);
            }
        });
        // Dropping the entry means a player who reconnects starts again from an empty state, so
        // their current display is sent afresh.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> GESENDET.remove(handler.player.getUUID()));
    }

    /** Je Spieler der zuletzt gesendete Zustand, damit nur echte Änderungen funken. */
    private static final Map<UUID, Optional<StandAnzeige>> GESENDET = new HashMap<>();

    private static void aktualisieren(MinecraftServer server) {
        for (ServerPlayer spieler : server.getPlayerList().getPlayers()) {
            if (!ServerPlayNetworking.canSend(spieler, StandAnzeigePayload.TYPE)) {
                continue; // ohne Fest-Mod nichts zu sagen
            }
            Optional<StandAnzeige> neu = berechnen(spieler);
            // A player with no entry counts as having been sent Optional.empty(), so an empty
            // result produces no packet; only a real display does.
            Optional<StandAnzeige> alt = GESENDET.getOrDefault(spieler.getUUID(), Optional.empty());
            if (!neu.equals(alt)) {
                GESENDET.put(spieler.getUUID(), neu);
                ServerPlayNetworking.send(spieler, new StandAnzeigePayload(neu));
            }
        }
    }

    /** Der Anzeige-Zustand für {@code spieler}. */
    public static Optional<StandAnzeige> berechnen(ServerPlayer spieler) {
        // Spectators, and players whose level is not a ServerLevel, get no display.
        if (spieler.isSpectator() || !(spieler.level() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        // Keine Auflage in der Nähe: keine Anzeige.
        if (Schiessstand.naechsteAuflage(level, spieler.position()).isEmpty()) {
            return Optional.empty();
        }
        // A rest without a recognised stand yields UNFERTIG, which differs from an empty result:
        // the client is told that a stand is incomplete rather than told nothing.
        Optional<Schiessstand.Erkannt> stand = Schiessstand.standAm(level, spieler.position());
        if (stand.isEmpty()) {
            return Optional.of(StandAnzeige.UNFERTIG);
        }
        BlockPos kasten = stand.get().kasten();

        // The call part stays empty when the source returns no list, for example SCHIESSLISTE
        // during free shooting.
        Optional<StandAnzeige.Aufruf> aufruf = quelle.liste(level, kasten)
                .map(liste -> aufruf(level.getServer(), spieler, liste));
        // The search box is the box block's bounds grown by 0.25 on every side, and only living
        // birds count.
        List<HolzvogelEntity> voegel = level.getEntitiesOfClass(HolzvogelEntity.class,
                new net.minecraft.world.phys.AABB(kasten).inflate(0.25), v -> v.isAlive());
        if (voegel.isEmpty()) {
            return Optional.of(StandAnzeige.keinVogel(aufruf));
        }
        // Bei mehreren Vögeln zählt der erste.
        return Optional.of(StandAnzeige.von(voegel.getFirst().zustand(), aufruf));
    }

    /** Übersetzt die Liste für {@code empfaenger}: Namen, das Eigene kenntlich. */
    private static StandAnzeige.Aufruf aufruf(MinecraftServer server, ServerPlayer empfaenger,
            AufrufQuelle.Liste liste) {
        // An empty string stands for nobody being called.
        String aufgerufen = liste.aufgerufen().map(uuid -> name(server, liste, uuid)).orElse("");
        // selbst is true only when the called UUID equals the recipient's own UUID.
        boolean selbst = liste.aufgerufen().filter(empfaenger.getUUID()::equals).isPresent();
        List<String> danach = liste.danach().stream()
                .map(uuid -> name(server, liste, uuid))
                .toList();
        // Rounds up to whole seconds: 21 ticks give (21 + 19) / 20 = 2, 20 ticks give 1, and 0
        // gives 0; negative values end at 0 or below and are clamped by Math.max.
        int sekunden = (liste.restTicks() + TICKS_PRO_SEKUNDE - 1) / TICKS_PRO_SEKUNDE;
        return new StandAnzeige.Aufruf(aufgerufen, selbst, danach, Math.max(0, sekunden), liste.koenigsschuss());
    }

    private static String name(MinecraftServer server, AufrufQuelle.Liste liste, java.util.UUID uuid) {
        // An online player's current name takes priority, then the list's stored name, and "?"
        // when neither is known.
        ServerPlayer spieler = server.getPlayerList().getPlayer(uuid);
        return spieler != null ? spieler.getName().getString() : liste.namen().getOrDefault(uuid, "?");
    }

    // --- Quellen -------------------------------------------------------------

    /**
     * Die Aufreihung der {@link Schiessliste} - nur im geordneten Schiessen,
     * nicht bei freiem Schiessen.
     */
    static final AufrufQuelle SCHIESSLISTE = (level, kasten) -> Schiessliste.stand(level, kasten)
            .filter(stand -> !stand.freiesSchiessen())
            .map(stand -> new AufrufQuelle.Liste(stand.aufgerufen(), stand.danach(), stand.restTicks(),
                    stand.abschnitt() == Schiessreihe.Abschnitt.KOENIGSSCHUSS, stand.namen()));
}
