/*
 * A chain-style decoration block with an extra VERLAUF state for its course. On placement
 * KettenVerlauf.beimSetzen takes the state from DekoBlock and picks the course from the
 * neighbours; the default is GERADE. The shape is derived on every query by KettenVerlauf.umriss
 * from the DekoBlock shape, the current course and the hoehe values given to the constructor.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Ein Kettenblock, dessen Verlauf sich beim Setzen nach den Nachbarn richtet. */
public class KettenBlock extends DekoBlock {

    /** Höhenangaben, mit denen der Umriss je nach Verlauf gebildet wird. */
    private final double[] hoehe;

    public KettenBlock(BlockBehaviour.Properties eigenschaften, double[][] kaesten, double[] hoehe) {
        super(eigenschaften, kaesten, true);
        // The array is kept by reference, so later changes to it by the caller change the shape.
        this.hoehe = hoehe;
        // GERADE can only be set because VERLAUF is added in createBlockStateDefinition.
        registerDefaultState(defaultBlockState().setValue(KettenVerlauf.VERLAUF, KettenVerlauf.GERADE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bauer) {
        super.createBlockStateDefinition(bauer);
        // VERLAUF is added after the DekoBlock properties so both sets exist on every state.
        bauer.add(KettenVerlauf.VERLAUF);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext kontext) {
        // The course is decided once, at placement.
        return KettenVerlauf.beimSetzen(super.getStateForPlacement(kontext), kontext);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext kontext) {
        // The outline depends on the stored course, and hoehe supplies the heights used to shape
        // it.
        return KettenVerlauf.umriss(state, super.getShape(state, level, pos, kontext), hoehe);
    }
}
