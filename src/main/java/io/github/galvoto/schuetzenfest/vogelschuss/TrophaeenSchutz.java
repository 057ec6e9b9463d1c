package io.github.galvoto.schuetzenfest.vogelschuss;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * Schutz für gefallene Trophäen: eine Zeit lang darf nur der nächste
 * Schießmeister sie aufheben, danach ist sie frei.
 */
public final class TrophaeenSchutz {

    /** Eine Minute. */
    public static final int SCHUTZ_TICKS = 20 * 60;

    private record Geschuetzt(ItemEntity item, long freiAb) {
    }

    /**
     * Held only in memory and compared by identity, so protection does not survive a restart.
     * Access happens only on the server thread.
     */
    private static final List<Geschuetzt> GESCHUETZT = new ArrayList<>();

    private TrophaeenSchutz() {
    }

    static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TrophaeenSchutz::tick);

        // Geladene Trophäen ohne laufenden Schutz werden wieder frei aufhebbar.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // Reference comparison: an entity loaded again from a chunk is a new object and
            // therefore counts as unprotected.
            if (
                entity instanceof ItemEntity item
                && item.getItem().is(ModItems.VOGELTEIL_TROPHAEE)
                && GESCHUETZT.stream().noneMatch(g -> g.item() == item)
            ) {
                // A loaded trophy still carries its saved target but has no timer any more, so
                // clearing the target makes it free to pick up.
                item.setTarget(null);
            }
        });
    }

    /**
     * Bindet die Trophäe an den nächsten Schießmeister in dieser Welt. Steht
     * keiner auf der Liste oder ist keiner in der Welt, bleibt sie ungeschützt.
     */
    public static Optional<ServerPlayer> schuetzen(ServerLevel level, ItemEntity item) {
        var meister = Schiessmeister.von(level.getServer());

        // Only players in this level count. Squared distance gives the same order without a square
        // root.
        Optional<ServerPlayer> naechster = level.players().stream()
            .filter(spieler -> meister.ist(spieler.getUUID()))
            .min(Comparator.comparingDouble(spieler -> spieler.distanceToSqr(item)));

        naechster.ifPresent(spieler -> {
            item.setTarget(spieler.getUUID());
            // Example: at game time 1000 the item becomes free at 2200.
            GESCHUETZT.add(new Geschuetzt(item, level.getGameTime() + SCHUTZ_TICKS));
        });

        return naechster;
    }

    private static void tick(MinecraftServer server) {
        // Avoids the removeIf pass on every tick when nothing is protected.
        if (GESCHUETZT.isEmpty()) {
            return;
        }

        GESCHUETZT.removeIf(g -> {
            // Picked-up, despawned or unloaded items leave the list; unloaded ones are freed again
            // on load.
            if (g.item().isRemoved()) {
                return true;
            }

            // Gemessen an der Spielzeit der Welt, in der das Item liegt.
            if (g.item().level().getGameTime() >= g.freiAb()) {
                // Checked against the time of the item's current level, which may differ from the
                // level where protection began.
                g.item().setTarget(null);
                return true;
            }

            return false;
        });
    }
}
