// Stand-in for FabricCreativeModeTab (the Fabric API): hands out a builder for a mod's own tab.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
	private FabricCreativeModeTab() {}

	public static CreativeModeTab.Builder builder() {
		return new CreativeModeTab.Builder();
	}
}
