// Stand-in for ItemUtils (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
	private ItemUtils() {
	}

	/** Uses one of the empty stack; returns the filled one for the hand, or the rest with the filled one put in the inventory. */
	public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled) {
		if (player.hasInfiniteMaterials()) {
			player.getInventory().add(filled);
			return empty;
		}
		empty.shrink(1);
		if (empty.isEmpty()) return filled;
		player.getInventory().add(filled);
		return empty;
	}
}
