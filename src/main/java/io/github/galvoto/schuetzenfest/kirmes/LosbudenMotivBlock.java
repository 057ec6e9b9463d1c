/*
 * Adds one integer block-state property to the shared decoration block, so a single block type can
 * show one of four motifs. The constructor passes the shape boxes and the walkable flag on to
 * DekoBlock and sets the starting motif.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Ein Dekoblock der Losbude ({@link DekoBlock}), der eines von mehreren
 * Motiven trägt.
 */
public class LosbudenMotivBlock extends DekoBlock {

    /** Anzahl der Motive. */
    public static final int MOTIVE = 4;

    /**
     * Valid values are 0 to 3. A placed value outside this range is rejected by the state.
     */
    public static final IntegerProperty MOTIV = IntegerProperty.create("motiv", 0, MOTIVE - 1);

    public LosbudenMotivBlock(BlockBehaviour.Properties properties, double[][] kaesten,
                              boolean begehbar, int standardMotiv) {
        super(properties, kaesten, begehbar);
        // standardMotiv must lie between 0 and 3, otherwise setValue throws.
        registerDefaultState(defaultBlockState().setValue(MOTIV, standardMotiv));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // This must be registered here so that MOTIV exists on the default state before the
        // constructor sets it.
        builder.add(MOTIV);
    }
}
