/*
 * A drum kit decoration block whose right click without an item goes to Liveband on the server.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Das Schlagzeug. Ein Rechtsklick ({@link #useWithoutItem}) wird an die Liveband weitergegeben.
 *
 * @see Liveband
 */
public class SchlagzeugBlock extends DekoBlock {
    /**
     * There is one box, inset by one unit on each side and ending at height 13, below the 16 that
     * MovingHeadBlock uses for its top edge.
     */
    private static final double[][] FORM = {{1, 0, 1, 15, 13, 15}};

    public SchlagzeugBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften, FORM, false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState zustand, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
        // Only a server level with a server player reaches Liveband, so the client side never
        // calls it.
        if (level instanceof ServerLevel sl && spieler instanceof ServerPlayer sp) {
            Liveband.schlagzeugGeklickt(sl, pos, sp);
        }
        // SUCCESS is returned on both sides, so the click counts as handled even when the client
        // skips the Liveband call.
        return InteractionResult.SUCCESS;
    }
}
