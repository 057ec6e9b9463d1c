package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Der Hammer des Lukas-Spiels. Wie ein Bogen wird er gespannt; je laenger,
 * desto mehr Kraft. Beim Loslassen auf den Amboss wird geschlagen.
 */
public class LukasHammerItem extends Item {

	/** Maximale Nutzungsdauer in Ticks. */
	static final int DAUER = 72000;

	/** Reichweite zum Amboss in Bloecken. */
	static final double REICHWEITE = 4.5;

	/** Abklingzeit nach dem Schlagen, in Ticks. */
	static final int ABKLINGZEIT = 10;

	/**
	 * @param eigenschaften die Gegenstandseigenschaften des Hammers
	 */
	public LukasHammerItem(Item.Properties eigenschaften) {
		super(eigenschaften);
	}

	@Override
	public InteractionResult use(Level level, Player spieler, InteractionHand hand) {
		// During the cooldown the hammer cannot be drawn back.
		if (spieler.getCooldowns().isOnCooldown(spieler.getItemInHand(hand))) {
			return InteractionResult.FAIL;
		}
		// Dasselbe Zugmuster wie der Bogen, nur Hammer statt Pfeil
		spieler.startUsingItem(hand);
		// CONSUME keeps the use running until the player lets go.
		return InteractionResult.CONSUME;
	}

	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		return ItemUseAnimation.BOW;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity wer) {
		// 72000 ticks is far longer than anyone holds the button. The time held is always computed
		// as DAUER minus the remaining ticks.
		return DAUER;
	}

	@Override
	public void onUseTick(Level level, LivingEntity wer, ItemStack stack, int restTicks) {
		// Updated every second tick. The bar is 20 cells wide and grows with the time held.
		if (wer instanceof ServerPlayer spieler && restTicks % 2 == 0) {
			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.lukas.kraft",
					LukasRegeln.balken(DAUER - restTicks, 20)));
		}
	}

	@Override
	public boolean releaseUsing(ItemStack stack, Level level, LivingEntity wer, int restTicks) {
		if (wer instanceof ServerPlayer spieler) {
			int tick = DAUER - restTicks;
			// Released after fewer than 5 ticks, there is no strike and no cooldown.
			if (tick < 5) {
				spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.lukas.zu_frueh"));
				return false;
			}

			// Strahl entlang der Blickrichtung des Spielers
			Vec3 start = spieler.getEyePosition();
			// Reach is 4.5 blocks from the eyes. Blocks in front of the anvil stop the ray.
			Vec3 ende = start.add(spieler.getLookAngle().scale(REICHWEITE));
			BlockHitResult treffer = level.clip(new ClipContext(start, ende,
					ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, spieler));

			if (treffer.getType() == HitResult.Type.BLOCK
					&& level.getBlockState(treffer.getBlockPos()).is(KirmesBloecke.LUKAS_AMBOSS)) {
				// Kraft aus der Spannzeit plus einem Zufallsanteil
				int kraft = LukasRegeln.kraft(tick, spieler.getRandom().nextInt(16));
				// The cooldown starts before the strike, so it applies even when the strike is
				// refused for lack of a mast, readiness or tokens.
				spieler.getCooldowns().addCooldown(stack, ABKLINGZEIT);
				return LukasAmbossBlock.schlagen(spieler, treffer.getBlockPos(), kraft);
			}

			spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.lukas.daneben"));
		}
		// Also false on the client and after a miss.
		return false;
	}
}
