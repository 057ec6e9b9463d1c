// Stand-in for ServerChunkCache (Minecraft), written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The server's chunks: the stand-in's flat world has every chunk loaded, so tickets change nothing. */
public class ServerChunkCache {
	private final ChunkGenerator generator = new ChunkGenerator();

	public ChunkGenerator getGenerator() {
		return generator;
	}

	public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
	}
}
