// Stand-in for StructureTemplate (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Blocks at positions relative to the template's origin. */
public class StructureTemplate {
	private final Map<BlockPos, BlockState> blocks;

	public StructureTemplate(Map<BlockPos, BlockState> blocks) {
		this.blocks = Map.copyOf(blocks);
	}

	/**
	 * Sets the blocks at pos, turned about pivot by the settings' rotation, through their processors,
	 * leaving out those outside the settings' box.
	 */
	public boolean placeInWorld(Level level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
		for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
			BlockPos rel = e.getKey();
			int x = rel.getX(), z = rel.getZ();
			for (int i = 0; i < settings.rotation.ordinal(); i++) {
				// a quarter turn clockwise seen from above, about the pivot (in template coordinates)
				int px = pivot.getX() - pos.getX(), pz = pivot.getZ() - pos.getZ();
				int nx = px - (z - pz), nz = pz + (x - px);
				x = nx;
				z = nz;
			}
			BlockPos at = pos.offset(x, rel.getY(), z);
			if (settings.boundingBox != null && !settings.boundingBox.isInside(at)) continue;
			BlockState s = e.getValue().rotate(settings.rotation);
			for (StructureProcessor p : settings.processors) s = p.process(s);
			level.setBlock(at, s, flags);
		}
		return true;
	}
}
