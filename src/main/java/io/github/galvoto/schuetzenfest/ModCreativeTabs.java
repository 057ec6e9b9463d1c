/*
 * Defines the mod's single creative tab and its contents. The tab object is built once, during
 * class initialization, with the rifle as its icon, a translatable title and a callback that lists
 * the items to show. register() binds it to its key in the creative-tab registry. The contents
 * callback runs only when the game builds the tab's contents, not when this class loads.
 */
package io.github.galvoto.schuetzenfest;

import io.github.galvoto.schuetzenfest.dorf.WegBloecke;
import io.github.galvoto.schuetzenfest.handbuch.Handbuch;
import io.github.galvoto.schuetzenfest.kleidung.KleidungsItems;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Unser eigener Reiter im Kreativ-Katalog mit allen Gegenständen der Mod.
 */
public final class ModCreativeTabs {

	public static final String TITLE_KEY = "itemGroup.schuetzenfest";

	public static final ResourceKey<CreativeModeTab> SCHUETZENFEST_KEY =
			ResourceKey.create(
					BuiltInRegistries.CREATIVE_MODE_TAB.key(),
					Schuetzenfest.id("schuetzenfest")
			);

	public static final CreativeModeTab SCHUETZENFEST =
			FabricCreativeModeTab.builder()
					.icon(() -> new ItemStack(ModItems.SCHUETZENGEWEHR))
					.title(Component.translatable(TITLE_KEY))
					.displayItems((parameters, output) -> {
						// The order of the accept calls is the order shown in the tab.
						// Handbuch.erstelle() is called anew on every run of this callback.
						output.accept(ModItems.SCHUETZENGEWEHR);
						KleidungsItems.alle().values().forEach(output::accept);
						output.accept(Handbuch.erstelle());
						output.accept(WertmarkenRegister.WERTMARKE);
						output.accept(WertmarkenRegister.WERTMARKENKASSE_ITEM);
						output.accept(WegBloecke.MARSCHPFLASTER);
						output.accept(WegBloecke.MARSCHPFLASTER_TREPPE);
					})
					.build();

	private ModCreativeTabs() {
	}

	static void register() {
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, SCHUETZENFEST_KEY, SCHUETZENFEST);
	}
}
