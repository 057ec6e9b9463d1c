// Stand-in for SpecialModelRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
	public static class BakingContext {
	}
	public static class Unbaked<T> {
	}
}
