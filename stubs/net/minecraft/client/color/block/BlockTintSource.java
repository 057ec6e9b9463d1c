// Stand-in for BlockTintSource (Minecraft's client), written from the mod's calls.
package net.minecraft.client.color.block;

public class BlockTintSource {
}
