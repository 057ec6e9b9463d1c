// Stand-in for TrinketSlotAccess (the Trinkets API): one place in a trinket inventory.
package eu.pb4.trinkets.api;

import net.minecraft.world.item.ItemStack;

public record TrinketSlotAccess(TrinketInventory inventory, int index) {
	public void set(ItemStack stack) {
		inventory.setItem(index, stack);
	}
}
