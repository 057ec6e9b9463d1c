// Stand-in for OverlayTexture (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
	/** Packed overlay coordinates (u 0, v 10): no hurt or flash tint. */
	public static final int NO_OVERLAY = 10 << 16;
}
