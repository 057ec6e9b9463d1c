/*
 * Registers the module's block and items in the vanilla registries while the class initializes,
 * and collects items for the creative tab. Static fields run top to bottom, so every item(...)
 * call registers its item and appends it to CREATIVE in declaration order. block registers a block
 * together with its BlockItem, which is not added to that list. register hooks the tab event, and
 * touching the class from there is what triggers all the registrations above.
 */
package io.github.galvoto.schuetzenfest.fest;

import io.github.galvoto.schuetzenfest.ModCreativeTabs;
import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.musik.InstrumentItem;
import io.github.galvoto.schuetzenfest.musik.Stimme;
import io.github.galvoto.schuetzenfest.musik.TambourmajorstabItem;
import io.github.galvoto.schuetzenfest.orden.OrdenArt;
import io.github.galvoto.schuetzenfest.orden.OrdenItem;
import io.github.galvoto.schuetzenfest.umzug.UmzugsmarkerBlock;
import io.github.galvoto.schuetzenfest.vogelschuss.WandItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Die Blöcke und Gegenstände des Fest-Moduls: der Umzugsmarker, die
 * Instrumente, der Tambourmajorstab, der Taktstock, die Orden und die
 * Königsscheibe. Alle über {@link #item} angelegten Items kommen in den
 * Schützenfest-Reiter des Kreativmenüs.
 */
public final class FestInhalte {

	/**
	 * Must stay the first static field: item() adds to it during static initialization, and a
	 * later declaration would still be null at the first call.
	 */
	private static final List<Item> CREATIVE = new ArrayList<>();

	/** Der Umzugsmarker. */
	public static final ResourceKey<Block> UMZUGSMARKER_KEY = ResourceKey
			.create(Registries.BLOCK, Schuetzenfest.id("umzugsmarker"));
	/**
	 * Registered through block(), so the marker's item stays out of CREATIVE. noLootTable means
	 * breaking it drops nothing, and randomTicks turns on random ticks for the block.
	 */
	public static final Block UMZUGSMARKER = block(UMZUGSMARKER_KEY,
			UmzugsmarkerBlock::new,
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_YELLOW)
					.strength(0.3F).sound(SoundType.WOOD)
					.noOcclusion()
					.randomTicks()
					.noLootTable());

	/** Die Instrumente, eines je Stimme. */
	public static final Map<Stimme, Item> INSTRUMENTE =
			new EnumMap<>(Stimme.class);
	static {
		// One instrument per Stimme, each registered under stimme.id() and limited to a stack of
		// one.
		for (Stimme stimme : Stimme.values()) {
			INSTRUMENTE.put(stimme, item(stimme.id(),
					p -> new InstrumentItem(stimme, p),
					new Item.Properties().stacksTo(1)));
		}
	}

	/** Der Tambourmajorstab. */
	public static final Item TAMBOURMAJORSTAB = item("tambourmajorstab",
			TambourmajorstabItem::new, new Item.Properties().stacksTo(1));

	/** Der Taktstock; dieselbe Item-Klasse wie der Tambourmajorstab. */
	public static final Item TAKTSTOCK = item("taktstock",
			TambourmajorstabItem::new, new Item.Properties().stacksTo(1));

	/** Die Orden, einer je Ordensart. */
	public static final Map<OrdenArt, Item> ORDEN =
			new EnumMap<>(OrdenArt.class);
	static {
		// The switch expression has no default, so every OrdenArt constant needs a case and a new
		// kind without one will not compile.
		for (OrdenArt art : OrdenArt.values()) {
			// Seltenheit nach dem Rang des Ordens.
			Rarity seltenheit = switch (art) {
				case KOENIGSSCHUSS, JUBILAEUM,
						EHRENNADEL_GOLD -> Rarity.EPIC;
				case EHRENNADEL_BRONZE,
						EHRENNADEL_SILBER -> Rarity.RARE;
				case PREISSCHIESSEN, PARADESCHRITT,
						SPIELMANN, SCHMUECKER -> Rarity.RARE;
				case FESTORDEN -> Rarity.UNCOMMON;
			};
			// Medals stack to 16 and are registered under itemId(), not id().
			ORDEN.put(art, item(art.itemId(), p -> new OrdenItem(art, p),
					new Item.Properties().stacksTo(16).rarity(seltenheit)));
		}
	}

	/** Die Königsscheibe. */
	public static final Item KOENIGSSCHEIBE = item("koenigsscheibe",
			WandItem::new, new Item.Properties().stacksTo(1)
					.rarity(Rarity.EPIC));

	private FestInhalte() { }

	/** Die Items für den Kreativ-Reiter, unveränderlich. */
	public static List<Item> creativeItems() {
		// A read-only view of the live list, so later registrations show up in it too.
		return Collections.unmodifiableList(CREATIVE);
	}

	private static Item item(String name,
			Function<Item.Properties, Item> fabrik,
			Item.Properties eigenschaften) {
		ResourceKey<Item> schluessel = ResourceKey.create(Registries.ITEM,
				Schuetzenfest.id(name));
		// The key is set on the properties before the factory builds the item, so the item is
		// created already knowing its id.
		Item item = Registry.register(BuiltInRegistries.ITEM, schluessel,
				fabrik.apply(eigenschaften.setId(schluessel)));
		CREATIVE.add(item);
		return item;
	}

	/** Ein Block mit eigenem Item, wie bei Vanilla. */
	private static Block block(ResourceKey<Block> schluessel,
			Function<BlockBehaviour.Properties, Block> fabrik,
			BlockBehaviour.Properties eigenschaften) {
		// The block item reuses the block's identifier, and useBlockDescriptionPrefix makes it
		// take its name from the block's translation key.
		Block block = Registry.register(BuiltInRegistries.BLOCK, schluessel,
				fabrik.apply(eigenschaften.setId(schluessel)));
		ResourceKey<Item> itemSchluessel = ResourceKey.create(
				Registries.ITEM, schluessel.identifier());
		Registry.register(BuiltInRegistries.ITEM, itemSchluessel,
				new BlockItem(block, new Item.Properties()
						.useBlockDescriptionPrefix().setId(itemSchluessel)));
		return block;
	}

	/** Trägt die Items in den Schützenfest-Reiter des Kreativmenüs ein. */
	public static void register() {
		// Whenever the tab's contents are built, the collected items are appended in registration
		// order.
		CreativeModeTabEvents.modifyOutputEvent(
				ModCreativeTabs.SCHUETZENFEST_KEY)
				.register(tab -> CREATIVE.forEach(tab::accept));
	}
}
