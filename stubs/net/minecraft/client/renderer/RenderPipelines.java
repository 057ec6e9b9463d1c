// Stand-in for RenderPipelines (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer;

public class RenderPipelines {
}
