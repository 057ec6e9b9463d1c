// Stand-in for FoodData (Minecraft): a player's hunger (0..20) and saturation.
package net.minecraft.world.food;

public class FoodData {
	private int foodLevel = 20;
	private float saturationLevel = 5f;

	public void eat(int nutrition, float saturationModifier) {
		foodLevel = Math.min(20, foodLevel + nutrition);
		saturationLevel = Math.min(foodLevel, saturationLevel + nutrition * saturationModifier * 2f);
	}
}
