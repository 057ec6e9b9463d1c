// Stand-in for ServerChunkCache (Minecraft), written from the mod's calls.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * The server's chunks. Every block of the flat world can be read and set at any time; a chunk counts as loaded
 * from the first time in a session that a player sees it, a ticket covers it or it is fetched, and then fires
 * the chunk load event with the structure starts the world holds for it. Chunks are not unloaded again.
 */
public class ServerChunkCache {
	private final ServerLevel level;
	private final ChunkGenerator generator = new ChunkGenerator();
	private final Set<ChunkPos> loaded = new HashSet<>();
	/** The chunks loaded in any session of this world (the host saves and loads them). */
	public final Set<ChunkPos> generated = new HashSet<>();
	/** The structure starts by the chunk that holds them (the host saves and loads them). */
	public final Map<ChunkPos, Map<Structure, StructureStart>> starts = new LinkedHashMap<>();

	public ServerChunkCache(ServerLevel level) {
		this.level = level;
	}

	public ChunkGenerator getGenerator() {
		return generator;
	}

	/** The chunk, loaded first if it is not yet: then the load event fires (generated: no session had it before). */
	public LevelChunk getChunk(int x, int z) {
		ChunkPos pos = new ChunkPos(x, z);
		LevelChunk chunk = new LevelChunk(level, pos, starts.getOrDefault(pos, Map.of()));
		if (loaded.add(pos)) ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk, generated.add(pos));
		return chunk;
	}

	/** Loads the chunks within radius (in chunks, a square) around the centre. */
	public void loadAround(ChunkPos centre, int radius) {
		for (int x = centre.x() - radius; x <= centre.x() + radius; x++) {
			for (int z = centre.z() - radius; z <= centre.z() + radius; z++) {
				if (!loaded.contains(new ChunkPos(x, z))) getChunk(x, z);
			}
		}
	}

	/** A ticket loads the chunks around it; as chunks stay loaded, its type's timeout changes nothing. */
	public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
		loadAround(pos, radius);
	}
}
