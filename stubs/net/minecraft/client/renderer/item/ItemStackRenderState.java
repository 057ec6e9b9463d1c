// Stand-in for ItemStackRenderState (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.item;

public class ItemStackRenderState {
	/** The enchantment glint drawn over an item. */
	public enum FoilType {
		NONE, STANDARD, SPECIAL
	}
}
