// Stand-in for LevelData (Minecraft), written from the mod's calls.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
	/** Where players respawn: dimension, position and facing. */
	record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
		public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
			return new RespawnData(dimension, pos, yaw, pitch);
		}
	}
}
