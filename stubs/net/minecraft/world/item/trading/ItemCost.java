// Stand-in for ItemCost (Minecraft), written from the mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What a trade asks for: an item and how many. */
public record ItemCost(Item item, int count) {
	public ItemStack itemStack() {
		return new ItemStack(item, count);
	}
}
