/*
 * Wall block for one piece of a five-piece sign, where the TEIL state (0–4) picks which piece is
 * shown.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** Eines der fünf Teile des Entenangeln-Schilds. */
public class EntenangelnSchildBlock extends DekoBlock {
    /** Welcher Teil des Schilds, 0–4. */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 4);

    public EntenangelnSchildBlock(BlockBehaviour.Properties properties) {
        // One box spanning the full 16×16 face but only 3 pixels deep, so the sign sits as a thin
        // slab at the low-z edge.
        super(properties, new double[][] {{0, 0, 0, 16, 16, 3}}, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Calling super first keeps the parent's properties; TEIL must be registered here, or the
        // setValue in the constructor would fail.
        builder.add(new Property[] {TEIL});
    }
}
