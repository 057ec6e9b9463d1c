/*
 * Keeps a half-height thatch block's four fringe flags in step with its horizontal neighbours: a
 * flag is true exactly when the block on that side is not this same block. Placement computes the
 * flags through fransen, onPlace recomputes them after any placement, including states written
 * straight to the level, and updateShape adjusts one flag when a neighbour changes.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Strohdach der Cocktailbar. Die {@code NORD/OST/SUED/WEST}-Flags (Fransen an offenen Seiten)
 * berechnen sich aus den Nachbarn.
 */
public class CocktailStrohdachBlock extends Block {

    /** Die Fransenflags: gesetzt, wo kein Strohdach angrenzt. */
    public static final BooleanProperty NORD = BooleanProperty.create("nord");
    public static final BooleanProperty OST = BooleanProperty.create("ost");
    public static final BooleanProperty SUED = BooleanProperty.create("sued");
    public static final BooleanProperty WEST = BooleanProperty.create("west");

    /** Je horizontale Richtung das Fransenflag. */
    static final Map<Direction, BooleanProperty> FRANSEN = Map.of(
            Direction.NORTH, NORD, Direction.EAST, OST, Direction.SOUTH, SUED, Direction.WEST, WEST);

    /** Ein halber Block hoch. */
    private static final VoxelShape FORM = Block.box(0, 0, 0, 16, 8, 16);

    public CocktailStrohdachBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften);
        // All four flags are true by default, so a thatch block standing alone has fringes on
        // every side.
        registerDefaultState(stateDefinition.any()
                .setValue(NORD, true).setValue(OST, true).setValue(SUED, true).setValue(WEST, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORD, OST, SUED, WEST);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return fransen(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
        BlockState neu = fransen(state, level, pos);
        // BlockState instances are shared per property combination, so != detects a change;
        // UPDATE_CLIENTS sends it to clients without the neighbour-notify flag.
        if (neu != state) level.setBlock(pos, neu, Block.UPDATE_CLIENTS);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Up and down are absent from FRANSEN, so changes above or below return the state
        // unchanged.
        BooleanProperty seite = FRANSEN.get(direction);
        // Example: a thatch block appearing to the east sets OST to false, and removing it sets
        // OST back to true.
        return seite == null ? state
                : state.setValue(seite, !neighborState.is(this)); // Fransen überall, wo kein Strohdach angrenzt
    }

    /** Setzt die Fransen an allen Seiten, an denen kein Strohdach angrenzt. */
    BlockState fransen(BlockState state, BlockGetter level, BlockPos pos) {
        BlockState s = state;
        // Each entry sets a different property, so the map's unspecified iteration order does not
        // change the result.
        for (var e : FRANSEN.entrySet()) {
            // is(this) matches only this block, so any other block, air included, counts as an
            // open side.
            s = s.setValue(e.getValue(), !level.getBlockState(pos.relative(e.getKey())).is(this));
        }
        return s;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape ignores the fringe flags, so every state has the same half-block outline.
        return FORM;
    }
}
