// Stand-in for BlockHitResult (Minecraft), written from the mod's calls: a ray hitting a block face, or missing.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
	private final Direction direction;
	private final BlockPos blockPos;
	private boolean miss;

	/** inside: whether the ray started inside the block (not kept; no caller asks) */
	public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
		super(location);
		this.direction = direction;
		this.blockPos = blockPos;
	}

	public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
		BlockHitResult r = new BlockHitResult(location, direction, blockPos, false);
		r.miss = true;
		return r;
	}

	public BlockPos getBlockPos() {
		return blockPos;
	}

	@Override
	public Type getType() {
		return miss ? Type.MISS : Type.BLOCK;
	}
}
