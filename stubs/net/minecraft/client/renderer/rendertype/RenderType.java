// Stand-in for RenderType (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
}
