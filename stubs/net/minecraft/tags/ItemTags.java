// Stand-in for ItemTags (Minecraft), written from the mod's calls: the item tags it checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class ItemTags {
	public static final TagKey<Item> BANNERS = tag("banners");

	private static TagKey<Item> tag(String name) {
		return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
	}
}
