// Stand-in for ItemTooltipCallback (the Fabric API): listeners that add tooltip lines.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Runs each listener in registration order to add tooltip lines.
 */
@FunctionalInterface
public interface ItemTooltipCallback {
	Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class, l -> (s, c, f, z) -> {
		for (ItemTooltipCallback h : l) h.getTooltip(s, c, f, z);
	});

	void getTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag type, List<Component> lines);
}
