/*
 * A wall picture that cycles through three motifs on right-click. The current motif is stored in
 * the block-state property MOTIV, and the DekoBlock base supplies the fixed shape and the
 * non-passable flag.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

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
 * Wandbild mit blätterbaren Motiven: Rechtsklick zeigt das nächste Bild
 * (Zustand "motiv" = 0..2).
 */
public class EinrichtungWandbildBlock extends DekoBlock {
    public static final int MOTIVE = 3;
    /**
     * The range runs from 0 to MOTIVE - 1, so from 0 to 2, and changing MOTIVE resizes it.
     */
    public static final IntegerProperty MOTIV = IntegerProperty.create("motiv", 0, MOTIVE - 1);

    public EinrichtungWandbildBlock(BlockBehaviour.Properties properties) {
        super(properties, new double[][]{{0.5, 2.5, 14.5, 15.5, 13.5, 16.0}}, false);
        // Builds on the state left by the base constructor, so the base class's own property
        // defaults stay as they are and only MOTIV is set to 0.
        registerDefaultState(defaultBlockState().setValue(MOTIV, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the base class's properties in the definition; without them
        // its state lookups would fail.
        super.createBlockStateDefinition(builder);
        builder.add(MOTIV);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Only the server changes the state; flag 3 notifies neighbours and sends the change to
        // clients.
        if (!level.isClientSide()) {
            // Wraps around with modulo: motif 2 gives (2 + 1) % 3 = 0, so the cycle is 0, 1, 2, 0.
            level.setBlock(pos, state.setValue(MOTIV, (state.getValue(MOTIV) + 1) % MOTIVE), 3);
        }
        // Returned on both sides, so the client also counts the click as handled.
        return InteractionResult.SUCCESS;
    }
}
