package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.anzeige.Festfuehrer;
import io.github.galvoto.schuetzenfest.anzeige.FestfuehrerAnzeige;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.umzug.Formation;
import io.github.galvoto.schuetzenfest.umzug.Umzug;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Zeigt angemeldeten Spielern beim Antreten am Markt ihren Platz: ein nur
 * für sie sichtbarer Teppich in der Vereinsfarbe, bis sie darauf stehen.
 * Alle {@link #TAKT} Ticks aktualisiert.
 */
public final class Spielerplaetze {
    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Spielerplaetze::tick);
        // Both sets are cleared on disconnect, so nothing carries over to the next login.
        ServerPlayConnectionEvents.DISCONNECT.register((net, server) -> {
            GEZEIGT.remove(net.player.getUUID());
            GEMELDET.remove(net.player.getUUID());
        });
    }

    /** Schlüssel: der Spieler steht auf seinem Platz. */
    public static final String AUF_PLATZ = "dorf.schuetzenfest.anmeldung.auf_platz";

    /** Aktualisierungstakt in Ticks. */
    static final int TAKT = 10;

    private Spielerplaetze() {}

    /** Je Spieler die Stelle, an der ihm gerade ein Teppich gezeigt wird. */
    private static final Map<UUID, BlockPos> GEZEIGT = new HashMap<>();

    /** Spieler, denen in diesem Antreten schon gemeldet wurde, dass sie auf ihrem Platz stehen. */
    private static final Set<UUID> GEMELDET = new HashSet<>();

    /** Steht der Spieler waagrecht höchstens 1,5 Blöcke von seinem Platz entfernt? */
    public static boolean steht(ServerPlayer sp, Formation.Ziel platz) {
        // Height is ignored, only x and z count.
        return Festfuehrer.entfernung(platz.position().x - sp.getX(), platz.position().z - sp.getZ()) <= 1.5;
    }

    /** Angemeldete Spieler und wie viele davon auf ihrem Platz stehen, solange am Markt angetreten wird. */
    public static Optional<FestfuehrerAnzeige.Zaehlung> zaehlung(MinecraftServer server) {
        if (!Festablauf.lesen(server).laeuft(FestPhase.ANTRETEN_MARKT)) return Optional.empty();

        int angemeldet = Umzug.angemeldeteSpieler();
        int stehen = 0;
        for (Map.Entry<UUID, Formation.Ziel> e : AntretenAmMarkt.spielerplaetze().entrySet()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(e.getKey());
            // Offline players count as registered but never as standing.
            if (sp != null && steht(sp, e.getValue())) stehen++;
        }
        return Optional.of(new FestfuehrerAnzeige.Zaehlung(angemeldet, stehen));
    }

    private static void tick(MinecraftServer server) {
        // This runs on ticks 7, 17, 27, and so on, so never in the same tick as the village check
        // at multiples of 20.
        if (server.getTickCount() % TAKT != 7) return;

        boolean antreten = Festablauf.lesen(server).laeuft(FestPhase.ANTRETEN_MARKT);
        // The set is cleared outside the phase so the next assembly reports again.
        if (!antreten) GEMELDET.clear();
        // Outside the assembly, or with no host, teppich stays null. Then no player gets a place
        // and any carpet still shown is reverted.
        Optional<Dorf> dorf = antreten ? Schuetzendorf.lesen(server).ausrichterDorf() : Optional.empty();
        // Teppich in der Farbe, die auf die Hauptfarbe des Ausrichters folgt.
        BlockState teppich = dorf
                .map(d -> Routenstab.farbig(
                        RoutenstabRegeln.naechsteFarbe(DorfFarben.von(d).hauptfarbe()),
                        "_carpet"
                ))
                .orElse(null);

        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            UUID u = sp.getUUID();
            Optional<Formation.Ziel> platz = teppich == null ? Optional.empty() : AntretenAmMarkt.platzVon(u);
            // Wo der Teppich jetzt erscheinen soll; null, wenn keiner.
            BlockPos neu = null;
            if (platz.isPresent() && sp.level().dimension() == Level.OVERWORLD) {
                // A player standing on their place gets no carpet, so neu stays null and the old
                // one is reverted.
                if (steht(sp, platz.get())) {
                    // add returns false if the player is already in the set, so the message comes
                    // once per assembly.
                    if (GEMELDET.add(u)) {
                        sp.sendSystemMessage(Component.translatable(AUF_PLATZ).withStyle(ChatFormatting.GREEN));
                    }
                } else {
                    neu = boden(sp.level(), platz.get().position());
                }
            }

            // Alten Teppich durch den echten Block ersetzen.
            BlockPos alt = GEZEIGT.get(u);
            // The packet built from the level sends the real block at alt to the client. The fake
            // carpet only ever existed on that client.
            if (alt != null && !alt.equals(neu)) {
                sp.connection.send(new ClientboundBlockUpdatePacket(sp.level(), alt));
                GEZEIGT.remove(u);
            }

            // Neuen Teppich nur an diesen Spieler senden.
            if (neu != null) {
                sp.connection.send(new ClientboundBlockUpdatePacket(neu, teppich));
                GEZEIGT.put(u, neu);
            }
        }
    }

    /**
     * Die Luftstelle über dem Boden an {@code p}, oder {@code null}, wenn der
     * Chunk nicht geladen oder die Stelle nicht frei ist.
     */
    private static BlockPos boden(ServerLevel level, Vec3 p) {
        // floor rounds negative coordinates down. Example: -0.5 gives -1, where a cast would give
        // 0.
        int x = (int) Math.floor(p.x);
        int z = (int) Math.floor(p.z);
        // x >> 4 is the chunk index, and -1 gives -1. Unloaded chunks are skipped and not loaded.
        if (!level.hasChunk(x >> 4, z >> 4)) return null;

        BlockPos pos = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        // An occupied spot gets no carpet.
        return level.getBlockState(pos).isAir() ? pos : null;
    }
}
