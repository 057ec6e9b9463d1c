// Stand-in for Consumable (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public class Consumable {
	public static class Builder {
	}
}
