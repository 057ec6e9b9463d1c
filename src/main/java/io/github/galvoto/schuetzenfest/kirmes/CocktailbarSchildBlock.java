package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Ein Teil des Cocktailbar-Schilds, eine flache Platte an der Front.
 * Teil {@code t} von 22 liegt in Spalte {@code t % 11} und Reihe {@code t / 11}.
 */
public class CocktailbarSchildBlock extends DekoBlock {

    /**
     * 22 parts, matching CocktailbarPlan.SCHILD_TEILE.
     */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 21);

    public CocktailbarSchildBlock(BlockBehaviour.Properties properties) {
        // Full face, 2 pixels deep.
        super(properties, new double[][]{{0, 0, 0, 16, 16, 2}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }

    public BlockState teil(BlockState zustand, int teil) {
        // Out-of-range numbers are clamped rather than rejected. For example, 25 becomes 21.
        return zustand.setValue(TEIL, Math.clamp(teil, 0, 21));
    }
}
