package io.github.galvoto.schuetzenfest.rauchen;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/**
 * Eine Zigarette.
 *
 * <p>Benutzen raucht eine auf und hebt den Rauchpegel des Spielers. Rechtsklick auf
 * einen erwachsenen Dorfbewohner schenkt ihm eine aus dem Stapel in der Hand.
 */
public class ZigaretteItem extends Item {

	public ZigaretteItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player spieler, InteractionHand hand) {
		// Only starts the use. Smoking takes effect in finishUsingItem once the duration has run.
		spieler.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}

	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		// Wie ein Horn an den Mund gehalten.
		return ItemUseAnimation.TOOT_HORN;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity wer) {
		// 60 ticks, three seconds of use.
		return RauchRegeln.RAUCHDAUER_SPIELER;
	}

	/** Beim Rauchen steigt jede Sekunde Rauch auf. */
	@Override
	public void onUseTick(Level level, LivingEntity wer, ItemStack stack, int restTicks) {
		// restTicks counts down from 60, so smoke rises at 50, 30 and 10: three puffs.
		if (level instanceof ServerLevel server && (restTicks % 20) == 10) {
			Rauchen.rauch(server, wer, 2);
		}
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity wer) {
		if (level instanceof ServerLevel server) {
			server.playSound(null, wer.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.2F, 1.8F);
			Rauchen.rauch(server, wer, 3);
			// Aufgeraucht.
			stack.consume(1, wer);
			if (wer instanceof ServerPlayer spieler) {
				Rauchen.geraucht(spieler);
			}
		}
		return stack;
	}

	/** Gibt einem erwachsenen Dorfbewohner eine Zigarette. */
	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player spieler, LivingEntity ziel, InteractionHand hand) {
		// Baby villagers fall through to PASS, so the normal interaction applies.
		if (ziel instanceof Villager v && !v.isBaby()) {
			if (spieler instanceof ServerPlayer sp) {
				// SUCCESS is returned even when the villager refuses, and on the client as well.
				Rauchen.vomSpielerGeben(sp, v, sp.getItemInHand(hand));
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}
}
