package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Der Amboss des Lukas-Spiels. Ohne Hammer in der Hand gibt er einen Hammer
 * aus; mit dem Hammer wird auf ihn geschlagen, und die Skala daneben zeigt
 * die Kraft an. Dorfbewohner in der Naehe hauen gelegentlich auch.
 */
public class LukasAmbossBlock extends DekoBlock {

	public LukasAmbossBlock(BlockBehaviour.Properties eigenschaften) {
		// One box from 1 to 15 horizontally and 0 to 12 high, in sixteenths of a block.
		super(eigenschaften, new double[][]{{1, 0, 1, 15, 12, 15}}, false);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
			Player spieler, BlockHitResult treffer) {
		// Mit dem Hammer in der Hand wird geschlagen, nicht ein neuer Hammer geholt
		if (spieler.getMainHandItem().is(KirmesItems.LUKAS_HAMMER)) {
			// PASS lets the hammer's own use, drawing it back, go ahead instead of handing out
			// another hammer.
			return InteractionResult.PASS;
		}
		if (spieler instanceof ServerPlayer sp) {
			hammerGeben(sp);
		}
		return InteractionResult.SUCCESS;
	}

	/** Gibt dem Spieler einen Hammer, falls er noch keinen hat, und zeigt die Anleitung. */
	public static boolean hammerGeben(ServerPlayer spieler) {
		// The guide is shown either way. The result is true only when a new hammer was handed out.
		if (hat(spieler, KirmesItems.LUKAS_HAMMER)) {
			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.lukas.anleitung"));
			return false;
		}
		Wertmarken.geben(spieler, new ItemStack(KirmesItems.LUKAS_HAMMER));
		spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.lukas.anleitung"));
		return true;
	}

	/** Hat der Spieler den Gegenstand irgendwo im Inventar? */
	public static boolean hat(Player spieler, Item item) {
		Inventory inventar = spieler.getInventory();
		// Scans every slot the inventory reports, not just the hotbar.
		for (int i = 0; i < inventar.getContainerSize(); i++) {
			if (inventar.getItem(i).is(item)) {
				return true;
			}
		}
		return false;
	}

	/** Sucht neben dem Amboss eine Skala und liefert deren unteres Ende, sonst {@code null}. */
	public static BlockPos mastFuss(Level level, BlockPos amboss) {
		// Directions are tried in a fixed order and the first scale found wins. Its result is the
		// bottom of the mast, wherever the scale was touched.
		for (Direction d : Direction.Plane.HORIZONTAL) {
			BlockPos p = amboss.relative(d);
			if (LukasSkalaBlock.istSkala(level.getBlockState(p))) {
				return LukasSkalaBlock.unten(level, p);
			}
		}
		return null;
	}

	/** Ein Schlag mit gegebener Kraft: Mast pruefen, bezahlen, hauen, Ergebnis melden. */
	public static boolean schlagen(ServerPlayer spieler, BlockPos amboss, int kraft) {
		ServerLevel level = spieler.level();

		BlockPos fuss = mastFuss(level, amboss);
		if (fuss == null) {
			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.lukas.kein_mast"));
			return false;
		}
		// Mast and readiness are checked before paying, so a blocked strike costs no token.
		if (!LukasSkalaBlock.bereit(level, fuss)) {
			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.lukas.warten"));
			return false;
		}

		int preis = spieler.getAbilities().instabuild ? 0 : 1; // 1 Wertmarke
		if (!Wertmarken.abbuchen(spieler, preis)) {
			spieler.sendOverlayMessage(Component
					.translatable("meldung.schuetzenfest.lukas.zu_wenig", 1));
			return false;
		}

		hauen(level, amboss, fuss, kraft);

		LukasRegeln.Stufe stufe = LukasRegeln.Stufe.von(kraft);
		spieler.sendOverlayMessage(Component.translatable(
				"meldung.schuetzenfest.lukas.stufe." + stufe.name().toLowerCase(Locale.ROOT), kraft));

		// A bell strike hands out a rose and skips the record check, so it never updates the
		// stored record.
		if (LukasRegeln.glocke(kraft)) {
			Wertmarken.geben(spieler, new ItemStack(KirmesItems.KIRMESROSE));
			ansagen(level, amboss, Component.translatable("meldung.schuetzenfest.lukas.gehauen",
					spieler.getDisplayName()));
		} else if (neuerRekord(level, amboss, kraft)) {
			// Ausgerufen wird nur ein uebertroffener Rekord, nicht der erste Schlag
			ansagen(level, amboss, Component.translatable("meldung.schuetzenfest.lukas.rekord",
					spieler.getDisplayName(), kraft));
		}

		KirmesEvents.LUKAS_GEHAUEN.invoker().gehauen(spieler, amboss, kraft);
		return true;
	}

	/** Stoesst die Skala mit der Kraft an und spielt den Ambossklang. */
	private static void hauen(ServerLevel level, BlockPos amboss, BlockPos fuss, int kraft) {
		int skala = LukasSkalaBlock.laenge(level, fuss);
		LukasSkalaBlock.anstossen(level, fuss, LukasRegeln.hoehe(kraft, skala));
		level.playSound(null, amboss, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.5f, 1.6f);
	}

	/** Schickt die Meldung an alle Spieler im Umkreis von 24 Bloecken um den Amboss. */
	private static void ansagen(ServerLevel level, BlockPos amboss, Component meldung) {
		// The box reaches 24 blocks out on each side of the anvil block, a cube 49 blocks wide,
		// not a sphere.
		for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
				new AABB(amboss).inflate(24))) {
			p.sendSystemMessage(meldung);
		}
	}

	/**
	 * Die hoechste bisher gemessene Kraft je Amboss. Nur im Speicher gehalten,
	 * ein Neustart loescht sie.
	 */
	private static final Map<String, Integer> REKORDE = new ConcurrentHashMap<>();

	/** Merkt sich die Kraft als Rekord; {@code true} nur, wenn ein bestehender Rekord uebertroffen wurde. */
	static boolean neuerRekord(ServerLevel level, BlockPos amboss, int kraft) {
		// The key holds the dimension and the packed position, so the same coordinates in
		// different dimensions keep separate records.
		String schluessel = level.dimension().identifier() + "@" + amboss.asLong();
		Integer alt = REKORDE.get(schluessel);

		// A tie is not a new record and leaves the stored value unchanged.
		if (alt != null && kraft <= alt) {
			return false;
		}
		REKORDE.put(schluessel, kraft);
		// The first strike is stored but not announced. Example: no record, 40 gives false; then
		// 50 gives true; then 50 again gives false.
		return alt != null;
	}

	/** Der Amboss tickt zufaellig, damit Dorfbewohner hauen koennen. */
	@Override
	protected boolean isRandomlyTicking(BlockState state) {
		return true;
	}

	/** Bei etwa jedem dritten Zufallstick haut ein Dorfbewohner in der Naehe. */
	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos,
			RandomSource zufall) {
		// A chance of one in three per random tick.
		if (zufall.nextInt(3) == 0) {
			dorfbewohnerHaut(level, pos, zufall);
		}
	}

	/** Umkreis, in dem Dorfbewohner am Amboss mitspielen. */
	static final double DORFBEWOHNER_NAH = 3.0;

	/**
	 * Laesst einen zufaellig gewaehlten erwachsenen Dorfbewohner in der Naehe
	 * des Ambosses hauen.
	 *
	 * @return ob gehauen wurde
	 */
	public static boolean dorfbewohnerHaut(ServerLevel level, BlockPos amboss, RandomSource zufall) {
		BlockPos fuss = mastFuss(level, amboss);
		if (fuss == null || !LukasSkalaBlock.bereit(level, fuss)) {
			return false;
		}
		List<Villager> nah = level.getEntitiesOfClass(Villager.class,
				new AABB(amboss).inflate(DORFBEWOHNER_NAH),
				v -> v.isAlive() && !v.isBaby());
		if (nah.isEmpty()) {
			return false;
		}
		// The overload checks the mast again on its own, since it is public and can be called
		// directly.
		return dorfbewohnerHaut(level, amboss, nah.get(zufall.nextInt(nah.size())), zufall) >= 0;
	}

	/**
	 * Der Dorfbewohner haut mit zufaelliger Kraft auf den Amboss, ohne zu bezahlen
	 * und ohne Ansage.
	 *
	 * @return die Kraft, oder -1, wenn kein Mast da oder er nicht bereit ist
	 */
	public static int dorfbewohnerHaut(ServerLevel level, BlockPos amboss,
			Villager wer, RandomSource zufall) {
		BlockPos fuss = mastFuss(level, amboss);
		if (fuss == null || !LukasSkalaBlock.bereit(level, fuss)) {
			return -1;
		}
		// nextInt(17) yields 0 to 16, so the wind-up lies between 12 and 28 ticks.
		int tick = 12 + zufall.nextInt(17); // Ausholzeit zwischen 12 und 28 Ticks
		// The random part, 0 to 15, is drawn the same way as for a player's strike.
		int kraft = LukasRegeln.kraft(tick, zufall.nextInt(16));
		// Villagers neither pay nor set records, and no event is fired for them.
		hauen(level, amboss, fuss, kraft);
		if (LukasRegeln.glocke(kraft)) {
			level.playSound(null, wer.blockPosition(),
					SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 1.0f, 1.0f);
		} else if (kraft < LukasRegeln.Stufe.BUERSCHCHEN.ab()) {
			// Zu schwach gehauen: der Dorfbewohner ist enttaeuscht
			level.playSound(null, wer.blockPosition(),
					SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1.0f, 1.0f);
		}
		return kraft;
	}
}
