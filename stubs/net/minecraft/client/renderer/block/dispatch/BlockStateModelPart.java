// Stand-in for BlockStateModelPart (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.block.dispatch;

public class BlockStateModelPart {
}
