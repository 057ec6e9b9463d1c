// Stand-in for Items (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;

/** The vanilla items the mod names, registered in the item registry. */
public final class Items {
	public static final Item AIR = register("air", 64);
	public static final Item ARROW = register("arrow", 64);
	public static final Item BOOK = register("book", 64);
	public static final Item BOW = Registry.register(BuiltInRegistries.ITEM, key("bow"), new BowItem(new Item.Properties().stacksTo(1).setId(key("bow"))));
	public static final Item BOWL = register("bowl", 64);
	public static final Item BREAD = register("bread", 64);
	public static final Item BUCKET = register("bucket", 16);
	public static final Item CARROT = register("carrot", 64);
	public static final Item COCOA_BEANS = register("cocoa_beans", 64);
	public static final Item CROSSBOW = register("crossbow", 1);
	public static final Item EMERALD = register("emerald", 64);
	public static final Item FIREWORK_ROCKET = register("firework_rocket", 64);
	public static final Item GLOW_BERRIES = register("glow_berries", 64);
	public static final Item IRON_AXE = register("iron_axe", 1);
	public static final Item IRON_HOE = register("iron_hoe", 1);
	public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
	public static final Item IRON_SHOVEL = register("iron_shovel", 1);
	public static final Item IRON_SWORD = register("iron_sword", 1);
	public static final Item LEAD = register("lead", 64);
	public static final Item MELON_SLICE = register("melon_slice", 64);
	public static final Item OAK_SAPLING = register("oak_sapling", 64);
	public static final Item PAPER = register("paper", 64);
	public static final Item POTATO = register("potato", 64);
	public static final Item RED_DYE = register("red_dye", 64);
	public static final Item SHEARS = register("shears", 1);
	public static final Item SPRUCE_FENCE = register("spruce_fence", 64);
	public static final Item SUGAR = register("sugar", 64);
	public static final Item WATER_BUCKET = register("water_bucket", 1);
	public static final Item WHEAT = register("wheat", 64);
	public static final Item WHEAT_SEEDS = register("wheat_seeds", 64);
	public static final Item WRITTEN_BOOK = register("written_book", 16);

	static {
		// the dye and the banner of each colour (red_dye is above); banners are in the banners tag
		for (DyeColor farbe : DyeColor.values()) {
			String name = farbe.name().toLowerCase(Locale.ROOT);
			if (farbe != DyeColor.RED) register(name + "_dye", 64);
			register(name + "_banner", 16).tags.add(ItemTags.BANNERS);
		}
	}

	private Items() {
	}

	/**
	 * Each item made here is a plain Item, so bread, carrots and the other foods have no food
	 * properties and using them passes. The crossbow, tools and shears also have none of their own
	 * behaviour, unlike in Minecraft.
	 */
	private static Item register(String name, int stackSize) {
		return Registry.register(BuiltInRegistries.ITEM, key(name), new Item(new Item.Properties().stacksTo(stackSize).setId(key(name))));
	}

	private static ResourceKey<Item> key(String name) {
		return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
	}
}
