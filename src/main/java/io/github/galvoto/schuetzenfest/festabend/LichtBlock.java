package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Eine Leuchte. Welche, sagt {@link Lichtart}; {@link #AN} merkt sich, ob sie
 * gerade leuchtet.
 *
 * <p>Geschaltet wird per Rechtsklick oder Redstone-Signal. Leuchten im Takt
 * halten sich über {@link #tick} selbst am Laufen.
 */
public class LichtBlock extends DekoBlock {

	/** Ob die Leuchte gerade an ist. */
	public static final BooleanProperty AN = BlockStateProperties.LIT;

	/**
	 * Das zuletzt gesehene Redstone-Signal. Nur ein Wechsel dieses Werts
	 * schaltet die Leuchte um.
	 */
	public static final BooleanProperty STROM = BlockStateProperties.POWERED;

	/** Die Lichtszene der Leuchte; per Schleich-Rechtsklick durchzuschalten. */
	public static final EnumProperty<Lichtszene> SZENE = EnumProperty.create("szene", Lichtszene.class);

	private final Lichtart art;

	public LichtBlock(BlockBehaviour.Properties eigenschaften, double[][] form, boolean begehbar, Lichtart art) {
		super(eigenschaften, form, begehbar);
		this.art = art;
		// Defaults: off, no stored signal, scene BUNT. Subclasses call this first and then add
		// their own properties to this default state.
		registerDefaultState(defaultBlockState()
				.setValue(AN, false)
				.setValue(STROM, false)
				.setValue(SZENE, Lichtszene.BUNT));
	}

	/**
	 * Der Strahl in diesem Zustand: nur ein eingeschalteter Scheinwerfer hat einen,
	 * in Blickrichtung.
	 */
	public Optional<Strahlrichtung> strahl(BlockState zustand) {
		// Only a switched-on SCHEINWERFER reports a beam. For every other kind this is empty, so
		// haengtAnLampe never treats those as the lamp a beam belongs to.
		if (art == Lichtart.SCHEINWERFER && zustand.getValue(AN)) {
			return Optional.of(Strahlrichtung.von(zustand.getValue(HorizontalDirectionalBlock.FACING)));
		}
		return Optional.empty();
	}

	/** Die Art dieser Leuchte. */
	public Lichtart art() {
		return art;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(AN, STROM, SZENE);
	}

	/**
	 * Übernimmt beim Setzen das anliegende Redstone-Signal: liegt Strom an,
	 * ist die Leuchte gleich eingeschaltet.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The signal is stored in STROM as well as AN. The first neighborChanged then sees no
		// change and does not switch the lamp straight back.
		boolean strom = context.getLevel().hasNeighborSignal(context.getClickedPos());
		return super.getStateForPlacement(context).setValue(STROM, strom).setValue(AN, strom);
	}

	/** Plant die erste Bewegung der Anlage. Danach hält sie sich selbst am Leben. */
	@Override
	protected void onPlace(BlockState zustand, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
		// planen checks imTakt itself, so lamps that are off-beat are left alone here.
		if (zustand.getValue(AN) && level instanceof ServerLevel serverLevel) {
			planen(serverLevel, pos);
		}
	}

	/**
	 * Redstone: ändert sich das Signal, wird die Leuchte entsprechend ein- oder
	 * ausgeschaltet.
	 */
	@Override
	protected void neighborChanged(BlockState zustand, Level level, BlockPos pos, Block nachbar, Orientation richtung, boolean verschoben) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		boolean strom = level.hasNeighborSignal(pos);
		// Only a change in the signal switches the lamp. A steady signal lets a right-click
		// overrule it until redstone changes again.
		if (strom != zustand.getValue(STROM)) {
			// STROM is set on the passed state, so schalten writes STROM, AN and SZENE in a single
			// block update.
			schalten(serverLevel, pos, zustand.setValue(STROM, strom), strom, zustand.getValue(SZENE));
		}
	}

	/** Normaler Rechtsklick: Licht an/aus. Mit Schleichen: nächste Szene. */
	@Override
	protected InteractionResult useWithoutItem(BlockState zustand, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
		// The client only answers SUCCESS. State changes and messages happen on the server alone.
		if (!(level instanceof ServerLevel serverLevel) || !(spieler instanceof ServerPlayer serverSpieler)) {
			return InteractionResult.SUCCESS;
		}
		if (spieler.isShiftKeyDown()) {
			Lichtszene neu = zustand.getValue(SZENE).naechste();
			// Shift-click always passes true, so choosing a scene also switches the lamp on.
			schalten(serverLevel, pos, zustand, true, neu);
			serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.dj_pult.szene",
					Component.translatable(neu.sprachSchluessel())));
		} else {
			boolean an = !zustand.getValue(AN);
			schalten(serverLevel, pos, zustand, an, zustand.getValue(SZENE));
			serverSpieler.sendOverlayMessage(Component.translatable(
					an ? "meldung.schuetzenfest.licht.an" : "meldung.schuetzenfest.licht.aus"));
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Setzt {@link #AN} und {@link #SZENE}. Beim Einschalten wird der Takt geplant,
	 * beim Ausschalten werden die Strahlen der Leuchte entfernt.
	 */
	public static void schalten(ServerLevel level, BlockPos pos, BlockState zustand,
			boolean an, Lichtszene szene) {
		// Guards setValue: a state without AN or SZENE would make it throw.
		if (!(zustand.getBlock() instanceof LichtBlock)) {
			return;
		}
		BlockState neu = zustand.setValue(AN, an).setValue(SZENE, szene);
		// BlockState instances are shared per value combination, so != means something changed. An
		// unchanged state sends no block update, but the tick is still planned.
		if (neu != level.getBlockState(pos)) {
			level.setBlockAndUpdate(pos, neu);
		}

		if (an) {
			planen(level, pos);
		} else {
			// With ausser null, beams in every direction from this lamp are removed.
			Lichtstrahlen.entfernen(level, pos, null);
		}
	}

	/**
	 * Plant den nächsten Schlag für Leuchten im Takt – aber nur, wenn für diesen
	 * Block noch kein Tick geplant ist, damit keine doppelten Pläne entstehen.
	 */
	private static void planen(ServerLevel level, BlockPos pos) {
		Block block = level.getBlockState(pos).getBlock();
		if (!(block instanceof LichtBlock licht) || !licht.art.imTakt()) {
			return;
		}
		if (!level.getBlockTicks().hasScheduledTick(pos, block)) {
			// The delay lands on the next multiple of SCHLAG_TICKS. Example: at game time 23 the
			// delay is 7, so the tick comes at 30.
			level.scheduleTick(pos, block, Lichtszene.bisZumSchlag(level.getGameTime()));
		}
	}

	@Override
	protected void tick(BlockState zustand, ServerLevel level, BlockPos pos, RandomSource zufall) {
		if (!zustand.getValue(AN)) {
			return; // eben ausgeschaltet – der Plan ist tot
		}
		// All lamps derive the beat from the shared game time, so they agree. Example: time 30
		// gives beat 3.
		long schlag = level.getGameTime() / Lichtszene.SCHLAG_TICKS;
		LichtEffekte.zeigen(level, pos, zustand, art, schlag);
		// At an exact beat, bisZumSchlag returns 10 rather than 0, so the next tick is one full
		// beat later.
		level.scheduleTick(pos, this, Lichtszene.bisZumSchlag(level.getGameTime()));
	}
}
