// Stand-in for TrinketInventory (the Trinkets API): the stacks of one trinket slot.
package eu.pb4.trinkets.api;

import net.minecraft.world.item.ItemStack;

public final class TrinketInventory {
	private final ItemStack[] stacks;

	TrinketInventory(int size) {
		stacks = new ItemStack[size];
		java.util.Arrays.fill(stacks, ItemStack.EMPTY);
	}

	public int getContainerSize() {
		return stacks.length;
	}

	public ItemStack getItem(int slot) {
		return stacks[slot];
	}

	public void setItem(int slot, ItemStack stack) {
		stacks[slot] = stack;
	}
}
