// Stand-in for Heightmap (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
	/** Which blocks count for a height: the height is one above the topmost block that counts. */
	public enum Types {
		WORLD_SURFACE(s -> !s.isAir()),
		MOTION_BLOCKING(Types::blocksMotion),
		MOTION_BLOCKING_NO_LEAVES(s -> blocksMotion(s) && !s.is(BlockTags.LEAVES));

		private final Predicate<BlockState> counts;

		Types(Predicate<BlockState> counts) {
			this.counts = counts;
		}

		public Predicate<BlockState> isOpaque() {
			return counts;
		}

		private static boolean blocksMotion(BlockState s) {
			return !s.isAir() && s.getBlock().properties().hasCollision || !s.getFluidState().isEmpty();
		}
	}
}
