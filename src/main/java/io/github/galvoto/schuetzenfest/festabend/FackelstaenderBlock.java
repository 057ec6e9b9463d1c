/*
 * A torch stand with a thin column shape. When it is placed with the temporary flag set, it starts
 * a tick chain that checks the festival state every 100 ticks. The stand stays while the
 * Zapfenstreich phase is active and is replaced by air as soon as that no longer holds. A stand
 * without the flag never schedules a tick and stays put.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Fackelständer. Ein vorübergehender Ständer ({@code voruebergehend=true}) verschwindet,
 * sobald der Zapfenstreich nicht mehr aktiv ist; ein gewöhnlicher bleibt stehen.
 */
public class FackelstaenderBlock extends Block {

	/** Ob der Ständer nach dem Zapfenstreich verschwindet. */
	public static final BooleanProperty VORUEBERGEHEND = BooleanProperty.create("voruebergehend");

	/** Abstand der Prüfungen in Ticks. */
	static final int PRUEFEN_TICKS = 100;

	/**
	 * Centred column six pixels wide (5 to 11) and full block height, used for every state.
	 */
	private static final VoxelShape FORM = Block.box(5, 0, 5, 11, 16, 11);

	public FackelstaenderBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// The default is a permanent stand, so only placements that explicitly set the flag get
		// the removal checks.
		registerDefaultState(stateDefinition.any().setValue(VORUEBERGEHEND, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(VORUEBERGEHEND);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return FORM;
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
		// The scheduled-tick check keeps repeated placement calls from starting a second, parallel
		// check chain.
		if (state.getValue(VORUEBERGEHEND) && level instanceof ServerLevel serverLevel
				&& !serverLevel.getBlockTicks().hasScheduledTick(pos, this)) {
			serverLevel.scheduleTick(pos, this, PRUEFEN_TICKS);
		}
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
		if (!state.getValue(VORUEBERGEHEND)) {
			return; // ein gewöhnlicher Ständer bleibt stehen
		}
		// Both conditions must hold: the phase must be ZAPFENSTREICH and the sequence must be
		// active. Rescheduling here is the only thing that keeps the chain alive. The removal uses
		// UPDATE_ALL so that neighbours and clients see the block vanish.
		if (Festablauf.lesen(level.getServer()).phase() == FestPhase.ZAPFENSTREICH
				&& Festablauf.lesen(level.getServer()).aktiv()) {
			level.scheduleTick(pos, this, PRUEFEN_TICKS);
		} else {
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
	}
}
