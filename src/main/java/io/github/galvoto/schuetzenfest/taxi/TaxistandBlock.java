package io.github.galvoto.schuetzenfest.taxi;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Der Taxistand: Deko-Block aus Sockel, Pfahl und Schild. Rechtsklick bestellt ein Taxi für
 * den Heimweg.
 */
public class TaxistandBlock extends DekoBlock {

    public TaxistandBlock(BlockBehaviour.Properties properties) {
        // Each box is six coordinates on the 0 to 16 grid of a single block.
        super(properties, new double[][]{
                {5, 0, 5, 11, 1, 11},   // Sockelplatte
                {7, 1, 7, 9, 6, 9},     // Pfahl
                {1, 6, 7.5, 15, 16, 8.5}  // Schild
        }, false);
    }

    /** Rechtsklick = Heimweg bestellen (siehe {@link Heimweg#bestellen}), sofern der Spieler
     *  nicht schon mitfährt. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Only server-side players who are not already riding can order a taxi. A click from a
        // rider still returns SUCCESS, so the interaction counts as handled.
        if (spieler instanceof ServerPlayer sp && !sp.isPassenger()) {
            // The stand's facing is handed on with the click position.
            Heimweg.bestellen(sp, pos, state.getValue(FACING));
        }
        return InteractionResult.SUCCESS;
    }
}
