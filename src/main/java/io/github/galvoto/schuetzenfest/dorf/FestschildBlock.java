/*
 * Clicking the sign looks up, on the server, the village whose area contains the block and sends
 * that village's info lines to the player as chat messages, or a gray overlay hint when no village
 * surrounds it. The shape is two pixel boxes handed to DekoBlock.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Das Festschild, eine Tafel auf einem Pfosten, etwa am Tor der Festwiese. Wer es
 * anklickt, liest Namen und Festtermin des Vereins, in dessen Dorf es steht.
 */
public class FestschildBlock extends DekoBlock {

    public FestschildBlock(BlockBehaviour.Properties properties) {
        // Each box is min x, y, z then max x, y, z in pixels: a 2-pixel post up to height 9, and
        // the board from 1 to 15 across and 9 to 16 high.
        super(properties, new double[][]{
                {7, 0, 7, 9, 9, 9},    // Pfosten
                {1, 9, 7, 15, 16, 9}   // Tafel
        }, false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client side only reports success; the lookup needs the server's village data and a
        // ServerPlayer to send messages to.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer spieler)) {
            return InteractionResult.SUCCESS;
        }
        // dorfUm(pos) searches by the sign's own position, so a sign outside every village gets
        // the hint below.
        Optional<Dorf> dorf = Schuetzendorf.lesen(serverLevel.getServer()).dorfUm(pos);
        if (dorf.isEmpty()) {
            spieler.sendOverlayMessage(Component.translatable(DorfTexte.KEIN_DORF).withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS;
        }
        // One system message per line from DorfTexte.info, in the order that list gives.
        for (Component zeile : DorfTexte.info(serverLevel.getServer(), dorf.get())) {
            spieler.sendSystemMessage(zeile);
        }
        return InteractionResult.SUCCESS;
    }
}
