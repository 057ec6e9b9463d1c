/*
 * A decorative block with caller-supplied collision boxes, whose STUECK property picks one of
 * three pieces, 0 to 2. stueck() sets the property and clamps out-of-range numbers, so 5 becomes
 * 2. The constructor's standard value is not clamped, so it must already lie in 0 to 2, or setting
 * the default state fails.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Ein Bauteil der Schiessbude; {@link #STUECK} wählt eines von drei Stücken.
 */
public class SchiessbudenStueckBlock extends DekoBlock {

    public static final IntegerProperty STUECK = IntegerProperty.create("stueck", 0, 2);

    public SchiessbudenStueckBlock(BlockBehaviour.Properties properties, double[][] kaesten, int standard) {
        super(properties, kaesten, false);
        registerDefaultState(defaultBlockState().setValue(STUECK, standard));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(STUECK);
    }

    public static BlockState stueck(BlockState zustand, int stueck) {
        return zustand.setValue(STUECK, Math.clamp(stueck, 0, 2));
    }
}
