/*
 * Sets up the whole festival-evening feature. It calls the register methods of the block, item,
 * config, sound, song and event classes in a fixed sequence, then registers a creative tab. The
 * tab uses the DJ console as its icon and lists every festival block, every stage block and the
 * festival torch item.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festabend.lieder.EigeneLieder;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Registriert alle Teile des Festabends samt eigenem Kreativ-Tab. */
public final class Festabend {

	/**
	 * The key lives in the mod's own namespace under the path "festabend" and is reused to
	 * register the tab below.
	 */
	public static final ResourceKey<CreativeModeTab> TAB_KEY = ResourceKey.create(
			BuiltInRegistries.CREATIVE_MODE_TAB.key(),
			Schuetzenfest.id("festabend"));

	private Festabend() { }

	public static void register() {
		FestabendBloecke.register();
		BuehnenBloecke.register();
		FestabendItems.register();
		FestabendConfig.register();
		// This empty method only forces class loading, whose static block registers one sound
		// event per custom-title slot.
		DjTitelSounds.register();
		EigeneLieder.register();
		Feiern.register();
		Zeltfeier.register();
		Kirmesbummel.register();
		Zapfenstreich.register();
		Liveband.register();
		Songwuensche.register();
		Musikuhr.register();
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB_KEY,
				FabricCreativeModeTab.builder()
						.icon(() -> new ItemStack(FestabendBloecke.DJ_PULT))
						.title(Component.translatable("itemGroup.schuetzenfest.festabend"))
						.displayItems((params, output) -> {
							// The items are collected when the game builds the tab contents, not
							// at registration time.
							for (Block block : FestabendBloecke.alle()) {
								output.accept(block);
							}
							for (Block block : BuehnenBloecke.alle()) {
								output.accept(block);
							}
							output.accept(FestabendItems.FESTFACKEL);
						})
						.build());
	}
}
