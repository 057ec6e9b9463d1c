/*
 * Item bound to one fixed OrdenArt, which adds a grey translated description line to its tooltip.
 */
package io.github.galvoto.schuetzenfest.orden;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Ein Orden-Item; zeigt im Tooltip eine Beschreibung seiner Art.
 */
public class OrdenItem extends Item {

	/**
	 * Set once in the constructor and read by the wear rules through art().
	 */
	private final OrdenArt art;

	public OrdenItem(OrdenArt art, Properties properties) {
		super(properties);
		this.art = art;
	}

	public OrdenArt art() {
		return art;
	}

	public String beschreibungsSchluessel() {
		// For FESTORDEN this yields "item.schuetzenfest.orden_festorden.beschreibung".
		return "item.schuetzenfest." + art.itemId() + ".beschreibung";
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
								Consumer<Component> text, TooltipFlag flag) {
		text.accept(Component.translatable(beschreibungsSchluessel()).withStyle(ChatFormatting.GRAY));
	}
}
