/*
 * Extends DekoBlock with a boolean block-state property, oben, which a right-click with an empty
 * hand flips on the server. The shape boxes and walkability passed to the constructor go unchanged
 * to DekoBlock.
 */
package io.github.galvoto.schuetzenfest.kirche;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Wie {@link DekoBlock}, aber mit der Eigenschaft {@code oben}, die ein
 * Rechtsklick umschaltet.
 */
public class ZweiteiligBlock extends DekoBlock {

    public static final BooleanProperty OBEN = BooleanProperty.create("oben");

    public ZweiteiligBlock(BlockBehaviour.Properties eigenschaften, double[][] kaesten, boolean begehbar) {
        super(eigenschaften, kaesten, begehbar);
        // OBEN can only be set on the default state because createBlockStateDefinition has added
        // it to the state definition; every placed block starts with false.
        registerDefaultState(defaultBlockState().setValue(OBEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> definition) {
        // Calling super first keeps any properties DekoBlock declares, so OBEN is added alongside
        // them rather than in their place.
        super.createBlockStateDefinition(definition);
        definition.add(OBEN);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState zustand, Level level, BlockPos lage,
            Player spieler, BlockHitResult treffer) {
        if (!level.isClientSide()) {
            // Only the server writes the new state, and cycle turns false to true and back.
            // UPDATE_ALL passes the change on to neighbours and clients.
            level.setBlock(lage, zustand.cycle(OBEN), Block.UPDATE_ALL);
        }
        // SUCCESS is returned on both sides, so the client also treats the click as handled even
        // though it changes nothing.
        return InteractionResult.SUCCESS;
    }
}
