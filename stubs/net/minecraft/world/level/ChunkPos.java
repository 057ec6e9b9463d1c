// Stand-in for ChunkPos (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

/** A 16 by 16 column of the world, by chunk coordinates. */
public record ChunkPos(int x, int z) {
}
