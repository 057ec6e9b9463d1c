// Stand-in for DynamicTexture (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
