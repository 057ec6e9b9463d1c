// Stand-in for RecipeHolder (Minecraft), written from the mod's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

/** A loaded recipe with its id. */
public record RecipeHolder<T>(ResourceKey<?> id, T value) {
}
