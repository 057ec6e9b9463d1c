// Stand-in for TreeGrower (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.grower;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** Grows a sapling into a plain tree: a trunk of logs with a cube of leaves round its top. */
public class TreeGrower {
	public static final TreeGrower OAK = new TreeGrower(Blocks.OAK_LOG, Blocks.OAK_LEAVES);
	public static final TreeGrower BIRCH = new TreeGrower(Blocks.BIRCH_LOG, Blocks.BIRCH_LEAVES);

	private final Block log;
	private final Block leaves;

	private TreeGrower(Block log, Block leaves) {
		this.log = log;
		this.leaves = leaves;
	}

	/** False, leaving the sapling, when the space for the tree is not free. */
	public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState sapling, RandomSource random) {
		int height = 4 + random.nextInt(3);
		for (int y = 1; y <= height + 1; y++) {
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					BlockState s = level.getBlockState(pos.offset(x, y, z));
					if (!s.isAir() && !s.canBeReplaced()) return false;
				}
			}
		}
		for (int y = height - 2; y <= height + 1; y++) {
			int r = y > height ? 1 : 2;
			for (int x = -r; x <= r; x++) {
				for (int z = -r; z <= r; z++) level.setBlock(pos.offset(x, y, z), leaves.defaultBlockState(), Block.UPDATE_ALL);
			}
		}
		for (int y = 0; y < height; y++) level.setBlock(pos.above(y), log.defaultBlockState(), Block.UPDATE_ALL);
		return true;
	}
}
