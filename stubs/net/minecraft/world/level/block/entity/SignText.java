// Stand-in for SignText (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** The lines on one side of a sign, with their filtered form, colour and glow. */
public record SignText(List<Component> messages, List<Component> filteredMessages, DyeColor color, boolean hasGlowingText) {
}
