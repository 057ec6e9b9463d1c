package io.github.galvoto.schuetzenfest;

import io.github.galvoto.schuetzenfest.gewehr.Schuetzengewehr;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class ModItems {

	public static final ResourceKey<Item> SCHUETZENGEWEHR_KEY = key("schuetzengewehr");

	/**
	 * stacksTo(1) keeps every gun in its own inventory slot.
	 */
	public static final Item SCHUETZENGEWEHR = register(
			SCHUETZENGEWEHR_KEY,
			Schuetzengewehr::new,
			new Item.Properties().stacksTo(1)
	);

	private ModItems() {
	}

	private static ResourceKey<Item> key(String name) {
		// Every item key lives in the mod namespace, e.g. "schuetzengewehr" becomes
		// schuetzenfest:schuetzengewehr.
		return ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
	}

	/**
	 * Registriert ein Item unter seinem Schlüssel.
	 * Die Eigenschaften bekommen ihre ID erst hier mit, also nachdem ihr
	 * Schlüssel schon feststeht
	 */
	private static Item register(
			ResourceKey<Item> schluessel,
			Function<Item.Properties, Item> fabrik,
			Item.Properties eigenschaften
	) {
		// The Item constructor reads the id from the properties, so setId must come before the
		// factory builds the item.
		Item gegenstand = fabrik.apply(eigenschaften.setId(schluessel));
		return Registry.register(BuiltInRegistries.ITEM, schluessel, gegenstand);
	}

	/**
	 * Lädt die Klasse — und damit alle {@code register(...)}-Aufrufe oben —
	 * zum passenden Zeitpunkt.
	 */
	static void register() {
	}
}
