// Stand-in for Inventory (Minecraft), written from the mod's calls: a player's 36 slots, 0-8 the hotbar.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
	public static final int SIZE = 36;

	public final Player player;
	private final ItemStack[] items = new ItemStack[SIZE];
	private int selected;

	public Inventory(Player player) {
		this.player = player;
		java.util.Arrays.fill(items, ItemStack.EMPTY);
	}

	public int getContainerSize() {
		return SIZE;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
	}

	public int getSelectedSlot() {
		return selected;
	}

	public void setSelectedSlot(int slot) {
		selected = slot;
	}

	public ItemStack getSelectedItem() {
		return items[selected];
	}

	/** Puts the whole stack into the first empty slot, leaving it empty; false if there is none. */
	public boolean add(ItemStack stack) {
		if (stack.isEmpty()) return false;
		for (ItemStack s : items) {
			if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, stack)) continue;
			int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
			s.setCount(s.getCount() + n);
			stack.shrink(n);
			if (stack.isEmpty()) return true;
		}
		for (int i = 0; i < SIZE; i++) {
			if (items[i].isEmpty()) {
				items[i] = stack.copy();
				stack.setCount(0);
				return true;
			}
		}
		return false;
	}

	public void setChanged() {
	}
}
