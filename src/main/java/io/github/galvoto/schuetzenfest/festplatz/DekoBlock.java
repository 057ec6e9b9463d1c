package io.github.galvoto.schuetzenfest.festplatz;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Deko-Block mit eigener Form statt eines vollen Blocks. Die Form liegt passend
 * zur Blickrichtung; begehbare Blöcke haben keine Kollision.
 * <p>
 * Die Form steht als Liste von Kästen in Pixeln und wird für jede der vier
 * Richtungen gedreht vorberechnet.
 */
public class DekoBlock extends HorizontalDirectionalBlock {

    /**
     * There is one shape per horizontal facing. All are built in the constructor, so getShape only
     * looks one up.
     */
    private final Map<Direction, VoxelShape> formen;
    private final boolean begehbar;

    /**
     * Each box is {x1, y1, z1, x2, y2, z2} in pixels from 0 to 16. An empty array gives an empty
     * shape.
     */
    public DekoBlock(BlockBehaviour.Properties properties, double[][] kaesten, boolean begehbar) {
        super(properties);
        this.begehbar = begehbar;

        formen = new EnumMap<>(Direction.class);
        for (Direction richtung : Direction.Plane.HORIZONTAL) {
            VoxelShape form = Shapes.empty();
            for (double[] k : kaesten) {
                // Das Modell steht mit dem Blick nach Norden, also nach −z.
                double[] d = drehen(k, richtung);
                // The boxes are joined into one shape, so they may overlap.
                form = Shapes.or(form, Block.box(d[0], d[1], d[2], d[3], d[4], d[5]));
            }
            formen.put(richtung, form);
        }

        // NORTH is the model's own orientation, so the default state needs no rotation.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** Dreht einen Kasten vom in den Pixeln gedachten Modell (Blick nach −z) in die Richtung. */
    public static double[] drehen(double[] k, Direction richtung) {
        // Worked example: the shelf box {0,0,4,16,16,16} becomes {0,0,0,12,16,16} for EAST,
        // {0,0,0,16,16,12} for SOUTH and {4,0,0,16,16,16} for WEST. Heights never change. The
        // default branch returns any other direction unchanged.
        double x1 = k[0], y1 = k[1], z1 = k[2], x2 = k[3], y2 = k[4], z2 = k[5];
        return switch (richtung) {
            case EAST -> new double[]{16 - z2, y1, x1, 16 - z1, y2, x2};
            case SOUTH -> new double[]{16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1};
            case WEST -> new double[]{z1, y1, 16 - x2, z2, y2, 16 - x1};
            default -> new double[]{x1, y1, z1, x2, y2, z2};
        };
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The shapes are given to the constructor and can't be read from data, so the codec hands back this block.
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block turns back toward the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This is never null: every horizontal facing has a shape, and FACING only takes those
        // values.
        return formen.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Walkable blocks keep their outline shape, but their collision is empty.
        return begehbar ? Shapes.empty() : formen.get(state.getValue(FACING));
    }
}
