// Stand-in for WalkTarget (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.phys.Vec3;

/** Where to walk, how fast, and how close (in blocks) counts as arrived. */
public class WalkTarget {
	private final PositionTracker target;
	private final float speedModifier;
	private final int closeEnoughDist;

	public WalkTarget(BlockPos pos, float speedModifier, int closeEnoughDist) {
		BlockPos p = pos.immutable();
		this.target = new PositionTracker() {
			@Override
			public Vec3 currentPosition() {
				// Bottom centre of the block here, where the game's block tracker gives its
				// centre, half a block higher.
				return Vec3.atBottomCenterOf(p);
			}

			@Override
			public BlockPos currentBlockPosition() {
				return p;
			}
		};
		this.speedModifier = speedModifier;
		this.closeEnoughDist = closeEnoughDist;
	}

	public WalkTarget(Entity entity, float speedModifier, int closeEnoughDist) {
		this.target = new PositionTracker() {
			@Override
			public Vec3 currentPosition() {
				return entity.position();
			}

			@Override
			public BlockPos currentBlockPosition() {
				return entity.blockPosition();
			}
		};
		this.speedModifier = speedModifier;
		this.closeEnoughDist = closeEnoughDist;
	}

	public PositionTracker getTarget() {
		return target;
	}

	public float getSpeedModifier() {
		return speedModifier;
	}

	public int getCloseEnoughDist() {
		return closeEnoughDist;
	}
}
