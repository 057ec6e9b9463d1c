// Stand-in for RenderLayer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T, U> {
}
