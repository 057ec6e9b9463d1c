/*
 * Declares a neon sign block in three parts, tracked by teil from 0 to 2 and defaulting to 0, next
 * to the parent DekoBlock's own properties.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Das Neonschild der Cocktailbar aus drei Teilen; {@code teil} ist standardmäßig 0.
 */
public class CocktailNeonBlock extends DekoBlock {

    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 2);

    public CocktailNeonBlock(BlockBehaviour.Properties eigenschaften) {
        // The box spans the full width, 1 to 15 in height and only the last three pixels, 13 to
        // 16, in depth.
        super(eigenschaften, new double[][]{{0, 1, 13, 16, 15, 16}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Adding TEIL here lets the constructor's setValue(TEIL, 0) succeed.
        builder.add(TEIL);
    }
}
