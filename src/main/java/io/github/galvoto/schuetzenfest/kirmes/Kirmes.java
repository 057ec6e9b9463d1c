package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.musik.KirmesMusikServer;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Einstiegspunkt der Kirmes: registriert alle ihre Teile und den eigenen Kreativmodus-Reiter.
 */
public final class Kirmes {

	private Kirmes() {
	}

	/** Der Kreativmodus-Reiter der Kirmes. */
	public static final ResourceKey<CreativeModeTab> TAB_KEY = ResourceKey.create(
		BuiltInRegistries.CREATIVE_MODE_TAB.key(),
		Schuetzenfest.id("kirmes")
	);

	/** Registriert alle Teile der Kirmes, zuletzt den Kreativmodus-Reiter. */
	public static void register() {
		KirmesKomponenten.register();

		KirmesEntities.register();

		// Blöcke vor den Items
		KirmesBloecke.register();
		KirmesItems.register();

		// This only hooks up loading. The file is first read at server start, and until then the
		// defaults apply.
		KirmesConfig.register();

		KirmesMusikServer.register();

		BoxautomatBlock.register();

		// The sweets seller's gift callback goes first, so a heart given to a Schausteller is not
		// taken as a purchase at his booth.
		Suesswarenverkaeufer.register();
		Schausteller.register();
		Fischverkaeufer.register();

		// Der Reiter zum Schluss, wenn Blöcke und Items bereits registriert sind
		Registry.register(
			BuiltInRegistries.CREATIVE_MODE_TAB,
			TAB_KEY,
			FabricCreativeModeTab.builder()
				.icon(() -> new ItemStack(KirmesItems.ERDBEERSEKT))
				.title(Component.translatable("itemGroup.schuetzenfest.kirmes"))
				// Erst die Blöcke mit Item, dann die übrigen Items
				.displayItems((parameter, output) -> {
					// Runs when the tab's contents are built, not at registration, so every block
					// and item already exists here.
					for (Block block : KirmesBloecke.mitItem()) {
						output.accept(block);
					}
					KirmesItems.alle().forEach(output::accept);
				})
				.build()
		);
	}
}
