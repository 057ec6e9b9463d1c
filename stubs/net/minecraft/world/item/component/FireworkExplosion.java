// Stand-in for FireworkExplosion (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public class FireworkExplosion {
	public static class Shape {
	}
}
