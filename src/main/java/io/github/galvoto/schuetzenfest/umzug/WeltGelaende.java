package io.github.galvoto.schuetzenfest.umzug;

import io.github.galvoto.schuetzenfest.dorf.WegBloecke;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Das Gelände einer Welt für die {@link Wegsuche}.
 *
 * Auf einem Weg kostet ein Schritt 1.0, außerhalb standardmäßig 2.0.
 */
public final class WeltGelaende implements Wegsuche.Gelaende {

    public static final int SUCHE = 3;

    public static final double ABSEITS = 2.0;

    public static final double ABSEITS_STRASSE = 8.0;

    private final ServerLevel level;
    private final double abseits;
    /** Zwischenspeicher für {@link #stand}, je Zelle und Ausgangshöhe. */
    private final Map<BlockPos, Integer> stand = new HashMap<>();

    public WeltGelaende(ServerLevel level) {
        this(level, ABSEITS);
    }

    /** Mit eigenem Kostenfaktor abseits der Wege. */
    public WeltGelaende(ServerLevel level, double abseits) {
        this.level = level;
        this.abseits = abseits;
    }

    @Override
    public int stand(int x, int z, int yNahe) {
        // Span 1: the result lies within yNahe-1..yNahe+1, so one step climbs or drops at most one
        // block.
        return this.stand.computeIfAbsent(new BlockPos(x, yNahe, z), p -> standhoehe(level, x, z, yNahe, 1));
    }

    @Override
    public double kosten(int x, int z, int y) {
        // The surface block lies one below the foot height.
        double k = istWeg(level.getBlockState(new BlockPos(x, y - 1, z))) ? 1.0 : this.abseits;
        // Jede nicht begehbare Nachbarseite verteuert den Schritt um 1.5, so hält der Weg Abstand von Wänden.
        int frei = 0;
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // A neighbour counts as free if it is standable within one block of y.
            if (stand(x + d[0], z + d[1], y) != Wegsuche.NICHT_BEGEHBAR) {
                frei++;
            }
        }
        // A path cell with two blocked sides costs 1.0 + 2 * 1.5 = 4.0; a free cell off the path
        // costs 2.0 by default.
        return k + (4 - frei) * 1.5;
    }

    public static boolean istWeg(BlockState s) {
        return s.is(Blocks.DIRT_PATH) || s.is(Blocks.GRAVEL) || s.is(Blocks.COBBLESTONE)
                || s.is(Blocks.STONE_BRICKS) || s.is(Blocks.SMOOTH_SANDSTONE) || s.is(Blocks.PACKED_MUD)
                || s.is(WegBloecke.MARSCHPFLASTER);
    }

    /**
     * Begehbare Fußhöhe innerhalb {@code yNahe}±{@code spanne}, die nächstgelegene zuerst, oben vor unten;
     * sonst {@link Wegsuche#NICHT_BEGEHBAR}.
     */
    public static int standhoehe(ServerLevel level, int x, int z, int yNahe, int spanne) {
        // Auf ungeladenem Terrain dürfen wir weder prüfen noch laufen.
        if (!level.isLoaded(new BlockPos(x, yNahe, z))) {
            return Wegsuche.NICHT_BEGEHBAR;
        }
        // With spanne 1 the order is yNahe, yNahe+1, yNahe-1.
        for (int d = 0; d <= spanne; d++) {
            if (begehbar(level, x, yNahe + d, z)) {
                return yNahe + d;
            }
            if (d > 0 && begehbar(level, x, yNahe - d, z)) {
                return yNahe - d;
            }
        }
        return Wegsuche.NICHT_BEGEHBAR;
    }

    private static boolean begehbar(ServerLevel level, int x, int y, int z) {
        // y ist die Fußhöhe, der Block darunter trägt, zwei darüber sind der Spieler selbst.
        BlockPos fuss = new BlockPos(x, y, z);
        BlockPos boden = fuss.below();
        BlockState b = level.getBlockState(boden);
        if (b.getCollisionShape(level, boden).isEmpty()) {
            return false; // Luft oder Pflanze: kein Boden, kein Weg
        }
        // Boden mit Flüssigkeit trägt nicht.
        if (!b.getFluidState().isEmpty()) {
            return false;
        }
        return luft(level, fuss) && luft(level, fuss.above());
    }

    private static boolean luft(ServerLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Fluid without collision, such as water, also blocks the foot or head cell.
        return s.getCollisionShape(level, p).isEmpty() && s.getFluidState().isEmpty();
    }
}
