/*
 * A single block type for the eight-part club banner: the part index is the state property TEIL,
 * and every part shares one walk-through box.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Vereinsband: acht Teile (Zustand "teil" = 0..7), begehbar.
 */
public class SchiesskellerBandBlock extends DekoBlock {
    public static final int TEILE = 8;
    /**
     * The range runs from 0 to TEILE - 1, so from 0 to 7.
     */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, TEILE - 1);

    public SchiesskellerBandBlock(BlockBehaviour.Properties properties) {
        // The last argument makes the banner walk-through.
        super(properties, new double[][]{{0.0, 0.0, 14.0, 16.0, 16.0, 16.0}}, true);
        // New blocks start as part 0.
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the base class's properties, such as FACING, in the
        // definition.
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }
}
