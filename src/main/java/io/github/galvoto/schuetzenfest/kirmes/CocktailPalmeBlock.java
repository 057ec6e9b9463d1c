/*
 * Declares a palm trunk block with six pieces, tracked by teil from 0 to 5 and defaulting to 0,
 * beside the properties the parent DekoBlock registers.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Der Palmenstamm der Cocktailbar; {@code teil} ist standardmäßig 0.
 */
public class CocktailPalmeBlock extends DekoBlock {

    /** Das Stück des Stamms, 0 bis 5. */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 5);

    public CocktailPalmeBlock(BlockBehaviour.Properties eigenschaften) {
        // The box spans 5 to 11 on both horizontal axes and the full height, a six-pixel-wide
        // trunk.
        super(eigenschaften, new double[][]{{5, 0, 5, 11, 16, 11}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Calling super first keeps the parent's properties, and TEIL must be added for
        // setValue(TEIL, 0) in the constructor to succeed.
        builder.add(TEIL);
    }
}
