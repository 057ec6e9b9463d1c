// Stand-in for MerchantScreen (Minecraft's client): a trader's offers, one button each, over the server's trading menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Each offer shows its cost (and the base price when a special price moves it), its result and whether it is sold out;
 * clicking one trades it once. The stand-in client has no menu of its own: the clicks reach the server's menu in memory
 * (the select-trade packet).
 */
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
	private final MerchantMenu menu;

	public MerchantScreen(MerchantMenu menu, Component title) {
		super(title);
		this.menu = menu;
	}

	@Override
	protected void init() {
		for (int i = 0; i < menu.getOffers().size(); i++) {
			int angebot = i;
			addRenderableWidget(Button.builder(beschriftung(menu.getOffers().get(i)), b -> {
				menu.trade(angebot);
				rebuildWidgets();
			}).bounds(width / 2 - 120, 30 + i * 22, 240, 20).build());
		}
	}

	private static Component beschriftung(MerchantOffer angebot) {
		ItemStack kosten = angebot.getCostA(), ergebnis = angebot.getResult();
		int grundpreis = angebot.getBaseCostA().getCount();
		return Component.literal(kosten.getCount() + (grundpreis != kosten.getCount() ? " (statt " + grundpreis + ")" : "") + " "
				+ kosten.getHoverName().getString() + " → " + ergebnis.getCount() + " " + ergebnis.getHoverName().getString()
				+ (angebot.isOutOfStock() ? " – ausverkauft" : ""));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.centeredText(font, title, width / 2, 12, 0xFFFFFF);
	}

	@Override
	public void removed() {
		menu.removed();
	}
}
