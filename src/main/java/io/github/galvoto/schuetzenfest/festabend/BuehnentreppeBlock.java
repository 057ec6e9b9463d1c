package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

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

/**
 * Bühnentreppe mit drei Stufen. Das Geländer entfällt an den Seiten, an denen eine gleich
 * ausgerichtete Bühnentreppe anschließt.
 */
public class BuehnentreppeBlock extends DekoBlock {

	/** Geländer an der linken Treppenseite. */
	public static final BooleanProperty LINKS = BooleanProperty.create("links");
	/** Geländer an der rechten Treppenseite. */
	public static final BooleanProperty RECHTS = BooleanProperty.create("rechts");

	/** Drei Stufenquader, je 4 Pixel hoch. */
	public BuehnentreppeBlock(BlockBehaviour.Properties properties) {
		// Boxes are in pixels. Each step is 4 high and starts a third of the block further back
		// (0, 5.33, 10.67), so the stair rises towards the back.
		super(properties, new double[][] {
				// Tritt unten, volle Tiefe.
				{0, 0, 0, 16, 4, 16},
				// Trittstufe mittig.
				{0, 4, 5.33, 16,8, 16},
				// Trittstufe hinten.
				{0, 8, 10.67, 16, 12, 16},
		}, false);
		// A stair standing alone has railings on both sides; gelaender then clears the sides where
		// a matching stair joins.
		registerDefaultState(defaultBlockState().setValue(LINKS, true).setValue(RECHTS, true));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(LINKS, RECHTS);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		return gelaender(super.getStateForPlacement(context), context.getLevel(), context.getClickedPos());
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
		BlockState neu = gelaender(state, level, pos);
		// Comparing by reference is enough because block states are shared instances, and setValue
		// with unchanged values gives back the same state. Only the server writes, and
		// UPDATE_CLIENTS sends the change without triggering neighbour updates.
		if (neu != state && !level.isClientSide()) {
			level.setBlock(pos, neu, Block.UPDATE_CLIENTS);
		}
	}

	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
			Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
		// Only side neighbours can join a stair, so changes above or below keep the state.
		return direction.getAxis().isHorizontal() ? gelaender(state, level, pos) : state;
	}

	/** Geländer nur an den Seiten, an denen keine gleich ausgerichtete Bühnentreppe anschließt. */
	static BlockState gelaender(BlockState state, BlockGetter level, BlockPos pos) {
		// Left and right are taken as seen from FACING, so the state must carry FACING. For a
		// stair facing north, LINKS looks west and RECHTS looks east.
		Direction vorn = state.getValue(FACING);
		return state
				.setValue(LINKS, !treppe(level.getBlockState(pos.relative(vorn.getCounterClockWise())), vorn))
				.setValue(RECHTS, !treppe(level.getBlockState(pos.relative(vorn.getClockWise())), vorn));
	}

	/** {@code true}, wenn der Nachbar eine Bühnentreppe in derselben Richtung ist. */
	private static boolean treppe(BlockState nachbar, Direction vorn) {
		// A stair next to it that faces another way does not count, so both keep their railing on
		// that side.
		return nachbar.getBlock() instanceof BuehnentreppeBlock && nachbar.getValue(FACING) == vorn;
	}

}
