package io.github.galvoto.schuetzenfest.umzug;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class Umzugsmarker {

    /** Marker, die noch irgendwo liegen. */
    public static final AttachmentType<List<BlockPos>> POSITIONEN = AttachmentRegistry.create(
            Schuetzenfest.id("umzugsmarker"),
            builder -> builder.persistent(BlockPos.CODEC.listOf()).initializer(List::of));

    /** Veraltete Liste von Straßenmarkern; wird beim Aufräumen entfernt. */
    public static final AttachmentType<List<BlockPos>> ALTE_STRASSENMARKER = AttachmentRegistry.create(
            Schuetzenfest.id("umzugsmarker_strassen"),
            builder -> builder.persistent(BlockPos.CODEC.listOf()).initializer(List::of));

    /** Wie oft der Aufräumer nachschaut (40 Ticks ≈ 2 Sekunden). */
    static final int TAKT = 40;

    private Umzugsmarker() {}

    /**
     * E119: entfernt in {@code level} alle gemerkten Umzugsmarker, die noch Umzugsmarker-Blöcke sind.
     * Marker in ungeladenen Chunks bleiben gemerkt und werden bei späteren Aufrufen nachgearbeitet.
     */
    public static int aufraeumen(ServerLevel level) {
        // Removes only the stored list; blocks at those positions stay untouched.
        if (level.hasAttached(ALTE_STRASSENMARKER)) {
            level.removeAttached(ALTE_STRASSENMARKER);
        }
        // getAttached does not run the initializer, so a level that never had markers yields null.
        List<BlockPos> gemerkt = level.getAttached(POSITIONEN);
        if (gemerkt == null) {
            return 0;
        }
        List<BlockPos> rest = new ArrayList<>();
        int weg = 0;
        for (BlockPos pos : gemerkt) {
            // Unloaded positions are kept for later; loaded ones that are no longer marker blocks
            // are dropped without being counted.
            if (!level.isLoaded(pos)) {
                rest.add(pos);
            } else if (level.getBlockState(pos).getBlock() instanceof UmzugsmarkerBlock) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                weg++;
            }
        }
        // The attachment is written only if something changed, and removed entirely once nothing
        // is left.
        if (rest.isEmpty()) {
            level.removeAttached(POSITIONEN);
        } else if (rest.size() != gemerkt.size()) {
            level.setAttached(POSITIONEN, List.copyOf(rest));
        }
        if (weg > 0) {
            Schuetzenfest.LOGGER.info("{} alte Umzugsmarker in {} entfernt (E119), noch {} in ungeladenen Chunks",
                    weg, level.dimension().identifier(), rest.size());
        }
        return weg;
    }

    /** Räumt alle {@link #TAKT} Ticks in jeder Dimension des Servers auf. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks 0, 40, 80 and so on.
            if (server.getTickCount() % TAKT == 0) {
                for (ServerLevel level : server.getAllLevels()) {
                    aufraeumen(level);
                }
            }
        });
    }
}
