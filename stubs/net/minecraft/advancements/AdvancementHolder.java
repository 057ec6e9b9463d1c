// Stand-in for AdvancementHolder (Minecraft), written from the mod's calls: a loaded advancement by its id.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Done when every criterion is granted; title is that of its display (null without one, so it shows no toast). */
public record AdvancementHolder(Identifier id, Set<String> criteria, Component title) {
}
