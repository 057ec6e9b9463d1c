/*
 * A decorative buffet table whose block state holds one of three motifs. Placement picks the motif
 * from the level's random source, and motiv() lets other code set one directly, clamping any
 * number outside the range.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Der Buffettisch; beim Setzen bekommt er eines von [`MOTIVE`] Motiven zufaellig. */
public class ThekenBuffettischBlock extends DekoBlock {
    public static final int MOTIVE = 3;
    /**
     * Runs from 0 to MOTIVE - 1, so changing MOTIVE also changes the allowed values.
     */
    public static final IntegerProperty MOTIV = IntegerProperty.create("motiv", 0, MOTIVE - 1);

    /** Tischplatte und Aufbau darauf. */
    public ThekenBuffettischBlock(final BlockBehaviour.Properties properties) {
        super(properties, new double[][] {
                {0, 0, 0.5, 16, 14, 15.5},
                {1.5, 14, 3, 14.5, 16, 13},
        }, false);
        registerDefaultState(defaultBlockState().setValue(MOTIV, 0));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(MOTIV);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockState s = super.getStateForPlacement(context);
        // Passes a null from the parent through unchanged; otherwise nextInt(3) yields 0, 1 or 2
        // with equal chance.
        return s == null ? null : s.setValue(MOTIV, context.getLevel().getRandom().nextInt(MOTIVE));
    }

    public static BlockState motiv(final BlockState zustand, final int motiv) {
        // Clamping keeps setValue from getting a value outside the property, for example 5 becomes
        // 2 and -1 becomes 0.
        return zustand.setValue(MOTIV, Math.clamp(motiv, 0, MOTIVE - 1));
    }
}
