/*
 * Keeps a picture index from 0 to 2 in the block state and advances it by one on each empty-hand
 * click, wrapping from 2 back to 0. The shape comes from DekoBlock, with one array whose values
 * span 0 to 16.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Eine vollflächige Imbiss-Bildtafel: jeder Klick schaltet sie zum nächsten ihrer drei Motive.
 */
public class ImbissBildtafelBlock extends DekoBlock {

    public static final IntegerProperty MOTIV = IntegerProperty.create("motiv", 0, 2);

    public ImbissBildtafelBlock(BlockBehaviour.Properties properties) {
        super(properties, new double[][]{
                {0, 0, 0, 16, 16, 16}
        }, false);
        // Starts from the parent's default state, so any values it sets are kept and only MOTIV is
        // added.
        registerDefaultState(defaultBlockState().setValue(MOTIV, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are added first, so MOTIV extends the definition instead of
        // replacing it.
        super.createBlockStateDefinition(builder);
        builder.add(MOTIV);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player spieler,
                                               BlockHitResult treffer) {
        if (!level.isClientSide()) {
            // The modulo wraps the index: 0 goes to 1, 1 to 2, and 2 back to 0. It changes only on
            // the server, which sends the new state out to clients.
            level.setBlock(pos, state.setValue(MOTIV, (state.getValue(MOTIV) + 1) % 3), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
