// Stand-in for ModelFeatureRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
	public static class CrumblingOverlay {
	}
}
