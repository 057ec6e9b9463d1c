package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Der Schanktresen des Bierwagens: Tresen und Fass in einem. Er füllt und zeigt sich wie ein
 * {@link GetraenkefassBlock}, die Schanksäule darauf zapft aus ihm; dazu hat er eine
 * Blickrichtung zur Kundschaft.
 */
public class BierthekeBlock extends GetraenkefassBlock {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public BierthekeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // super adds SORTE and PORTIONEN, which BausatzItem sets on this block too.
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Die Front zeigt zu dem, der den Tresen setzt.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
