/*
 * Registers the festival torch item, which stacks to 16, while the class initializes. register()
 * has an empty body, so calling it only forces the class to load and run that registration.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** Items des Festabend-Moduls. */
public final class FestabendItems {

	private FestabendItems() {
	}

	public static final Item FESTFACKEL = registriere("festfackel", new Item.Properties().stacksTo(16));

	private static Item registriere(String name, Item.Properties eigenschaften) {
		// The item id is the name passed in, as with the blocks.
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(eigenschaften.setId(key)));
	}

	/** Lädt die Item-Klasse durch. */
	static void register() {
	}
}
