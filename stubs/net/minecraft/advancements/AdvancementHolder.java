// Stand-in for AdvancementHolder (Minecraft), written from the mod's calls: a loaded advancement by its id.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id) {
}
