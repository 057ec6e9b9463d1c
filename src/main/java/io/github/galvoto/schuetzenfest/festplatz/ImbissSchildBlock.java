/*
 * A single piece of the snack-wagon sign: a flat decoration block whose integer state TEIL selects
 * which cell of the sign grid it shows. The range 0 to SCHILD_TEILE - 1 gives 27 values (9 columns
 * times 3 rows), matching the numbers ImbissPlan assigns as spalte + 9 * reihe.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Ein Stück des Imbiss-Schilds. */
public class ImbissSchildBlock extends DekoBlock {

    /** Welches Stück des Schild-Rasters dieser Block zeigt. */
    public static final IntegerProperty TEIL = IntegerProperty.create("teil", 0, ImbissPlan.SCHILD_TEILE - 1);

    /**
     * The only box spans the full width and height but only z 14 to 16, a two-pixel slab.
     */
    public ImbissSchildBlock(BlockBehaviour.Properties eigenschaften) {
        // Flache Platte an der Rückseite des Blocks.
        super(eigenschaften, new double[][] {{0, 0, 14, 16, 16, 16}}, false);
        // Default TEIL 0 is column 0 of the bottom row; setValue here only works because TEIL is
        // added below.
        registerDefaultState(defaultBlockState().setValue(TEIL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bauer) {
        super.createBlockStateDefinition(bauer);
        // TEIL must be registered after the DekoBlock properties, or setting it in the constructor
        // would throw.
        bauer.add(TEIL);
    }
}
