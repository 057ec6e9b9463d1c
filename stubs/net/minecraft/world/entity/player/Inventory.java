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

	/**
	 * Tops up stacks of the same item, then fills empty slots, each up to the item's stack size; takes what it puts
	 * in from the stack. False if some of it did not fit (it stays in the stack).
	 */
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
				items[i] = stack.split(stack.getMaxStackSize());
				if (stack.isEmpty()) return true;
			}
		}
		return false;
	}

	public void setChanged() {
	}
}
