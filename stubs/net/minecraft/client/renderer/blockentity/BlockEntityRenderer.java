// Stand-in for BlockEntityRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T, U> {
}
