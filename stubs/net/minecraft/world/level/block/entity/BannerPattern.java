// Stand-in for BannerPattern (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

/** A pattern painted on a banner: its texture id and its name's translation key. */
public record BannerPattern(Identifier assetId, String translationKey) {
}
