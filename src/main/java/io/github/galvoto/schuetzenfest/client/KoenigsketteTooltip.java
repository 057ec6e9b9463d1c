/*
 * Adds lines to the tooltip of any stack carrying the king-chain component: a gold line with term
 * of office and name, then either a gray line saying there are no predecessors or a gray heading
 * followed by each predecessor on its own numbered line.
 */
package io.github.galvoto.schuetzenfest.client;

import io.github.galvoto.schuetzenfest.koenig.KoenigsKomponenten;
import io.github.galvoto.schuetzenfest.koenig.KoenigsketteDaten;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Ergänzt den Tooltip der Königskette um den König samt Amtszeit und die
 * Reihe seiner Vorgänger.
 */
final class KoenigsketteTooltip {

	/**
	 * The translation for KOENIG receives the term of office as its first argument and the name as
	 * its second.
	 */
	static final String KOENIG = "tooltip.schuetzenfest.koenigskette.koenig";
	static final String VORGAENGER = "tooltip.schuetzenfest.koenigskette.vorgaenger";
	static final String KEINE_VORGAENGER = "tooltip.schuetzenfest.koenigskette.keine_vorgaenger";

	private KoenigsketteTooltip() {}

	static void register() {
		ItemTooltipCallback.EVENT.register((stack, context, flag, zeilen) -> {
			KoenigsketteDaten daten = stack.get(KoenigsKomponenten.KOENIGSKETTE);
			// Stacks without the component keep their tooltip unchanged.
			if (daten == null) return;
			zeilen.add(Component.translatable(KOENIG, daten.amtszeit(), daten.name())
					.withStyle(ChatFormatting.GOLD));
			if (daten.vorgaenger().isEmpty()) {
				zeilen.add(Component.translatable(KEINE_VORGAENGER).withStyle(ChatFormatting.GRAY));
			} else {
				zeilen.add(Component.translatable(VORGAENGER).withStyle(ChatFormatting.GRAY));
				// Numbering starts at one: index 0 renders as "  1. " plus the name, indented by
				// two spaces.
				for (int i = 0; i < daten.vorgaenger().size(); i++) {
					zeilen.add(Component.literal("  " + (i + 1) + ". " + daten.vorgaenger().get(i))
							.withStyle(ChatFormatting.GRAY));
				}
			}
		});
	}
}
