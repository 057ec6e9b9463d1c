package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Block, auf den man Gargut legt, das mit der Zeit gar und je nach Unterklasse auch verkohlt wird. Ablauf:
 * auflegen, warten, wieder abnehmen. Die Unterklassen legen über {@link #rohesGargut()} und Co. ihre Werte fest;
 * die Schritte selbst rechnet {@link GarRegeln}.
 */
public abstract class GarBlock extends Block {

	public static final EnumProperty<Gargut> GARGUT = EnumProperty.create("gargut", Gargut.class);
	/**
	 * Must hold the largest progress any subclass reaches, one less than its largest threshold.
	 * Setting a value outside this range throws.
	 */
	public static final IntegerProperty FORTSCHRITT = IntegerProperty.create("fortschritt", 0, GarRegeln.MAX_FORTSCHRITT);

	/** Ein Schritt in Ticks: 20 = jede Sekunde einer. */
	public static final int TICKS_JE_SCHRITT = 20;

	protected GarBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// A freshly placed block starts empty, with no ticks scheduled.
		registerDefaultState(stateDefinition.any().setValue(GARGUT, Gargut.LEER).setValue(FORTSCHRITT, 0));
	}

	/** Was roh aufgelegt wird. */
	protected abstract Item rohesGargut();

	/** Was bei der Abnahme zurückkommt, wenn das Gargut gar ist. */
	protected abstract Item garesGargut();

	/** Was bei der Abnahme zurückkommt, wenn das Gargut verkohlt ist. */
	protected abstract Item verkohltesGargut();

	/**
	 * The number of steps from ROH to GAR. One step is TICKS_JE_SCHRITT ticks.
	 */
	protected abstract int garSekunden();

	/** 0 bedeutet: das Gargut verkohlt gar nicht, der Weg endet bei gar. */
	protected abstract int verkohltSekunden();

	protected abstract VoxelShape form();

	protected abstract String meldungLeer();

	protected abstract String meldungRoh();

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(GARGUT, FORTSCHRITT);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return form();
	}

	/** Mit der rohen Zutat in der Hand auf den leeren Block: auflegen. */
	@Override
	protected InteractionResult useItemOn(ItemStack stapel, BlockState state, Level level, BlockPos pos, Player spieler,
	                                      InteractionHand hand, BlockHitResult treffer) {
		// With the wrong item or an occupied block, TRY_WITH_EMPTY_HAND lets useWithoutItem run,
		// so food can still be taken off while holding something.
		if (stapel.is(rohesGargut()) && state.getValue(GARGUT) == Gargut.LEER) {
			// The state change and item use happen on the server only, so the item is used up
			// once.
			if (level instanceof ServerLevel serverLevel) {
				auflegen(serverLevel, pos, state);
				stapel.consume(1, spieler);
			}
			// SUCCESS auf Server und Client.
			return InteractionResult.SUCCESS;
		}
		// Sonst weiter wie mit leerer Hand.
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	/** Ohne Item in der Hand: gares oder verkohltes Gargut abnehmen, sonst eine Meldung. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player spieler,
	                                           BlockHitResult treffer) {
		if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer serverSpieler) {
			abnehmen(serverLevel, pos, serverSpieler);
		}
		return InteractionResult.SUCCESS;
	}

	/** Legt rohes Gargut auf und startet den Takt. */
	public void auflegen(ServerLevel level, BlockPos pos, BlockState state) {
		// Resets FORTSCHRITT so that leftovers from an earlier round cannot shorten the cooking
		// time.
		level.setBlockAndUpdate(pos, state.setValue(GARGUT, Gargut.ROH).setValue(FORTSCHRITT, 0));
		// Starts the tick chain; without it nothing cooks. weiter schedules every following tick
		// itself.
		level.scheduleTick(pos, this, TICKS_JE_SCHRITT);
		level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4f, 1.6f);
	}

	/** Räumt gares oder verkohltes Gargut ab und gibt das Ergebnis dem Spieler. */
	public void abnehmen(ServerLevel level, BlockPos pos, ServerPlayer spieler) {
		// Reads the current state from the level, so callers need not pass one.
		BlockState state = level.getBlockState(pos);
		Item ergebnis = switch (state.getValue(GARGUT)) {
			case GAR -> garesGargut();
			case VERKOHLT -> verkohltesGargut();
			case ROH -> {
				spieler.sendOverlayMessage(Component.translatable(meldungRoh()));
				yield null;
			}
			case LEER -> {
				spieler.sendOverlayMessage(Component.translatable(meldungLeer()));
				yield null;
			}
		};
		// For ROH and LEER the player only gets a message; the block stays unchanged.
		if (ergebnis == null) {
			return;
		}
		// The block is cleared before the item is handed out.
		level.setBlockAndUpdate(pos, state.setValue(GARGUT, Gargut.LEER).setValue(FORTSCHRITT, 0));
		Ausschank.geben(spieler, new ItemStack(ergebnis));
		level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6f, 1.0f);
	}

	/** Der Takt: jede Sekunde ein Schritt weiter, solange laut GarRegeln etwas läuft. */
	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
		weiter(level, pos);
	}

	/** Ein Schritt voran: rohes Gargut wird gar, bleibt es zu lange liegen, verkohlt es. */
	public void weiter(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// A scheduled tick can arrive after the block has been replaced; without this check the
		// wrong block would be read.
		if (state.getBlock() != this) {
			return;
		}
		GarRegeln.Schritt s = GarRegeln.weiter(state.getValue(GARGUT), state.getValue(FORTSCHRITT),
			garSekunden(), verkohltSekunden());
		BlockState neu = state.setValue(GARGUT, s.gargut()).setValue(FORTSCHRITT, s.fortschritt());
		// Skips the update when nothing changed, e.g. for GAR in the fryer.
		if (neu != state) {
			level.setBlockAndUpdate(pos, neu);
		}
		// A tick is scheduled again only while laeuft is true, otherwise the chain ends. On the
		// grill that is 10 steps to GAR plus 15 to VERKOHLT, 25 seconds after placing.
		if (GarRegeln.laeuft(s.gargut(), verkohltSekunden())) {
			level.scheduleTick(pos, this, TICKS_JE_SCHRITT);
			level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
				2, 0.15, 0.05, 0.15, 0.01);
		} else if (s.gargut() == Gargut.VERKOHLT) {
			// Through the tick chain this runs once, on the step that produces VERKOHLT, because
			// no further tick follows.
			level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
				6, 0.2, 0.1, 0.2, 0.01);
		}
	}
}
