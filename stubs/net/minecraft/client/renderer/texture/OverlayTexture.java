// Stand-in for OverlayTexture (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
