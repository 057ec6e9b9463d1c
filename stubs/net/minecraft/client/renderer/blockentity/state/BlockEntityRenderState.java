// Stand-in for BlockEntityRenderState (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
