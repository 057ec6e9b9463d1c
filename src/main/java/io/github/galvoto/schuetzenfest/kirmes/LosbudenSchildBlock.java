package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Ein Teil des Schilds über der Losbude; das Schild besteht aus
 * {@link LosbudePlan#SCHILD_TEILE} Teilen.
 */
public class LosbudenSchildBlock extends DekoBlock {

    /** {@code reihe * LosbudePlan.BREITE + x}, Reihen von unten gezählt. */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil",
            0, LosbudePlan.SCHILD_TEILE - 1);

    public LosbudenSchildBlock(BlockBehaviour.Properties properties) {
        // Flache Kontur an der Vorderseite des Blocks.
        super(properties, new double[][]{{0, 0, 0, 16, 16, 2}}, false);
        // Part 0 is the bottom-left piece. LosbudePlan writes parts up to 26 (x + BREITE * reihe),
        // which is the top of this range.
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }
}
