// Stand-in for Stats (Minecraft), written from the mod's calls.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
	public static final StatType<Item> ITEM_USED = new StatType<>("used");
}
