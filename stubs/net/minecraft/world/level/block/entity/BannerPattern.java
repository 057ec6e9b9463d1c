// Stand-in for BannerPattern (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class BannerPattern {
}
