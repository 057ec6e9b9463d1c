// Stand-in for LevelChunk (Minecraft), written from the mod's calls.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
