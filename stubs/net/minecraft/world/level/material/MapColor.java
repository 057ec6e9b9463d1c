// Stand-in for MapColor (Minecraft), written from the mod's calls.
package net.minecraft.world.level.material;

public class MapColor {
	public static class Brightness {
	}
}
