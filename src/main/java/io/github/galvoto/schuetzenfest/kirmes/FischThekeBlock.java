/*
 * Shows the fish seller's price list when a player right-clicks the counter without an item, and
 * plays a page-turn sound; the block itself is a 14-pixel-high counter slab.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Theke der Fischbude. Ein Rechtsklick zeigt die Preisliste des Fischverkäufers.
 */
public class FischThekeBlock extends DekoBlock {

    public FischThekeBlock(BlockBehaviour.Properties properties) {
        // The shape fills the whole block footprint but ends two pixels below the top (14 of 16).
        super(properties, new double[][] {{0, 0, 0, 16, 14, 16}}, false);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
        // Only the server side sends the list and the sound; the client just reports success.
        if (spieler instanceof ServerPlayer serverSpieler) {
            Fischverkaeufer.preislisteZeigen(serverSpieler);
            // A null player makes the sound audible to every nearby player, the clicker included.
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 1.3f);
        }
        return InteractionResult.SUCCESS;
    }
}
