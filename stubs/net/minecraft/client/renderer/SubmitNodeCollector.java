// Stand-in for SubmitNodeCollector (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
	public static class CustomGeometryRenderer {
	}
}
