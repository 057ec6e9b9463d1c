/*
 * A pillar block with an X, Y or Z axis and a FUSS flag. mitFuss derives the flag from the block
 * below, both at placement and whenever updateShape reports a change from below; getShape then
 * picks the footed post or the plain bar. Only an upright post gets a foot, and only when the
 * block below is not another upright StrebeBlock. Stacking two posts on the ground gives a foot on
 * the lower one only. Breaking the lower post makes the upper one recompute and gain a foot.
 */
package io.github.galvoto.schuetzenfest.festschmuck;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Dachstrebe: ein Kantholz längs seiner Achse. Ein stehender Pfosten, der nicht auf einem
 * weiteren Pfosten steht, bekommt einen {@link #FUSS}, etwa auf dem Zugbalken.
 */
public class StrebeBlock extends RotatedPillarBlock {

    /** Ob der stehende Pfosten unten eine Fußplatte hat. */
    public static final BooleanProperty FUSS = BooleanProperty.create("fuss");

    /** Das Kantholz (6 Pixel stark) je Achse. */
    private static final Map<Direction.Axis, VoxelShape> FORMEN = new EnumMap<>(Map.of(
            Direction.Axis.X, Block.box(0, 5, 5, 16, 11, 11),
            Direction.Axis.Y, Block.box(5, 0, 5, 11, 16, 11),
            Direction.Axis.Z, Block.box(5, 5, 0, 11, 11, 16)));
    /** Der stehende Pfosten mit Fußplatte. */
    private static final VoxelShape MIT_FUSS = Shapes.or(FORMEN.get(Direction.Axis.Y), Block.box(3, 0, 3, 13, 2, 13));

    public StrebeBlock(BlockBehaviour.Properties properties) {
        // FUSS starts false here; the real value is set at placement and on updates.
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FUSS, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The superclass adds AXIS. FUSS must be added too, otherwise setting it on a state would
        // throw.
        super.createBlockStateDefinition(builder);
        builder.add(FUSS);
    }

    /** Setzt {@link #FUSS} nach dem Block darunter. */
    static BlockState mitFuss(BlockState zustand, BlockGetter level, BlockPos pos) {
        BlockState unten = level.getBlockState(pos.below());
        // A horizontal strut below does not count as a post, so a post standing on a beam still
        // gets its foot.
        boolean pfostenDarunter = unten.getBlock() instanceof StrebeBlock && unten.getValue(AXIS) == Direction.Axis.Y;
        // A strut along X or Z always ends up with FUSS false, whatever lies below.
        return zustand.setValue(FUSS, zustand.getValue(AXIS) == Direction.Axis.Y && !pfostenDarunter);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext kontext) {
        BlockState zustand = super.getStateForPlacement(kontext);
        // A null from the superclass, meaning no placement, is passed on unchanged.
        return zustand == null ? null : mitFuss(zustand, kontext.getLevel(), kontext.getClickedPos());
    }

    /** Nur der Block darunter ändert den Fuß. */
    @Override
    protected BlockState updateShape(BlockState aktuell, LevelReader level, ScheduledTickAccess plan, BlockPos pos,
                                     Direction richtung, BlockPos nachbar, BlockState nachbarzustand, RandomSource zufall) {
        // Only an update from the block below (direction DOWN) can change the foot; updates from
        // the other five sides return the state as it is.
        return richtung == Direction.DOWN ? mitFuss(aktuell, level, pos) : aktuell;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FUSS is checked together with the axis, so a state carrying FUSS with a horizontal axis
        // still gets the plain bar for that axis.
        return state.getValue(FUSS) && state.getValue(AXIS) == Direction.Axis.Y ? MIT_FUSS : FORMEN.get(state.getValue(AXIS));
    }
}
