// Stand-in for ChunkPos (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

public class ChunkPos {
}
