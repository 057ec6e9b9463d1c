package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Das DJ-Pult. Ein Rechtsklick wird an {@link Feiern#bedienen} weitergegeben; ist das Pult an,
 * ruft es jede Sekunde {@link Feiern#sekunde} auf.
 */
public class DjPultBlock extends DekoBlock {

	/** Ob das Pult läuft. */
	public static final BooleanProperty AN = LichtBlock.AN;

	/** Die aktuelle Lichtszene. */
	public static final EnumProperty<Lichtszene> SZENE = LichtBlock.SZENE;

	/** Anzahl der möglichen Werte von {@link #TITEL}. */
	public static final int MAX_TITEL = BandRegeln.LIEDER.size() + EigenerTitel.PLAETZE + 40;

	/** Der aktuell gewählte Titel. */
	public static final IntegerProperty TITEL = IntegerProperty.create("titel", 0, MAX_TITEL - 1);

	/** Ticks pro Sekunde; so oft wird das Pult getickt. */
	public static final int TICKS_JE_SEKUNDE = 20;

	/** Form des Pults. */
	private static final double[][] FORM = {
			// Gehäuse.
			{0, 0, 2, 16, 12, 14},
			// Reglerbrett obenauf.
			{1, 12, 3, 15, 14, 13},
	};

	public DjPultBlock(BlockBehaviour.Properties properties) {
		super(properties, FORM, false);
		// A new pult starts switched off, with the BUNT scene and title 0.
		registerDefaultState(defaultBlockState().setValue(AN, false).setValue(SZENE, Lichtszene.BUNT).setValue(TITEL, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(AN, SZENE, TITEL);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player spieler,
			BlockHitResult treffer) {
		// Only the server drives the celebration. The client returns SUCCESS too, so the hand
		// still swings.
		if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer serverSpieler) {
			Feiern.bedienen(serverLevel, pos, serverSpieler, spieler.isShiftKeyDown());
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
		// A state that is set with AN already true starts the one-second chain here.
		if (state.getValue(AN) && level instanceof ServerLevel serverLevel) {
			planen(serverLevel, pos);
		}
	}

	/** Plant den nächsten Tick, sofern noch keiner geplant ist. */
	static void planen(ServerLevel level, BlockPos pos) {
		Block block = level.getBlockState(pos).getBlock();
		// Checking for a pending tick keeps repeated calls from starting a second chain. The check
		// on the block type skips positions that no longer hold a pult.
		if (block instanceof DjPultBlock && !level.getBlockTicks().hasScheduledTick(pos, block)) {
			// 20 ticks make one second.
			level.scheduleTick(pos, block, TICKS_JE_SEKUNDE);
		}
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
		// Returning without scheduling ends the chain. Switching the pult back on must call planen
		// again.
		if (!state.getValue(AN)) {
			return; // ausgeschaltet: kein weiterer Tick
		}
		Feiern.sekunde(level, pos);
		// This reads the current state because Feiern.sekunde may have switched the pult off.
		if (level.getBlockState(pos).getValue(AN)) {
			level.scheduleTick(pos, this, TICKS_JE_SEKUNDE);
		}
	}


}
