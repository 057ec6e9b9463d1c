// Stand-in for RecipeManager (Minecraft), written from the mod's calls: the recipes loaded from data packs (none in the stand-in).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;

public class RecipeManager {
	private final Collection<RecipeHolder<?>> recipes = new ArrayList<>();

	public Collection<RecipeHolder<?>> getRecipes() {
		return recipes;
	}
}
