// Stand-in for ChunkGenerator (Minecraft): the flat overworld's generator; the structures are the starts the world holds.
package net.minecraft.world.level.chunk;

import java.util.Map;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
	/**
	 * The nearest start of these structures within radius chunks (a square), at the middle of its first piece;
	 * null if there is none.
	 */
	public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures, BlockPos from,
			int radius, boolean skipKnown) {
		Pair<BlockPos, Holder<Structure>> best = null;
		int cx = from.getX() >> 4, cz = from.getZ() >> 4;
		for (Map.Entry<ChunkPos, Map<Structure, StructureStart>> c : level.getChunkSource().starts.entrySet()) {
			if (Math.max(Math.abs(c.getKey().x() - cx), Math.abs(c.getKey().z() - cz)) > radius) continue;
			for (Holder<Structure> h : structures) {
				StructureStart s = c.getValue().get(h.value());
				if (s == null || !s.isValid()) continue;
				BlockPos p = s.getPieces().getFirst().getBoundingBox().getCenter();
				if (best == null || p.distSqr(from) < best.getFirst().distSqr(from)) best = new Pair<>(p, h);
			}
		}
		return best;
	}
}
