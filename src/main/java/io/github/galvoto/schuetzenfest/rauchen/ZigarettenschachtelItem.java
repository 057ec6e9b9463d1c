package io.github.galvoto.schuetzenfest.rauchen;

import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.Level;

/**
 * Die Zigarettenschachtel: ein Behälter mit einem Inhalt an Zigaretten. Rechtsklick zieht
 * genau eine Zigarette heraus und gibt sie über {@link Wertmarken} an den Spieler; ist
 * die Schachtel danach leer, verschwindet sie.
 */
public class ZigarettenschachtelItem extends Item {

	/** Sprachschlüssel der Tooltip-Zeile zum Inhalt (Höchstinhalt 20). */
	public static final String INHALT = "tooltip.schuetzenfest.zigarettenschachtel.inhalt";

	public ZigarettenschachtelItem(Properties properties) {
		super(properties);
	}

	/** Die enthaltenen Zigaretten; ohne gesetzten Wert ist die Schachtel voll (20). */
	public static int inhalt(ItemStack schachtel) {
		// A stack without the component counts as a full box of 20, so a freshly made box needs no
		// value set.
		return schachtel.getOrDefault(Rauchen.ZIGARETTEN, 20);
	}

	@Override
	public InteractionResult use(Level level, Player spieler, InteractionHand hand) {
		ItemStack schachtel = spieler.getItemInHand(hand);
		// Only the server takes a cigarette out. The client still answers SUCCESS but changes
		// nothing.
		if (spieler instanceof ServerPlayer sp) {
			entnehmen(sp, schachtel);
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Gibt dem Spieler eine Zigarette und senkt den Schachtel-Inhalt um eins; sinkt er auf 0,
	 * verschwindet die Schachtel. Ist nichts entnehmbar, wird der Stapel um eins verkleinert
	 * und {@code false} zurückgegeben.
	 */
	public static boolean entnehmen(ServerPlayer spieler, ItemStack schachtel) {
		int inhalt = inhalt(schachtel);
		// For a wrong item or an empty box the stack still shrinks by one and no cigarette is
		// given, so an empty box cannot stay in the hand.
		if (!schachtel.is(FestplatzItems.ZIGARETTENSCHACHTEL) || inhalt <= 0) {
			schachtel.shrink(1);
			return false;
		}
		int rest = RauchRegeln.nachEntnahme(inhalt);
		// At 0 the box is removed rather than stored with 0, so a box left in the inventory always
		// holds at least one.
		if (rest == 0) {
			schachtel.shrink(1);
		} else {
			schachtel.set(Rauchen.ZIGARETTEN, rest);
		}
		// The cigarette is handed out only after the box has been updated.
		Wertmarken.geben(spieler, new ItemStack(FestplatzItems.ZIGARETTE));
		spieler.level().playSound(null, spieler.blockPosition(), SoundEvents.BUNDLE_REMOVE_ONE, SoundSource.PLAYERS, 0.6f, 1.2f);
		return true;
	}

	@Override
	public void appendHoverText(ItemStack schachtel, TooltipContext context, TooltipDisplay anzeige, Consumer<Component> zeilen, TooltipFlag flag) {
		// The 20 shown here must match the default in inhalt.
		zeilen.accept(Component.translatable(INHALT, inhalt(schachtel), 20).withStyle(ChatFormatting.GRAY));
	}
}
