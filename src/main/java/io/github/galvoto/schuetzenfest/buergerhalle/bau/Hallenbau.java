package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Hallen-Plan und das Hinausbauen: plan() erzeugt ihn, gespeichert() hält
 * ihn, bauen() setzt ihn mitten in die Welt. Die Maße stehen in Hallenmasse.
 */
public final class Hallenbau {

    // An die Clients senden, ohne Nachbar- und Formupdates - die Formen richtet
    // formenAktualisieren selbst.
    static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    // --- der gespeicherte Plan -----------------------------------------------

    private static HallenPlan gespeichert;
    /** Tiefste Höhe je Spalte (x, r), bis zu der Bau und Aufschüttung reichen. */
    private static Map<Long, Integer> tiefen;

    private Hallenbau() {}

    /** Der vollständige Plan: Gebäude, Innenräume, Vorderzone und Garten. */
    public static HallenPlan plan() {
        HallenPlan p = new HallenPlan();
        Huelle.bauen(p);
        Schiesskeller.bauen(p);
        Buffetraum.bauen(p);
        Saal.bauen(p);
        Vorderzone.bauen(p);
        Garten.bauen(p);
        return p;
    }

    /** Der Plan, einmal erzeugt und danach wiederverwendet. */
    public static synchronized HallenPlan gespeichert() {
        // The class lock makes concurrent first calls build the plan only once; plan() itself
        // builds a new one on every call.
        if (gespeichert == null) gespeichert = plan();
        return gespeichert;
    }

    /**
     * Tiefste Höhe der Spalte {@code x}/{@code r} (höchstens {@code -1}), bis zu
     * der Bau und Aufschüttung reichen; {@code -1}, wo der Plan nichts setzt.
     */
    public static int tiefe(int x, int r) {
        // The key uses y = 0, so all entries of one column share it.
        return tiefen().getOrDefault(BlockPos.asLong(x, 0, r), -1);
    }

    /** Hat der Plan in der Spalte {@code (x,r)} überhaupt einen Eintrag? */
    public static boolean beruehrt(int x, int r) {
        return tiefen().containsKey(BlockPos.asLong(x, 0, r));
    }

    private static synchronized Map<Long, Integer> tiefen() {
        if (tiefen == null) {
            Map<Long, Integer> unterste = new HashMap<>();
            Map<Long, Integer> t = new HashMap<>();
            for (HallenPlan.Eintrag e : gespeichert().eintraege()) {
                long spalte = BlockPos.asLong(e.x(), 0, e.r());
                // Clamped to at most -1, so a column whose entries all lie at y 0 or above still
                // reports -1. For example, entries at y 3 and 5 give -1, and an entry at y -4
                // gives -4.
                t.merge(spalte, Math.min(e.y(), -1), Math::min);
                // Air entries do not count towards the lowest solid block.
                if (!e.zustand().isAir()) unterste.merge(spalte, e.y(), Math::min);
            }
            // Die Aufschüttung reicht bis zu 6 Blöcke unter den untersten Block.
            unterste.forEach((spalte, y) -> {
                // Only columns whose lowest solid block is at -1 or deeper get the fill depth. For
                // example, a lowest block at -3 gives -9, which matches the six-block limit in
                // unterbau.
                if (y <= -1) t.merge(spalte, y - 6, Math::min);
            });
            tiefen = t;
        }
        return tiefen;
    }

    // --- das Hinausbauen -----------------------------------------------------

    public static void bauen(ServerLevel level, HallenLage lage) {
        bauen(level, lage, true);
    }

    /**
     * Setzt den gespeicherten Plan an {@code lage}. Nur Blöcke, die vom Plan
     * abweichen, werden neu gesetzt; danach werden die Formen verbindender
     * Blöcke aktualisiert.
     *
     * <p>{@code aufschuetten} schüttet vorher Erde unter den Bau.
     */
    public static void bauen(ServerLevel level, HallenLage lage, boolean aufschuetten) {
        HallenPlan plan = gespeichert();
        // The fill goes in before the plan is placed, so the new blocks rest on it.
        if (aufschuetten) unterbau(level, lage, plan);
        List<BlockPos> formen = new ArrayList<>();
        for (HallenPlan.Eintrag e : plan.eintraege()) {
            BlockPos p = lage.welt(e.x(), e.y(), e.r());
            BlockState s = lage.zustand(e.zustand());
            // Block states are shared instances, so an identical state compares with ==. An
            // unchanged block is not set again and sends no update.
            if (level.getBlockState(p) != s) level.setBlock(p, s, FLAGS);
            // Connecting blocks are collected even when unchanged, because their neighbours may
            // have changed.
            if (verbindet(s)) formen.add(p);
        }
        // Shapes are fixed only after every block is placed, so each connecting block sees its
        // final neighbours.
        formenAktualisieren(level, formen);
    }

    /**
     * Rechnet Zäune, Mauern und Treppen gegen ihre Nachbarn gerade. Dafür
     * müssen die Nachbarn geladen sein; sonst bleibt der Block, wie er ist.
     */
    static void formenAktualisieren(ServerLevel level, List<BlockPos> formen) {
        for (BlockPos p : formen) {
            // If any horizontal neighbour is in an unloaded chunk, the shape is left as it is
            // rather than computed against it.
            if (!level.isLoaded(p.north()) || !level.isLoaded(p.south())
                    || !level.isLoaded(p.east()) || !level.isLoaded(p.west())) continue;
            BlockState s = level.getBlockState(p);
            BlockState neu = Block.updateFromNeighbourShapes(s, level, p);
            // The state is never replaced with air, and an unchanged state is not written again.
            if (neu != s && !neu.isAir()) level.setBlock(p, neu, FLAGS);
        }
    }

    /**
     * These are fences, panes and bars (CrossCollisionBlock), walls and stairs: the blocks whose
     * shape depends on their neighbours.
     */
    static boolean verbindet(BlockState s) {
        Block b = s.getBlock();
        return b instanceof CrossCollisionBlock || b instanceof WallBlock
                || b instanceof StairBlock;
    }

    /**
     * Schüttet Erde unter jede Spalte, deren unterster Block unter der
     * Rasenlinie liegt - bis zu 6 Blöcke tief, bis ein tragender, trockener
     * Block erreicht ist.
     */
    static void unterbau(ServerLevel level, HallenLage lage, HallenPlan plan) {
        Map<Long, Integer> unterste = new HashMap<>();
        for (HallenPlan.Eintrag e : plan.eintraege()) {
            if (!e.zustand().isAir())
                unterste.merge(BlockPos.asLong(e.x(), 0, e.r()), e.y(), Math::min);
        }
        BlockState erde = Blocks.DIRT.defaultBlockState();
        for (var e : unterste.entrySet()) {
            // Columns whose lowest solid block is at y 0 or above get no fill.
            if (e.getValue() > -1) continue;
            int x = BlockPos.getX(e.getKey()), r = BlockPos.getZ(e.getKey());
            for (int dy = 1; dy <= 6; dy++) {
                BlockPos p = lage.welt(x, e.getValue() - dy, r);
                BlockState s = level.getBlockState(p);
                // Filling stops at the first block with a sturdy top face and no fluid. For
                // example, a lowest block at -2 fills -3 down to at most -8.
                if (s.isFaceSturdy(level, p, Direction.UP) && s.getFluidState().isEmpty()) break;
                level.setBlock(p, erde, FLAGS);
            }
        }
    }
}
