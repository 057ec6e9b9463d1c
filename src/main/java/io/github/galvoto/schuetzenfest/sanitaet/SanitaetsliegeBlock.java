/*
 * A flat cot block whose shape comes from the DekoBlock box it passes up; using it with an empty
 * hand only shows a hint. The medical service finds cots of this block and places collapsed
 * players on top of them.
 */
package io.github.galvoto.schuetzenfest.sanitaet;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Sanitaetsliege. Ein Rechtsklick zeigt nur einen Hinweis an.
 */
public class SanitaetsliegeBlock extends DekoBlock {

    /**
     * The box spans 2 to 14 pixels across and the full depth. Sanitaetsdienst teleports players to
     * 0.6 above the base, just over this top.
     */
    public SanitaetsliegeBlock(BlockBehaviour.Properties properties) {
        // Flache Liege, schmaler als ein Block und 9 Pixel hoch.
        super(properties, new double[][]{{2, 0, 0, 14, 9, 16}}, false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // The hint is sent only on the server side, where the player is a ServerPlayer.
        if (spieler instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable(SanitaetTexte.LIEGE_FREI));
        }
        // SUCCESS is returned on both sides, so the click counts as handled there too.
        return InteractionResult.SUCCESS;
    }
}
