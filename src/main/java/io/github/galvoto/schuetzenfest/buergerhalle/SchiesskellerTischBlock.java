/*
 * A full-cube lane block whose block state holds a number from 0 to 6, starting at 1 on new
 * blocks.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Ein nummerierter Tisch im Schiesskeller; die Nummer laeuft von 0 bis 6. */
public class SchiesskellerTischBlock extends SchiesskellerBahnBlock {
    /**
     * Values outside 0 to 6 cannot be set, so the default of 1 must stay inside this range.
     */
    public static final IntegerProperty NUMMER = IntegerProperty.create("nummer", 0, 6);

    /** Ein voller Block; neue Tische tragen die Nummer 1. */
    public SchiesskellerTischBlock(final BlockBehaviour.Properties properties) {
        // One box covering the whole block, in pixels at 16 per block.
        super(properties, new double[][] {{0, 0, 0, 16, 16, 16}});
        registerDefaultState(defaultBlockState().setValue(NUMMER, 1));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties come first; NUMMER must be added here before the constructor can
        // give it a default.
        builder.add(NUMMER);
    }
}
