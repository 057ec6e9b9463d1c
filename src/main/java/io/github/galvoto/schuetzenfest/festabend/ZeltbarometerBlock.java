/*
 * A decorative block shaped by the single box in FORM, with an added STUFE state from 0 to 4 that
 * starts at 0. Using it with an empty hand on the server sends that player an overlay message,
 * which Feiern.barometerText builds from the level and the block's position.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
 * Das Zeltbarometer: zeigt beim Benutzen an, wie die Stimmung der Feier gerade ist.
 */
public class ZeltbarometerBlock extends DekoBlock {

    /** Die angezeigte Stufe, 0 bis 4. */
    public static final IntegerProperty STUFE = IntegerProperty.create("stufe", 0, 4);

    /** Die Form des Barometers. */
    private static final double[][] FORM = {
        {5, 0, 5.5, 11, 16, 9}
    };

    public ZeltbarometerBlock(BlockBehaviour.Properties properties) {
        super(properties, FORM, false);
        // Setting STUFE here only works because createBlockStateDefinition has already added it to
        // this block's states.
        this.registerDefaultState(this.defaultBlockState().setValue(STUFE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps any properties DekoBlock defines, so STUFE is added alongside
        // them.
        super.createBlockStateDefinition(builder);
        builder.add(STUFE);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
        // On the client both pattern checks fail, so only the server sends the overlay message.
        if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer serverSpieler) {
            serverSpieler.sendOverlayMessage(Feiern.barometerText(serverLevel, pos));
        }
        // SUCCESS is returned on both sides, so the use counts as handled even where no message
        // was sent.
        return InteractionResult.SUCCESS;
    }
}
