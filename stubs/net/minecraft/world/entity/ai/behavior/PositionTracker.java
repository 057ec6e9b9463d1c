// Stand-in for PositionTracker (Minecraft): a position that may follow a block or an entity.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface PositionTracker {
	Vec3 currentPosition();

	BlockPos currentBlockPosition();
}
