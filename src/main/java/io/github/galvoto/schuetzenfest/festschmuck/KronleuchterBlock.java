/*
 * Builds a chandelier light on the LichtBlock base from two pixel boxes, a body from height 0 to 9
 * and a thin hanger from 9 to 16, so it hangs from the block above. The default state and the
 * placement state both start switched on with the warm scene.
 */
package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.festabend.LichtBlock;
import io.github.galvoto.schuetzenfest.festabend.Lichtart;
import io.github.galvoto.schuetzenfest.festabend.Lichtszene;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Kronleuchter: ein hängendes Licht, beim Setzen eingeschaltet und mit warmer Lichtszene.
 */
public class KronleuchterBlock extends LichtBlock {
    /**
     * Leuchterkörper unten und Aufhängung darüber, in Pixeln.
     */
    static final double[][] FORM = {
            // Leuchterkörper
            {2, 0, 2, 14, 9, 14},
            // Aufhängung
            {7, 9, 7, 9, 16, 9},
    };

    public KronleuchterBlock(BlockBehaviour.Properties properties) {
        super(properties, FORM, true, Lichtart.KRONLEUCHTER);
        registerDefaultState(defaultBlockState()
                .setValue(AN, true)
                .setValue(SZENE, Lichtszene.WARM));
    }

    /** Lichtstärke: aus 0, sonst nach Lichtszene. */
    public static int helligkeit(BlockState state) {
        // A switched-off chandelier gives 0 whatever its scene; otherwise the level comes from
        // Zeltlicht for the stored scene.
        return state.getValue(AN) ? Zeltlicht.helligkeit(state.getValue(SZENE)) : 0;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Overrides the base placement state so each placed chandelier starts on and warm,
        // matching the default state.
        return super.getStateForPlacement(context)
                .setValue(AN, true)
                .setValue(SZENE, Lichtszene.WARM);
    }

}
