package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.strassen.StrassenErkennung;
import io.github.galvoto.schuetzenfest.strassen.Wegbau;
import io.github.galvoto.schuetzenfest.strassen.Wegpflege;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;

/**
 * Welt-Seite der Wegpflege: die Oberfläche des fertigen Wegs wird gelesen (Höhe, Wasser, Bebauung),
 * die reine Planung liegt in {@link Wegpflege}, das Setzen der Blöcke übernimmt diese Klasse.
 *
 * <p>Polster werden über {@link Strassenverbreiterung#legen} gesetzt; in Bauzonen wird nicht gesetzt
 * (gleiche Sperre wie die Verbreiterung), Wasser gilt nur bis 2 Blöcke tief als verfüllbar.
 */
public final class Wegausbesserung {

    private Wegausbesserung() {
    }

    /** Liest die Oberfläche um die Wegzellen und plant Ausbesserungen (Zellen in Bauzonen ausgespart). */
    public static List<Wegpflege.Massnahme> planen(ServerLevel level, Map<Long, Integer> zellen,
                                                   List<StrassenErkennung.Platz> plaetze) {
        Map<Long, Integer> weg = new HashMap<>();
        // The key packs x in the high 32 bits and z in the low 32 bits. The cast through long
        // keeps only the low half as z.
        zellen.forEach((k, h) -> {
            // Zellen in Bauzonen übergehen
            if (!Strassenverbreiterung.gesperrt(plaetze, (int) (k >> 32), (int) (long) k)) weg.put(k, h);
        });
        return Wegpflege.planen(weg, new Umgebung(level, plaetze));
    }

    /**
     * Führt eine Maßnahme aus.
     *
     * @return ob der Weg tatsächlich geändert wurde
     */
    public static boolean ausfuehren(ServerLevel level, Wegpflege.Massnahme m, Wegbau.Stil stil) {
        BlockPos boden = new BlockPos(m.x(), m.alt() - 1, m.z());
        // The action counts as not done, and no chunk load is triggered.
        if (!level.isLoaded(boden)) return false;   // nicht geladen: nichts tun
        return switch (m.art()) {
            case FUELLEN -> fuellen(level, m);
            case STUTZEN -> { // Wegblock zurück zu Gras bzw. Sand
                BlockState s = level.getBlockState(boden);
                // Reverts only when the block above can be replaced.
                if (WeltGelaende.istWeg(s) && level.getBlockState(boden.above()).canBeReplaced()) {
                    level.setBlock(boden, stil == Wegbau.Stil.SANDSTEIN
                            ? Blocks.SAND.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                    yield true;
                }
                yield false;
            }
            case GLAETTEN -> glaetten(level, m);
        };
    }

    /** Polster unter dem Belag bauen: Wasser wird bis zu 3 Blöcke tief mit Dirt verfüllt. */
    private static boolean fuellen(ServerLevel level, Wegpflege.Massnahme m) {
        BlockState belag = belag(level, m.x(), m.z());
        BlockPos spiegel = new BlockPos(m.x(), m.alt() - 1, m.z());
        if (level.getBlockState(spiegel).getBlock() != Blocks.WATER) {
            // kein Wasser: Polster über die Verbreiterung legen
            return Strassenverbreiterung.legen(level, m.x(), m.z(), m.neu(), belag);
        }
        // The surface goes on the higher of the old and new height, even when the new height is
        // lower.
        BlockPos boden = new BlockPos(m.x(), Math.max(m.neu(), m.alt()) - 1, m.z());
        if (!Strassenverbreiterung.frei(level.getBlockState(boden.above()))) return false;
        BlockPos.MutableBlockPos p = spiegel.mutable();
        // Fills at most three blocks and stops at the first non-water block below the surface.
        for (int i = 0; i <= 2 && level.getBlockState(p).getBlock() == Blocks.WATER; i++) {
            level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
            p.move(Direction.DOWN);
        }
        level.setBlock(boden, belag, 3);
        return true;
    }

    /** Hebt den Belag um einen Block an (neu &gt; alt) oder senkt ihn um einen Block ab. */
    private static boolean glaetten(ServerLevel level, Wegpflege.Massnahme m) {
        BlockPos alt = new BlockPos(m.x(), m.alt() - 1, m.z());
        BlockState belag = level.getBlockState(alt);
        if (!WeltGelaende.istWeg(belag)) return false;
        if (m.neu() > m.alt()) { // anheben, wenn darüber drei Blöcke frei sind
            if (!Strassenverbreiterung.frei(level.getBlockState(alt.above()))
                    || !Strassenverbreiterung.frei(level.getBlockState(alt.above(2)))
                    || !Strassenverbreiterung.frei(level.getBlockState(alt.above(3)))) return false;
            // Clears the block that ends up directly above the raised surface, so the old space
            // above it stays passable. The check above requires three free blocks first.
            level.setBlock(alt.above(2), Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(alt.above(), belag, 3);
            level.setBlock(alt, Blocks.DIRT.defaultBlockState(), 3); // Dirt unter dem angehobenen Belag
            return true;
        }
        // Absenken: Belag eine Ebene tiefer setzen, wenn dort fester Boden ist
        BlockPos unten = alt.below();
        if (!Strassenverbreiterung.boden(level, unten, level.getBlockState(unten))) return false;
        // Removes the old surface first, then puts the same block state one level lower, replacing
        // the ground there.
        level.setBlock(alt, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(unten, belag, 3);
        return true;
    }

    /** Der vorherrschende Weg-Block der acht Nachbarfelder, sonst Trampelpfad. */
    static BlockState belag(ServerLevel level, int x, int z) {
        Map<BlockState, Integer> zahl = new HashMap<>();
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            int nx = x + dx, nz = z + dz;
            // The heightmap gives the first free y above the ground, ignoring leaves, so fuss-1 is
            // the top solid block.
            int fuss = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nx, nz);
            BlockState s = level.getBlockState(new BlockPos(nx, fuss - 1, nz));
            if (WeltGelaende.istWeg(s)) zahl.merge(s, 1, Integer::sum);
        }
        // With a tie, the winner depends on HashMap order. With no path neighbours, a dirt path is
        // used.
        return zahl.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey).orElse(Blocks.DIRT_PATH.defaultBlockState());
    }

    // ─── Welt → Umgebung ────────────────────────────────────────────────────────

    private static final class Umgebung implements Wegpflege.Umgebung {

        private final ServerLevel level;
        private final List<StrassenErkennung.Platz> plaetze;
        private final Map<Long, int[]> felder = new HashMap<>();

        Umgebung(ServerLevel level, List<StrassenErkennung.Platz> plaetze) {
            this.level = level;
            this.plaetze = plaetze;
        }

        /** {frei, wasser, bebaut} in einem Zug, je Feld zwischengespeichert. */
        private int[] feld(int x, int z) {
            // Each field is read once per Umgebung. A new Umgebung is built per planning run, so
            // later world changes are not seen within one run.
            return felder.computeIfAbsent(StrassenErkennung.schluessel(x, z), k -> lesen(x, z));
        }

        private int[] lesen(int x, int z) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, 0, z);
            // Unloaded fields are reported as not free and built on, so the planner never routes
            // over terrain it cannot read.
            if (!level.isLoaded(m)) return new int[]{Integer.MIN_VALUE, 0, 1};
            int fuss = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockState oben = level.getBlockState(m.setY(fuss - 1));
            // The block standing on the surface also counts as a building, not only the surface
            // block itself.
            boolean bebaut = gebaut(oben) || gebaut(level.getBlockState(m.setY(fuss)));
            if (bebaut || Strassenverbreiterung.gesperrt(plaetze, x, z)) {
                return new int[]{Integer.MIN_VALUE, 0, bebaut ? 1 : 0};
            }
            // Both checks are needed so that waterlogged blocks, which carry a water fluid but are
            // another block, are not treated as open water.
            if (oben.getFluidState().is(Fluids.WATER) && oben.getBlock() == Blocks.WATER) {
                int tiefe = 0;
                // Counts water blocks downward from the surface, stopping at the first non-water
                // block or after three. A count of 3 means too deep. Example: water at fuss-1 and
                // fuss-2 over a grown block at fuss-3 gives tiefe 2, so the field is shallow.
                for (int y = fuss - 1; tiefe <= 2 && level.getBlockState(m.setY(y)).getBlock() == Blocks.WATER; y--) tiefe++;
                boolean flach = tiefe <= 2 && Wegsicherung.gewachsen(level.getBlockState(m.setY(fuss - 1 - tiefe)));
                return new int[]{flach ? fuss : Integer.MIN_VALUE, 1, 0};
            }
            boolean frei = Strassenverbreiterung.boden(level, m.setY(fuss - 1), oben)
                    && Strassenverbreiterung.frei(level.getBlockState(m.setY(fuss)))
                    && Strassenverbreiterung.frei(level.getBlockState(m.setY(fuss + 1)));
            return new int[]{frei ? fuss : Integer.MIN_VALUE, 0, 0};
        }

        @Override
        public int frei(int x, int z) {
            return feld(x, z)[0];
        }

        @Override
        public boolean wasser(int x, int z) {
            return feld(x, z)[1] == 1;
        }

        @Override
        public boolean bebaut(int x, int z) {
            return feld(x, z)[2] == 1;
        }
    }

    /**
     * Fester Bau: weder Luft noch frei, kein Fluid, kein Laub, kein Bewuchs und kein Wegblock.
     */
    static boolean gebaut(BlockState s) {
        return !s.isAir() && !Strassenverbreiterung.frei(s) && s.getFluidState().isEmpty()
                && !s.is(BlockTags.LEAVES) && !Wegsicherung.gewachsen(s) && !WeltGelaende.istWeg(s);
    }
}
