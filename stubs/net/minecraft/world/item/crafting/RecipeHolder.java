// Stand-in for RecipeHolder (Minecraft), written from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeHolder<T> {
}
