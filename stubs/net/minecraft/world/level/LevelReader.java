// Stand-in for LevelReader (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** A readable world: blocks, heights and build limits. */
public interface LevelReader extends BlockGetter {
	int getHeight(Heightmap.Types type, int x, int z);

	int getMinY();

	int getMaxY();

	default boolean isOutsideBuildHeight(BlockPos pos) {
		return pos.getY() < getMinY() || pos.getY() > getMaxY();
	}

	default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
		return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
	}
}
