package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * Der Sitz des Vereins: ein Tisch in der Bürgerhalle, an dem der Präsident
 * seinen Platz hat.
 */
public final class Vereinssitz {

    private Vereinssitz() {}

    /** Abstand des Tisches von der Vorderkante der Wiese, längs gemessen. */
    public static final int TISCH_U = 72;

    /** Der frühere Tischplatz, falls der neue nicht frei ist. */
    static final int TISCH_U_ALT = TISCH_U - 12;

    // --- Der Tanz um den Tisch ---------------------------------------------
    /** Wie oft (in Ticks) das Nachrüsten prüft. */
    static final int TAKT = 200;

    /** Wie hoch über dem Platz nach einem Dach gesucht wird. */
    static final int DACH_SUCHE = 18;

    /** Wo der Tisch hingehört. */
    public static BlockPos tischplatz(Festwiese wiese) {
        // Same height as vorderkante, 72 blocks along the wiese.
        return wiese.vorderkante().relative(wiese.richtung(), TISCH_U);
    }

    /** Wo der Präsident seinen Platz hat: schräg vor dem Tisch. */
    public static BlockPos praesidentenplatz(Festwiese wiese) {
        return praesidentenplatz(wiese, tischplatz(wiese));
    }

    static BlockPos praesidentenplatz(Festwiese wiese, BlockPos tisch) {
        Direction r = wiese.richtung();
        // One block toward the wiese direction, then one block clockwise of it, seen from above.
        return tisch.relative(r).relative(r.getClockWise());
    }

    /**
     * Der neue Tischplatz, wenn er frei ist; sonst der alte, wenn der frei ist;
     * sonst keiner.
     */
    static Optional<BlockPos> freierTischplatz(ServerLevel level, Festwiese wiese) {
        BlockPos neu = tischplatz(wiese);
        if (frei(level, neu)) return Optional.of(neu);
        BlockPos alt = wiese.vorderkante().relative(wiese.richtung(), TISCH_U_ALT);
        return frei(level, alt) ? Optional.of(alt) : Optional.empty();
    }

    /** Geladen, zwei Blöcke Luft, fester Boden darunter und ein Dach darüber. */
    public static boolean frei(ServerLevel level, BlockPos p) {
        // isLoaded is tested first, so the other reads only touch loaded chunks.
        return level.isLoaded(p) && level.getBlockState(p).isAir()
            && level.getBlockState(p.above()).isAir()
            && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
            && unterDach(level, p);
    }

    /** Liegt über diesem Platz innerhalb von {@link #DACH_SUCHE} Blöcken etwas anderes als Luft? */
    static boolean unterDach(ServerLevel level, BlockPos p) {
        // Starts at 2 because p and the block above it must already be air. It searches p+2 to
        // p+18.
        for (int dy = 2; dy <= DACH_SUCHE; dy++) {
            if (!level.getBlockState(p.above(dy)).isAir()) return true;
        }
        return false;
    }

    /**
     * Setzt den Vereinstisch in die Bürgerhalle, trägt ihn als Sitz ein, holt
     * den Präsidenten dorthin und räumt den alten Tisch am Dorfzentrum ab.
     *
     * Hat das Dorf keine Festwiese oder schon einen Sitz, wird der bestehende
     * Sitz zurückgegeben; {@link Optional#empty()}, wenn kein Platz frei ist.
     */
    public static Optional<BlockPos> einrichten(ServerLevel level, Dorf dorf) {
        // With no festwiese and no sitz, this returns empty.
        if (dorf.festwiese().isEmpty() || dorf.sitz().isPresent()) return dorf.sitz();
        Festwiese wiese = dorf.festwiese().get();
        Optional<BlockPos> platz = freierTischplatz(level, wiese);
        if (platz.isEmpty()) return Optional.empty();
        BlockPos tisch = platz.get();
        // Order matters: the table is set, then registered as sitz, then the president is moved.
        // The old table is removed only afterwards, and only if it is still at the zentrum.
        level.setBlock(tisch, DorfInhalte.VEREINSTISCH.defaultBlockState(), 3);
        Schuetzendorf.sitzSetzen(level.getServer(), dorf.zentrum(), tisch);
        praesidentHolen(level, dorf, wiese, tisch);
        if (level.getBlockState(dorf.zentrum()).is(DorfInhalte.VEREINSTISCH)) {
            level.setBlock(dorf.zentrum(), Blocks.AIR.defaultBlockState(), 3);
        }
        Schuetzenfest.LOGGER.info("Präsident von \u201e{}\u201c ist in die Bürgerhalle bei {} umgezogen",
            dorf.name(), tisch);
        return Optional.of(tisch);
    }

    /**
     * Führt die Präsidenten des Dorfes an ihren Platz am Tisch; gibt es keinen,
     * wird dort ein neuer eingesetzt.
     */
    static void praesidentHolen(ServerLevel level, Dorf dorf, Festwiese wiese, BlockPos tisch) {
        BlockPos stand = praesidentenplatz(wiese, tisch);
        DorfRegister register = Schuetzendorf.lesen(level.getServer());
        // Searches ±300 blocks across and ±32 up or down from the zentrum. Only villagers the
        // register places in this village count. Villagers outside loaded chunks are not found,
        // and then a new president is set.
        List<Villager> praesidenten =
            level.getEntitiesOfClass(Villager.class,
                new AABB(dorf.zentrum()).inflate(300, 32, 300),
                v -> v.isAlive() && Praesident.ist(v)
                    && register.dorfUm(v.blockPosition())
                        .filter(x -> x.zentrum().equals(dorf.zentrum()))
                        .isPresent());
        if (praesidenten.isEmpty()) {
            DorfGenerator.praesidentEinsetzen(level, stand);
        } else {
            for (Villager v : praesidenten) {
                // Clearing job site and home keeps the brain from pulling the villager back to its
                // old places.
                v.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);
                v.getBrain().eraseMemory(MemoryModuleType.HOME);
                // Centred on the block and facing against the wiese direction.
                v.snapTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5,
                    wiese.richtung().getOpposite().toYRot(), 0);
                v.getNavigation().stop();
            }
        }
    }

    /**
     * Richtet alle {@link #TAKT} Ticks höchstens einem Dorf mit Festwiese, aber
     * ohne Sitz, seinen Tisch ein.
     */
    static void nachruesten(MinecraftServer server) {
        // Runs only on ticks whose count mod 200 is 7: once per 10 seconds at 20 ticks per second.
        if (server.getTickCount() % TAKT != 7) return;
        ServerLevel level = server.overworld();
        for (Dorf d : Schuetzendorf.lesen(server).doerfer()) {
            if (d.sitz().isPresent() || d.festwiese().isEmpty()) continue;
            BlockPos tisch = tischplatz(d.festwiese().get());
            if (!level.isLoaded(d.zentrum()) || !level.isLoaded(tisch)
                    || !DorfGenerator.umgebungGeladen(level, d.zentrum())) continue;
            // Nur Dörfer, deren Tisch noch am Zentrum steht.
            if (!level.getBlockState(d.zentrum()).is(DorfInhalte.VEREINSTISCH)) continue;
            // Returns after the first success, so at most one village is converted per pass. A
            // failed village lets the loop go on.
            if (einrichten(level, d).isPresent()) return;
        }
    }
}
