// Stand-in for Consumables (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemUseAnimation;

public final class Consumables {
	private Consumables() {
	}

	public static Consumable.Builder defaultFood() {
		return new Consumable.Builder(ItemUseAnimation.EAT);
	}

	public static Consumable.Builder defaultDrink() {
		return new Consumable.Builder(ItemUseAnimation.DRINK);
	}
}
