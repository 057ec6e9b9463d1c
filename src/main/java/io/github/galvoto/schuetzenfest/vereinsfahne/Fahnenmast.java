package io.github.galvoto.schuetzenfest.vereinsfahne;

import io.github.galvoto.schuetzenfest.vogelschuss.ModBloecke;
import io.github.galvoto.schuetzenfest.vogelschuss.block.FahnenmastBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * Der Vereinsfahnenmast: ein gestapelter Span von {@link ModBloecke#FAHNENMAST}-Blöcken.
 *
 * <p>Die unteren Blöcke sind ungehisst; der oberste Block trägt die gehisste Fahne
 * ({@link FahnenmastBlock#gehisst}).</p>
 */
public final class Fahnenmast {

    /** Höhe des Mastes in Blöcken. */
    public static final int HOEHE = 6;

    private Fahnenmast() {
    }

    /**
     * Baut den Span von {@code fuss} nach oben auf; die Fahne an der Spitze
     * weht nach {@code wehtNach}.
     */
    public static void aufstellen(ServerLevel level, BlockPos fuss, int segmente,
                                  Direction wehtNach) {
        var mast = (FahnenmastBlock) ModBloecke.FAHNENMAST;
        // Zero or a negative segment count still builds one block, and that block carries the
        // hoisted flag.
        int n = Math.max(1, segmente);
        for (int i = 0; i < n; i++) {
            BlockPos p = fuss.above(i);
            // Flag 3 updates the neighbours and sends the change to clients. Only the top block, i
            // == n-1, is hoisted.
            level.setBlock(p, i == n - 1
                    ? mast.gehisst(wehtNach)
                    : mast.defaultBlockState(), 3);
        }
    }
}
