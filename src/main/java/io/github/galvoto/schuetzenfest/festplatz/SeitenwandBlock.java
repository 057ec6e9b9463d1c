package io.github.galvoto.schuetzenfest.festplatz;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Eine Seitenwand, die man per Klick auf- und zuklappt.
 *
 * <p>Offen ist sie nur ein schmales Brett oben unter der Kante und lässt alles durch;
 * zu ist sie eine dünne Wand über die ganze Höhe.</p>
 */
public class SeitenwandBlock extends HorizontalDirectionalBlock {

    /** Ob die Seitenwand hochgeklappt – also geöffnet – ist. */
    public static final BooleanProperty OFFEN = BlockStateProperties.OPEN;

    /** Breit von Ost nach West – steht also an einer Nord- oder Südseite. */
    private static final VoxelShape ZU_NS = Block.box(0, 0, 7, 16, 16, 9);

    /** Tief von Nord nach Süd – steht also an einer Ost- oder Westseite. */
    private static final VoxelShape ZU_OW = Block.box(7, 0, 0, 9, 16, 16);

    /** Das hochgeklappte Brett oben; darunter bleibt alles frei. */
    private static final VoxelShape OFFEN_NS = Block.box(0, 13, 6, 16, 16, 10);

    /**
     * These boards are 4 px thick and take up only the top 3 px of the block.
     */
    private static final VoxelShape OFFEN_OW = Block.box(6, 13, 0, 10, 16, 16);

    public static final MapCodec<SeitenwandBlock> CODEC = simpleCodec(SeitenwandBlock::new);

    public SeitenwandBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placed without context, the wall faces north and is closed.
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(OFFEN, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OFFEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Sie zeigt zum Spieler, der sie setzt.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING along the Z axis means north or south, so the wall runs east to west across the
        // full width.
        boolean quer = state.getValue(FACING).getAxis() == Direction.Axis.Z;
        if (state.getValue(OFFEN)) {
            return quer ? OFFEN_NS : OFFEN_OW;
        }
        return quer ? ZU_NS : ZU_OW;
    }

    /**
     * When open, the outline keeps the board clickable, but nothing collides with it.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Offen lässt sie alles durch.
        return state.getValue(OFFEN) ? Shapes.empty() : getShape(state, level, pos, context);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Players who are not allowed to build, such as in adventure mode, cannot toggle the wall;
        // the click passes through.
        if (!spieler.getAbilities().mayBuild) {
            return InteractionResult.PASS;
        }
        // cycle flips OFFEN. setBlockAndUpdate notifies neighbours and clients.
        level.setBlockAndUpdate(pos, state.cycle(OFFEN));
        // The clicking player is excluded on the server; that player hears the sound from their
        // own client.
        level.playSound(spieler, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0F, 1.2F);
        return InteractionResult.SUCCESS;
    }
}
