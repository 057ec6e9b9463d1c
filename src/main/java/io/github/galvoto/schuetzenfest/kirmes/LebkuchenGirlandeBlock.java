/*
 * A decoration block whose boolean state WECHSEL alternates in a checkerboard over x and z.
 * Neighbouring placements therefore show the two patterns in turn. The property is added to the
 * state definition and set from the clicked position at placement.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** Eine Lebkuchen-Girlande: Dekoblock, der je nach Position abwechselnd eines von zwei Mustern zeigt. */
public class LebkuchenGirlandeBlock extends DekoBlock {

    /** Welches der zwei Muster die Girlande zeigt — abwechselnd gereiht. */
    public static final BooleanProperty WECHSEL = BooleanProperty.create("wechsel");

    public LebkuchenGirlandeBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften, new double[][] {{0, 6, 0, 16, 16, 2}}, true);
        // Default is false. States not produced by placement show the first pattern.
        registerDefaultState(defaultBlockState().setValue(WECHSEL, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> baukasten) {
        super.createBlockStateDefinition(baukasten);
        // Added after the parent's properties so that setValue(WECHSEL, …) works; setting a
        // property that is not registered throws.
        baukasten.add(WECHSEL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext zusammenhang) {
        BlockPos pos = zusammenhang.getClickedPos();
        // Parity of x+z decides the pattern. floorMod keeps negatives correct: at x=-3, z=0,
        // floorMod(-3,2) is 1, so the result is true. With % the value would be -1, giving false,
        // and the alternation would break on negative coordinates.
        return super.getStateForPlacement(zusammenhang)
                .setValue(WECHSEL, Math.floorMod(pos.getX() + pos.getZ(), 2) == 1);
    }
}
