// Stand-in for BlockEntityRenderers (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderers {
}
