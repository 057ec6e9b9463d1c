/*
 * Decorative block shaped as a single 16 × 16 × 2 box in pixel units, a thin plate at the low-z
 * side, whose TEIL state property (0 to 26) selects one piece of the wagon attachment. The
 * constructor hands the shape to DekoBlock and sets TEIL to 0 in the default state;
 * createBlockStateDefinition adds TEIL after DekoBlock's own properties.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Ein flaches Teil des Bierwagen-Aufsatzes; welches Teil es ist, hält die Eigenschaft
 * {@link #TEIL}.
 */
public class BierwagenAufsatzBlock extends DekoBlock {

    /** Nummer des Teils im Aufsatz. */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 26);

    public BierwagenAufsatzBlock(BlockBehaviour.Properties properties) {
        super(properties, new double[][] {{0, 0, 0, 16, 16, 2}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call keeps DekoBlock's state properties; dropping it would remove them from
        // this block.
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }
}
