// Stand-in for ItemCooldowns (Minecraft): per item, the ticks until it can be used again.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemCooldowns {
	private final Map<Item, Integer> remaining = new HashMap<>();

	public void addCooldown(ItemStack stack, int ticks) {
		remaining.put(stack.getItem(), ticks);
	}

	public boolean isOnCooldown(ItemStack stack) {
		return remaining.containsKey(stack.getItem());
	}

	/** The host's stand-in for the cooldown packets the server sends its client: the client's copy takes these. */
	public void copyFrom(ItemCooldowns from) {
		remaining.clear();
		remaining.putAll(from.remaining);
	}

	public void tick() {
		remaining.replaceAll((i, t) -> t - 1);
		remaining.values().removeIf(t -> t <= 0);
	}
}
