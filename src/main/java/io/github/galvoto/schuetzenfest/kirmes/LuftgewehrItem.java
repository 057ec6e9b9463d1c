/*
 * An air rifle whose RUNDE data component holds the shots left and the hits so far. Each use on
 * the server casts a ray along the player's view. A SchiessbudenZielBlock that is hit gets
 * flipped, then the shot sound and a cooldown follow, and runde.nachSchuss yields the next round
 * state. While shots remain, the new state is written back and reported. After the last one the
 * rifle is removed and rundeAuswerten turns the hit count into a prize, using the current
 * KirmesConfig, and fires RUNDE_GESCHOSSEN. The tooltip shows the round state.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Das Luftgewehr der Schiessbude. Es traegt eine Runde mit begrenzter
 * Schusszahl; nach dem letzten Schuss wird das Gewehr abgegeben und die
 * Runde ausgewertet.
 */
public class LuftgewehrItem extends Item {

	/** Reichweite eines Schusses in Bloecken. */
	public static final double REICHWEITE = 24.0;

	/** Abklingzeit zwischen den Schuessen, in Ticks. */
	public static final int ABKLINGZEIT = 10;

	public LuftgewehrItem(Item.Properties eigenschaften) {
		super(eigenschaften);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack gewehr = player.getItemInHand(hand);
		// Blocks a shot while the previous shot's ABKLINGZEIT of 10 ticks is still running.
		if (player.getCooldowns().isOnCooldown(gewehr)) {
			return InteractionResult.FAIL;
		}
		// The client returns SUCCESS without shooting, so the shot logic runs only on the server.
		if (player instanceof ServerPlayer spieler) {
			schiessen(spieler, gewehr);
		}
		return InteractionResult.SUCCESS;
	}

	/** Ein Schuss. Trifft er ein Ziel, klappt es um; nach dem letzten Schuss wird die Runde ausgewertet. */
	public static boolean schiessen(ServerPlayer spieler, ItemStack gewehr) {
		ServerLevel level = spieler.level();

		KirmesKomponenten.Runde runde = gewehr.get(KirmesKomponenten.RUNDE);
		// A rifle without a round, or with zero or fewer shots, is consumed without firing and
		// reports no hit.
		if (runde == null || runde.schuss() <= 0) {
			// Gewehr ohne gueltige Runde wird einfach entfernt
			gewehr.shrink(1);
			return false;
		}

		// Strahl entlang der Blickrichtung; Bloecke halten den Schuss auf
		Vec3 start = spieler.getEyePosition();
		// The ray ends REICHWEITE blocks from the eyes. Looking straight along +X from eye x=10,
		// it ends at x=34.
		Vec3 ende = start.add(spieler.getLookAngle().scale(REICHWEITE));
		// OUTLINE shapes decide the hit, and Fluid.NONE lets the ray pass through water. The first
		// block the ray meets stops the shot.
		BlockHitResult treffer = level.clip(new ClipContext(start, ende,
				ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, spieler));

		boolean getroffen = false;
		if (treffer.getType() == HitResult.Type.BLOCK) {
			BlockPos pos = treffer.getBlockPos();
			BlockState zielzustand = level.getBlockState(pos);
			// Only states accepted by treffbar count as hits, and the cast below relies on that
			// check. Any other block absorbs the shot as a miss.
			if (SchiessbudenZielBlock.treffbar(zielzustand)) {
				((SchiessbudenZielBlock) zielzustand.getBlock()).umklappen(level, pos, zielzustand);
				getroffen = true;

				// Treffer sicht- und hoerbar machen
				Vec3 p = treffer.getLocation();
				// Six crit particles appear at the exact impact point with a 0.1 spread.
				level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 6, 0.1, 0.1, 0.1, 0.1);
				level.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS,
						0.25f, 2.0f);
			}
		}

		// The shot sound plays at the shooter for hits and misses alike.
		level.playSound(null, spieler.getX(), spieler.getY(), spieler.getZ(),
				ModSounds.GEWEHR_SCHUSS, SoundSource.PLAYERS, 0.6f, 1.8f);
		spieler.getCooldowns().addCooldown(gewehr, ABKLINGZEIT);

		// nachSchuss returns a new Runde, so the stack keeps the old value until it is set again.
		KirmesKomponenten.Runde neu = runde.nachSchuss(getroffen);

		if (neu.schuss() > 0) {
			gewehr.set(KirmesKomponenten.RUNDE, neu);
			// The message arguments are the new hit count, then the shots left.
			spieler.sendOverlayMessage(Component.translatable(getroffen
							? "meldung.schuetzenfest.luftgewehr.treffer"
							: "meldung.schuetzenfest.luftgewehr.daneben",
					neu.treffer(), neu.schuss()));
			return getroffen;
		}

		// Letzter Schuss: Gewehr abgeben und Runde auswerten
		gewehr.shrink(1);
		// The rifle is gone before the prize is given, and only the final hit count is passed on.
		rundeAuswerten(spieler, neu.treffer());
		return getroffen;
	}

	/** Wertet eine beendete Runde aus und vergibt den Gewinn. */
	static void rundeAuswerten(ServerPlayer spieler, int treffer) {
		// The config is read once, so the prize, the message arguments and the event all use the
		// same values.
		KirmesConfig.Einstellungen e = KirmesConfig.aktuell();
		SchiessbudenRegeln.Gewinn gewinn = SchiessbudenRegeln.gewinn(treffer, e);
		// Each of the four outcomes yields its message key. ERDBEERSEKT and ROSE hand over an
		// item, WERTMARKEN credits wertmarkenGewinn tokens, and NIETE gives nothing.
		String meldung = switch (gewinn) {
			case ERDBEERSEKT -> {
				Wertmarken.geben(spieler, new ItemStack(KirmesItems.ERDBEERSEKT));
				yield "meldung.schuetzenfest.luftgewehr.volltreffer";
			}
			case WERTMARKEN -> {
				Wertmarken.gutschreiben(spieler, e.wertmarkenGewinn());
				yield "meldung.schuetzenfest.luftgewehr.wertmarken";
			}
			case ROSE -> {
				Wertmarken.geben(spieler, new ItemStack(KirmesItems.KIRMESROSE));
				yield "meldung.schuetzenfest.luftgewehr.rose";
			}
			case NIETE -> "meldung.schuetzenfest.luftgewehr.niete";
		};

		// Any prize plays the level-up sound, at pitch 1.0 for ERDBEERSEKT and 1.5 for the others.
		if (gewinn != SchiessbudenRegeln.Gewinn.NIETE) {
			spieler.level().playSound(null, spieler.getX(), spieler.getY(), spieler.getZ(),
					SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f,
					gewinn == SchiessbudenRegeln.Gewinn.ERDBEERSEKT
							? 1.0f : 1.5f);
		}
		// Every key receives the same three arguments: hits, shots per round and the token prize.
		spieler.sendSystemMessage(Component.translatable(meldung,
				treffer, e.schussJeRunde(), e.wertmarkenGewinn()));

		// The event fires for every finished round, NIETE included.
		KirmesEvents.RUNDE_GESCHOSSEN.invoker().geschossen(spieler, treffer, e.schussJeRunde());
	}

	@Override
	public void appendHoverText(ItemStack stapel, Item.TooltipContext kontext,
			TooltipDisplay anzeige, Consumer<Component> zeilen, TooltipFlag flag) {
		// Rifles without a round show no extra line; otherwise the line lists shots left, then
		// hits.
		KirmesKomponenten.Runde runde = stapel.get(KirmesKomponenten.RUNDE);
		if (runde != null) {
			zeilen.accept(Component.translatable("tooltip.schuetzenfest.luftgewehr.runde",
					runde.schuss(), runde.treffer()));
		}
	}
}
