package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.festplatz.FormBlock;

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
 * Die Schmuckkiste neben dem Vereinstisch ({@link Schmuecken}): wer sie öffnet, bekommt
 * den Schmuck, den der Trupp noch braucht.
 */
public class SchmuckkisteBlock extends FormBlock {

    public SchmuckkisteBlock(BlockBehaviour.Properties properties) {
        // Eine Kiste, etwas kleiner als ein Block.
        super(properties, new double[][]{{1, 0, 1, 15, 14, 15}}, false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client reports success; the chest hands out on the server.
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer spieler) {
            Schmuecken.kisteOeffnen(serverLevel, pos, spieler);
        }
        return InteractionResult.SUCCESS;
    }
}
