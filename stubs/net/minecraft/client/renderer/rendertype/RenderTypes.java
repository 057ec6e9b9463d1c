// Stand-in for RenderTypes (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
}
