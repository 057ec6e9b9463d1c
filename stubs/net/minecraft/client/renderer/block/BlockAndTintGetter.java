// Stand-in for BlockAndTintGetter (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.block;

/** The world as seen when tinting blocks. */
public interface BlockAndTintGetter {
}
