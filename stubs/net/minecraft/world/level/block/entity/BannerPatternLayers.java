// Stand-in for BannerPatternLayers (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class BannerPatternLayers {
	public static class Builde {
	}
}
