// Stand-in for SpecialModelRenderers (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.special;

public class SpecialModelRenderers {
}
