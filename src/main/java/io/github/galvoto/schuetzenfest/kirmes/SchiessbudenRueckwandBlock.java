/*
 * A full-cube decorative block whose TEIL property (0 to 20) selects a piece of the booth's back
 * wall. teil() sets that property and clamps out-of-range numbers, so 25 becomes 20 and -1 becomes
 * 0. createBlockStateDefinition adds TEIL to the parent's properties. Only then can the
 * constructor's registerDefaultState give it the value 0.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Rückwand der Schiessbude; {@link #TEIL} wählt das Teilstück.
 */
public class SchiessbudenRueckwandBlock extends DekoBlock {

    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 20);

    public SchiessbudenRueckwandBlock(BlockBehaviour.Properties properties) {
        // Ein voller Quader.
        super(properties, new double[][] {{0, 0, 0, 16, 16, 16}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }

    public static BlockState teil(BlockState zustand, int teil) {
        return zustand.setValue(TEIL, Math.clamp(teil, 0, 20));
    }
}
