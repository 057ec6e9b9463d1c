// Stand-in for RenderLayerParent (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity;

public class RenderLayerParent<T, U> {
}
