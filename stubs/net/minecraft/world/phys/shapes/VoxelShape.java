// Stand-in for VoxelShape (Minecraft), written from the mod's calls: a union of boxes in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
	final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) {
		this.boxes = boxes;
	}

	public boolean isEmpty() {
		return boxes.isEmpty();
	}

	/** Lowest coordinate along the axis; +infinity when empty. */
	public double min(Direction.Axis a) {
		double m = Double.POSITIVE_INFINITY;
		for (AABB b : boxes) m = Math.min(m, a == Direction.Axis.X ? b.minX : a == Direction.Axis.Y ? b.minY : b.minZ);
		return m;
	}

	/** Highest coordinate along the axis; -infinity when empty. */
	public double max(Direction.Axis a) {
		double m = Double.NEGATIVE_INFINITY;
		for (AABB b : boxes) m = Math.max(m, a == Direction.Axis.X ? b.maxX : a == Direction.Axis.Y ? b.maxY : b.maxZ);
		return m;
	}
}
