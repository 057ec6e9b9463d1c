/*
 * Declares a narrow decorative post block whose states carry one boolean flag, oben, which is
 * false by default and sits beside whatever properties the parent DekoBlock registers.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Die Fackel der Cocktailbar, ein schmaler Pfosten; {@code oben} ist standardmäßig {@code false}.
 */
public class CocktailFackelBlock extends DekoBlock {

    public static final BooleanProperty OBEN = BooleanProperty.create("oben");

    public CocktailFackelBlock(BlockBehaviour.Properties eigenschaften) {
        // In block pixels the one box spans 6 to 10 on both horizontal axes and 0 to 16 in height,
        // a four-pixel column the full height of the block.
        super(eigenschaften, new double[][]{{6, 0, 6, 10, 16, 10}}, false);
        registerDefaultState(defaultBlockState().setValue(OBEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Block builds the state definition before the constructor body runs, so setValue(OBEN,
        // false) above works only because OBEN is added here.
        builder.add(OBEN);
    }
}
