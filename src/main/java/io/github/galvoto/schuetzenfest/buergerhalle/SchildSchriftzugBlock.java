package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Der Hallenschriftzug: eine Zeile aus [`TEILE`] Bloecken, jeder zeigt ein Teil des Schriftzugs.
 *
 *  Ein neu gesetzter Block setzt das Teil seines gleich ausgerichteten Nachbarn fort. Rechtsklick
 *  schaltet auf das naechste Teil, nach dem letzten geht es wieder mit dem ersten los. */
public class SchildSchriftzugBlock extends DekoBlock {
    /** Anzahl der Teile des Schriftzugs. */
    public static final int TEILE = 11;

    /**
     * Parts 0 to TEILE - 1, i.e. 0 to 10. Changing TEILE changes the valid state values.
     */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, TEILE - 1);

    public SchildSchriftzugBlock(final BlockBehaviour.Properties properties) {
        // A plate 2 pixels thick in the middle of the block.
        super(properties, new double[][]{{0, 0, 7, 16, 16, 9}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        final Direction vorn = state.getValue(FACING);
        // Der Nachbar, an dessen Teil angesetzt wird.
        final BlockState links = context.getLevel().getBlockState(context.getClickedPos()
                .relative(vorn.getClockWise()));
        // Continue only from a block of the same kind and facing that is not yet on the last part.
        // After part 10, or without a fitting neighbour, the part from the parent class's
        // placement state is kept.
        if (links.is(this) && links.getValue(FACING) == vorn && links.getValue(TEIL) < TEILE - 1) {
            state = state.setValue(TEIL, links.getValue(TEIL) + 1);
        }
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level,
                                               final BlockPos pos, final Player spieler, final BlockHitResult treffer) {
        // Only the server changes the part, and the update reaches clients through UPDATE_ALL.
        if (!level.isClientSide()) {
            // The part wraps around: 10 becomes 0.
            level.setBlock(pos, state.setValue(TEIL, (state.getValue(TEIL) + 1) % TEILE), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
