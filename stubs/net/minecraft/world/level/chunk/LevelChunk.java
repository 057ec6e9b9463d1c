// Stand-in for LevelChunk (Minecraft), written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A 16 by 16 column of a level, with the structure starts the world holds for it. */
public class LevelChunk {
	private final Level level;
	private final ChunkPos pos;
	private final Map<Structure, StructureStart> starts;

	public LevelChunk(Level level, ChunkPos pos) {
		this(level, pos, Map.of());
	}

	public LevelChunk(Level level, ChunkPos pos, Map<Structure, StructureStart> starts) {
		this.level = level;
		this.pos = pos;
		this.starts = starts;
	}

	public Map<Structure, StructureStart> getAllStarts() {
		return starts;
	}
}
