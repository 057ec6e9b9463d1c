/*
 * A decorative block shaped as a flat plate 2 pixels deep, whose TEIL property (0 to 26) selects a
 * piece of the booth's sign. teil() sets that property and clamps out-of-range numbers, so 30
 * becomes 26 and -3 becomes 0. TEIL is added to the parent's properties in
 * createBlockStateDefinition, so the constructor can default it to 0.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Schild der Schiessbude; {@link #TEIL} wählt das Teilstück.
 */
public class SchiessbudenSchildBlock extends DekoBlock {

    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 26);

    public SchiessbudenSchildBlock(BlockBehaviour.Properties properties) {
        // Eine flache Platte, 2 Pixel tief.
        super(properties, new double[][] {{0, 0, 0, 16, 16, 2}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }

    public static BlockState teil(BlockState zustand, int teil) {
        return zustand.setValue(TEIL, Math.clamp(teil, 0, 26));
    }
}
