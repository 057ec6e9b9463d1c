// Stand-in for FoodProperties (Minecraft), written from the mod's calls.
package net.minecraft.world.food;

public class FoodProperties {
	public static class Builde {
	}
	public static class Builder {
	}
}
