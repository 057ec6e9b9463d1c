package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Ein Teil des Schilds über dem Likörstand.
 *
 * <p>Jeder Block weiß, welches der 21 Teile er ist.
 */
public class LikoerSchildBlock extends DekoBlock {

    /** Welches Teil des Schilds (Spalte + 7 × Reihe). */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 20);

    public LikoerSchildBlock(BlockBehaviour.Properties eigenschaften) {
        // Eine zwei Pixel dünne Platte.
        super(eigenschaften, new double[][] {{0, 0, 0, 16, 16, 2}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }

    /** Setzt das Teil, auf den gültigen Bereich begrenzt. */
    public BlockState teil(BlockState zustand, int teil) {
        // Numbers out of range become 0 or 20 instead of making setValue fail.
        return zustand.setValue(TEIL, Math.clamp(teil, 0, 20));
    }
}
