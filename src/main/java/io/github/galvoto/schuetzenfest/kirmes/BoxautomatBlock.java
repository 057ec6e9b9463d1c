package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Der Boxautomat: Zwei Blöcke übereinander, drei Phasen, ein Spieler.
 *
 * <p><b>BEREIT</b> — Rechtsklick wirft eine Wertmarke ein.</p>
 *
 * <p><b>OFFEN</b> — der Automat gehört dem, der eingeworfen hat. Ein Schlag
 * mit der bloßen Faust zählt; wie hart, ergibt sich aus Sprint, Sprung,
 * Stärke, Schwäche und Zufall ({@code BoxRegeln}). Wer nicht rechtzeitig
 * haut, bekommt die Wertmarke zurück.</p>
 *
 * <p><b>ANZEIGE</b> — die Segmentanzeige zeigt das Ergebnis für drei
 * Sekunden, danach geht der Automat wieder auf BEREIT. Ein neuer Rekord
 * wird allen Spielern im Umkreis gemeldet.</p>
 *
 * <p>Dorfbewohner in der Nähe hauen gelegentlich von selbst drauf.</p>
 */
public class BoxautomatBlock extends DekoBlock {

	/** Welche der zwei Hälften — der Automat steht senkrecht, nicht quer. */
	public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

	/** BEREIT, OFFEN, ANZEIGE. */
	public static final EnumProperty<Phase> PHASE = EnumProperty.create("phase", Phase.class);

	/** Die Segmentanzeige: 0–10. */
	public static final IntegerProperty WERT = IntegerProperty.create("wert", 0, 10);

	/** Lichtstärke der oberen Hälfte. */
	public static final int LEUCHTEN = 9;

	/** Ticks zwischen Phasenwechseln. */
	static final int TAKT = 10;

	/** Abstand, in dem ein Dorfbewohner den Automaten „bemerkt". */
	static final double DORFBEWOHNER_NAH = 3.0;

	public enum Phase implements StringRepresentable {
		BEREIT, OFFEN, ANZEIGE;

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** Wer gerade dran ist und bis wann — ein Spieler, ein Schlag, ein Zeitfenster. */
	private record Runde(UUID spieler, long bis) {}

	/**
	 * Aktive Runden und gehaltene Rekorde, nur im Speicher — nach einem Neustart leer.
	 */
	private static final Map<String, Runde> RUNDEN = new ConcurrentHashMap<>();
	private static final Map<String, Integer> REKORDE = new ConcurrentHashMap<>();

	public BoxautomatBlock(BlockBehaviour.Properties properties) {
		// Schmaler als ein voller Block, zentriert auf der Grundfläche.
		super(properties, new double[][] { { 2, 0, 2, 14, 16, 14 } }, false);
		registerDefaultState(defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER).setValue(PHASE, Phase.BEREIT)
				.setValue(WERT, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(HALF, PHASE, WERT);
	}

	/**
	 * Die obere Hälfte leuchtet voll, die untere schwächer.
	 */
	public static int licht(BlockState zustand) {
		// 9 for the upper half and 6 for the lower.
		return zustand.getValue(HALF) == DoubleBlockHalf.UPPER ? LEUCHTEN : LEUCHTEN - 3;
	}

	/**
	 * Runs on both sides. Any result other than PASS ends the left click here, so an open or
	 * displaying machine is not mined, but only the server scores the hit. While BEREIT it passes
	 * and the block mines normally.
	 */
	static void register() {
		// Hauen per Linksklick, solange der Automat nicht BEREIT ist.
		AttackBlockCallback.EVENT.register((spieler, level, hand, pos, richtung) -> {
			BlockState zustand = level.getBlockState(pos);
			if (!(zustand.getBlock() instanceof BoxautomatBlock))
				return InteractionResult.PASS;
			// Der Schlag kann die untere Hälfte treffen; die Anzeige sitzt oben.
			BlockPos oben = zustand.getValue(HALF) == DoubleBlockHalf.UPPER
					? pos
					: pos.above();
			// Only the upper half's phase ever changes; the lower half stays BEREIT, so the check
			// must read the upper one.
			BlockState o = level.getBlockState(oben);
			if (!(o.getBlock() instanceof BoxautomatBlock) || o.getValue(PHASE) == Phase.BEREIT)
				return InteractionResult.PASS;
			if (spieler instanceof ServerPlayer sp)
				schlagen(sp, oben);
			return InteractionResult.SUCCESS;
		});
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockPos pos = context.getClickedPos();
		Level level = context.getLevel();
		// The upper half goes one block up. At the top build limit, or when that spot is occupied,
		// returning null cancels the whole placement.
		if (pos.getY() >= level.getMaxY() || !level.getBlockState(pos.above()).canBeReplaced(context))
			return null; // Kein Platz für die obere Hälfte — gar keine setzen.
		return super.getStateForPlacement(context);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity wer, ItemStack stack) {
		// Flag 3 updates neighbours and clients. The upper half copies the placed state, so it
		// starts BEREIT with WERT 0.
		level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), 3);
	}

	@Override
	protected BlockState updateShape(
			BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction richtung,
			BlockPos nachbarPos, BlockState nachbar, RandomSource zufall) {
		DoubleBlockHalf haelfte = state.getValue(HALF);
		// Reacts only to the vertical neighbour on the partner side: up for the lower half, down
		// for the upper. If that neighbour is no longer this block, or is the same half, this half
		// turns to air as well, so one broken half takes the other with it.
		if (richtung.getAxis() == Direction.Axis.Y
				&& haelfte == DoubleBlockHalf.LOWER == (richtung == Direction.UP))
			return !nachbar.is(this) || nachbar.getValue(HALF) == haelfte
					? Blocks.AIR.defaultBlockState()
					: state;
		return state;
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player spieler) {
		// In creative mode, breaking the upper half clears the lower half first with drops
		// suppressed, so nothing drops from it.
		if (!level.isClientSide() && spieler.getAbilities().instabuild && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
			BlockPos unten = pos.below();
			BlockState u = level.getBlockState(unten);
			if (u.is(this) && u.getValue(HALF) == DoubleBlockHalf.LOWER) {
				level.setBlock(unten, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
				level.levelEvent(spieler, 2001, unten, Block.getId(u));
			}
		}
		return super.playerWillDestroy(level, pos, state, spieler);
	}

	// ---- das Spiel (Server) ----

	@Override
	protected InteractionResult useWithoutItem(
			BlockState state, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
		// Both sides answer SUCCESS, but the coin goes in only on the server, always at the upper
		// half.
		if (spieler instanceof ServerPlayer sp)
			einwerfen(sp, state.getValue(HALF) == DoubleBlockHalf.UPPER
					? pos
					: pos.above());
		return InteractionResult.SUCCESS;
	}

	private static String schluessel(ServerLevel level, BlockPos oben) {
		// Keyed by dimension and packed position, so machines at the same coordinates in different
		// dimensions keep separate rounds and records.
		return level.dimension().identifier() + "@" + oben.asLong();
	}

	private static boolean istOben(BlockState state) {
		return state.getBlock() instanceof BoxautomatBlock && state.getValue(HALF) == DoubleBlockHalf.UPPER;
	}

	/**
	 * Münze rein. 1 Wertmarke je Runde, im Kreativmodus umsonst.
	 *
	 * @return ob die Klappe geöffnet wurde
	 */
	public static boolean einwerfen(ServerPlayer spieler, BlockPos oben) {
		ServerLevel level = spieler.level();
		BlockState state = level.getBlockState(oben);
		if (!istOben(state))
			return false;
		if (state.getValue(PHASE) == Phase.OFFEN) {
			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.box.hauen"));
			return false;
		}
		if (state.getValue(PHASE) != Phase.BEREIT) {
			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.box.warten"));
			return false;
		}
		// Creative costs 0, but the same abbuchen call still decides.
		int preis = spieler.getAbilities().instabuild
				? 0
				: 1;
		if (!Wertmarken.abbuchen(spieler, preis)) {
			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.box.zu_wenig", 1));
			return false;
		}
		// The round belongs to this player for 200 ticks (10 seconds). takt looks every TAKT = 10
		// ticks and ends the round once game time reaches bis.
		RUNDEN.put(schluessel(level, oben), new Runde(spieler.getUUID(), level.getGameTime() + 200));
		// Flag 2 only sends the change to clients. WERT is reset so the previous score is cleared.
		level.setBlock(oben, state.setValue(PHASE, Phase.OFFEN).setValue(WERT, 0), 2);
		// This scheduled tick drives the timeout; without it the machine would stay OFFEN.
		level.scheduleTick(oben, state.getBlock(), TAKT);
		// Münzklang und ein Mechanik-Klick beim Öffnen.
		level.playSound(null, oben, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.6f, 1.4f);
		level.playSound(null, oben, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.4f, 1.3f);
		spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.box.hauen"));
		return true;
	}

	/**
	 * Ein Schlag am Server. Nur mit leerer Hand — wer etwas hält, bekommt
	 * bei offener Klappe nur einen Hinweis.
	 *
	 * @return die erreichte Punktzahl; 0, wenn kein Schlag zählte
	 */
	public static int schlagen(ServerPlayer spieler, BlockPos oben) {
		// Nur die bloße Faust zählt.
		if (!spieler.getMainHandItem().isEmpty()) {
			ServerLevel level = spieler.level();
			if (istOben(level.getBlockState(oben)) && level.getBlockState(oben).getValue(PHASE) == Phase.OFFEN)
				spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.box.faust"));
			return 0;
		}
		MobEffectInstance staerke = spieler.getEffect(MobEffects.STRENGTH);
		// A jump counts only while airborne with a fall distance above zero. Strength level is
		// amplifier + 1 (0 without the effect); the random part is 0–240 inclusive.
		boolean sprung = !spieler.onGround() && spieler.fallDistance > 0;
		int punkte = BoxRegeln.punkte(spieler.isSprinting(), sprung, staerke == null
				? 0
				: staerke.getAmplifier() + 1, spieler.hasEffect(MobEffects.WEAKNESS), spieler.getRandom().nextInt(241));
		return schlagen(spieler, oben, punkte)
				? punkte
				: 0;
	}

	/** Nur der von {@link #einwerfen} bediente Spieler darf schlagen. */
	public static boolean schlagen(ServerPlayer spieler, BlockPos oben, int punkte) {
		ServerLevel level = spieler.level();
		BlockState state = level.getBlockState(oben);
		if (!istOben(state))
			return false;
		if (state.getValue(PHASE) != Phase.OFFEN) {
			if (state.getValue(PHASE) == Phase.ANZEIGE)
				spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.box.warten"));
			return false;
		}
		String schluessel = schluessel(level, oben);
		Runde runde = RUNDEN.get(schluessel);
		// With no stored round, for example after a restart, any player may hit an open machine.
		if (runde != null && !runde.spieler().equals(spieler.getUUID())) {
			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.box.besetzt"));
			return false;
		}
		// anzeigen replaces the round with a zero-UUID lock, so nobody can hit again, and takt
		// gives no refund because the phase is no longer OFFEN.
		anzeigen(level, oben, state, punkte);
		BoxRegeln.Stufe stufe = BoxRegeln.Stufe.von(punkte);
		spieler.sendOverlayMessage(Component.translatable(
				"meldung.schuetzenfest.box.stufe." + stufe.name().toLowerCase(Locale.ROOT), punkte));
		if (BoxRegeln.gewinnt(punkte)) {
			Wertmarken.geben(spieler, new ItemStack(KirmesItems.KIRMESROSE));
			level.playSound(null, oben, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.7f, 1.2f);
		}
		if (neuerRekord(schluessel, punkte))
			ansagen(level, oben,
					Component.translatable("meldung.schuetzenfest.box.rekord", spieler.getDisplayName(), punkte));
		return true;
	}

	/**
	 * Zeigt die Punktzahl auf der Segmentanzeige und sperrt den Automaten
	 * für die Dauer der Anzeige.
	 */
	private static void anzeigen(ServerLevel level, BlockPos oben, BlockState state, int punkte) {
		// Drei Sekunden Anzeige, solange ist der Automat für alle gesperrt.
		RUNDEN.put(schluessel(level, oben), new Runde(new UUID(0, 0), level.getGameTime() + 60));
		// WERT only accepts 0–10, so segmente must stay in that range. The pitch then runs from
		// 0.5 at 0 to 2.0 at 10.
		level.setBlock(oben, state.setValue(PHASE, Phase.ANZEIGE).setValue(WERT, BoxRegeln.segmente(punkte)),
				Block.UPDATE_CLIENTS);
		level.scheduleTick(oben, state.getBlock(), TAKT);
		level.playSound(null, oben, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.BLOCKS, 1.0f, 0.8f);
		// Note Block Bit, die Tonhöhe steigt mit der Anzeige.
		SoundEvent glocke = SoundEvents.NOTE_BLOCK_BIT.value();
		level.playSound(null, oben, glocke, SoundSource.BLOCKS, 0.6f,
				0.5f + BoxRegeln.segmente(punkte) * 0.15f);
	}

	private static boolean neuerRekord(String schluessel, int punkte) {
		Integer alt = REKORDE.get(schluessel);
		// A tie is not a record. The first score per key is stored silently; only a later, higher
		// score is announced.
		if (alt != null && punkte <= alt)
			return false;
		REKORDE.put(schluessel, punkte);
		return alt != null; // Der allererste Wert ist kein Rekord.
	}

	private static void ansagen(ServerLevel level, BlockPos oben, Component meldung) {
		// A one-block box inflated by 24 on every side gives a 49-block cube around the display,
		// not a sphere.
		List<ServerPlayer> nah = level.getEntitiesOfClass(ServerPlayer.class, new AABB(oben).inflate(24));
		for (ServerPlayer p : nah)
			p.sendSystemMessage(meldung);
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
		takt(level, pos);
	}

	/**
	 * Ein Takt: Solange das Zeitfenster läuft, wird neu eingeplant; danach
	 * geht der Automat zurück auf BEREIT.
	 *
	 * @return die Phase nach diesem Takt
	 */
	public static Phase takt(ServerLevel level, BlockPos oben) {
		BlockState state = level.getBlockState(oben);
		// A stale tick on a replaced block or on a machine that is already ready does nothing and
		// reschedules nothing.
		if (!istOben(state) || state.getValue(PHASE) == Phase.BEREIT)
			return Phase.BEREIT;
		String schluessel = schluessel(level, oben);
		Runde runde = RUNDEN.get(schluessel);
		// A missing round also resets the machine, without any refund.
		if (runde == null || level.getGameTime() >= runde.bis()) {
			RUNDEN.remove(schluessel);
			// Ungenutzte Runde: Wertmarke zurück, außer im Kreativmodus.
			if (state.getValue(PHASE) == Phase.OFFEN && runde != null) {
				// The refund goes only to a player who is online. Creative mode is checked at this
				// moment, not at payment.
				ServerPlayer spieler = level.getServer().getPlayerList().getPlayer(runde.spieler());
				if (spieler != null) {
					if (!spieler.getAbilities().instabuild)
						Wertmarken.gutschreiben(spieler, 1);
					spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.box.zu_langsam"));
				}
			}
			level.setBlock(oben, state.setValue(PHASE, Phase.BEREIT).setValue(WERT, 0), Block.UPDATE_CLIENTS);
			level.playSound(null, oben, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.3f, 1.5f);
			return Phase.BEREIT;
		}
		// Still inside the window, so poll again in TAKT ticks.
		level.scheduleTick(oben, state.getBlock(), TAKT);
		return state.getValue(PHASE);
	}

	// ---- Hauen durch Dorfbewohner ----

	@Override
	protected boolean isRandomlyTicking(BlockState state) {
		// Only the upper half ticks randomly, so each machine rolls once per tick and not twice.
		return state.getValue(HALF) == DoubleBlockHalf.UPPER;
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
		// Bei jedem zufälligen Blocktick eine Chance von 1 zu 3.
		if (zufall.nextInt(3) == 0)
			dorfbewohnerHaut(level, pos, zufall);
	}

	/**
	 * Ein erwachsener Dorfbewohner in der Nähe haut auf den bereiten Automaten —
	 * ohne Wertmarke und ohne Gewinn, nur mit Anzeige und Reaktion.
	 *
	 * @return die Punktzahl; 0, wenn niemand gehauen hat
	 */
	public static int dorfbewohnerHaut(ServerLevel level, BlockPos oben, RandomSource zufall) {
		BlockState state = level.getBlockState(oben);
		// Only a ready machine qualifies; a villager never takes over an open round.
		if (!istOben(state) || state.getValue(PHASE) != Phase.BEREIT)
			return 0;
		// Adult, living villagers within 3 blocks of the display block, which is a 7×7×7 box.
		List<Villager> nah = level.getEntitiesOfClass(Villager.class,
				new AABB(oben).inflate(DORFBEWOHNER_NAH), v -> v.isAlive() && !v.isBaby());
		if (nah.isEmpty())
			return 0;
		Villager wer = nah.get(zufall.nextInt(nah.size()));
		// A villager's hit has a 1 in 3 chance of sprint and 1 in 4 of jump, with no strength and
		// no weakness.
		int punkte = BoxRegeln.punkte(
				zufall.nextInt(3) == 0,
				zufall.nextInt(4) == 0,
				0, false,
				zufall.nextInt(241));
		// This goes through anzeigen, so players are locked out for 3 seconds, but no token, no
		// rose and no record are involved.
		anzeigen(level, oben, state, punkte);
		if (BoxRegeln.gewinnt(punkte))
			level.playSound(null, wer.blockPosition(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 1, 1);
		else if (punkte < BoxRegeln.Stufe.FLIEGENGEWICHT.ab())
			level.playSound(null, wer.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1, 1);
		return punkte;
	}
}
