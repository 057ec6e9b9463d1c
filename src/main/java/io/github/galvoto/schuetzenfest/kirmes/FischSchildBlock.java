package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Ein Teil des Schildes über der Fischbude: eine flache Platte an der Vorderseite des Blocks.
 */
public class FischSchildBlock extends DekoBlock {

    /** Welches Teil des Schildes der Block zeigt. */
    public static final IntegerProperty TEIL =
            IntegerProperty.create("teil", 0, FischPlan.SCHILD_TEILE - 1);

    public FischSchildBlock(BlockBehaviour.Properties properties) {
        // The shape is a full 16 × 16 face only 2 pixels deep, from z 0 to 2.
        super(properties, new double[][] {{0, 0, 0, 16, 16, 2}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // super runs first so DekoBlock's own properties stay in the state definition.
        builder.add(TEIL);
    }

    /** Der Zustand mit dem gegebenen Teil, auf den gültigen Bereich begrenzt. */
    public BlockState teil(BlockState zustand, int teil) {
        // Out-of-range values are clamped rather than rejected. For example, 25 becomes 20 and −1
        // becomes 0.
        return zustand.setValue(TEIL, Math.clamp(teil, 0, FischPlan.SCHILD_TEILE - 1));
    }
}
