// Stand-in for Item (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public class Item {
	public static class Propertie {
	}
	public static class Properties {
	}
	public static class TooltipContext {
	}
}
