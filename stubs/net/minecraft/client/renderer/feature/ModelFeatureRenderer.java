// Stand-in for ModelFeatureRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
	/** Block-breaking cracks over a model. */
	public static class CrumblingOverlay {
	}
}
