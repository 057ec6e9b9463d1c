/*
 * A wall-mounted menu block; when a player clicks it on the server, the menu is shown to that
 * player through Imbisswirt.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Speisekarte – wer sie anklickt, bekommt die Speisekarte des Imbisswirts gezeigt.
 */
public class SpeisekarteBlock extends DekoBlock {

    /**
     * Two boxes in pixel units: the body from z 2 to 16, and a panel inset by one pixel on each
     * edge that fills z 0 to 2 in front of it.
     */
    public SpeisekarteBlock(BlockBehaviour.Properties properties) {
        // Korpus und die vorgesetzte Tafel.
        super(properties, new double[][]{
            {0, 0, 2, 16, 16, 16},
            {1, 1, 0, 15, 15, 2},
        }, false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Only a server-side player gets the menu; on the client the call goes straight to
        // SUCCESS.
        if (spieler instanceof ServerPlayer sp) {
            Imbisswirt.speisekarteZeigen(sp);
        }
        return InteractionResult.SUCCESS;
    }
}
