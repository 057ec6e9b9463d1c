/*
 * Sells a cigarette pack when a player uses the block with an empty hand. On the server the click
 * runs a purchase: it reads the configured token price, debits it, books the takings in the club
 * cash, hands over a pack, and confirms with a message and a sound. The price is read again on
 * every purchase, so a config change applies to the next click.
 */
package io.github.galvoto.schuetzenfest.rauchen;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzConfig;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Der Zigarettenautomat: bucht den eingestellten Preis in Wertmarken ab, gibt eine
 * Zigarettenschachtel heraus und verbucht die Einnahme in der Vereinskasse.
 */
public class ZigarettenautomatBlock extends DekoBlock {

	/** Eine Schachtel gekauft. */
	public static final String GEKAUFT = "meldung.schuetzenfest.zigarettenautomat.gekauft";

	/** Die Wertmarken reichen nicht. */
	public static final String ZU_WENIG = "meldung.schuetzenfest.zigarettenautomat.zu_wenig";

	public ZigarettenautomatBlock(BlockBehaviour.Properties properties) {
		super(properties, new double[][]{{1, 0, 2, 15, 16, 16}}, false);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
		// Only a server player buys; the client returns SUCCESS without buying anything.
		if (spieler instanceof ServerPlayer sp) {
			kaufen(sp, pos);
		}
		return InteractionResult.SUCCESS;
	}

	/** @return ob eine Schachtel gekauft wurde */
	public static boolean kaufen(ServerPlayer spieler, BlockPos pos) {
		int preis = FestplatzConfig.aktuell().wertmarkenJeSchachtel();
		// A price of zero or less skips the debit entirely, so the pack is free. If the debit
		// fails, the method returns before anything is booked or handed out.
		if (preis > 0 && !Wertmarken.abbuchen(spieler, preis)) {
			spieler.sendOverlayMessage(Component.translatable(ZU_WENIG, preis));
			spieler.level().playSound(null, pos, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.6F, 1.2F);
			return false;
		}
		// This runs only after a successful debit or with no price at all, so the club cash
		// records what was actually charged; with a price of 0 it books 0.
		Vereinskassen.einnehmen(spieler, Buchungsart.AUTOMAT, preis);
		Wertmarken.geben(spieler, new ItemStack(FestplatzItems.ZIGARETTENSCHACHTEL));
		spieler.sendOverlayMessage(Component.translatable(GEKAUFT, preis));
		spieler.level().playSound(null, pos, SoundEvents.DISPENSER_DISPENSE, SoundSource.BLOCKS, 0.7F, 1.0F);
		return true;
	}
}
