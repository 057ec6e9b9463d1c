/*
 * Decorative sign block whose state property picks which of five parts, 0 to 4, it shows, starting
 * at part 0.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Das Schild des Greifarms, aus fünf Teilen zusammengesetzt. */
public class GreifarmSchildBlock extends DekoBlock {

    /** Welches der Teile 0…4 dieser Block zeigt. */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, 4);

    public GreifarmSchildBlock(BlockBehaviour.Properties properties) {
        super(properties, new double[][]{{0, 0, 0, 16, 16, 3}}, false);
        // TEIL is already in the state definition here, because the block constructor calls
        // createBlockStateDefinition, so setting it to 0 does not fail.
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling the parent first keeps any properties DekoBlock adds alongside TEIL.
        super.createBlockStateDefinition(builder);
        builder.add(TEIL);
    }
}
