// Stand-in for Shapes (Minecraft), written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
	private static final VoxelShape EMPTY = new VoxelShape(List.of());

	private Shapes() {
	}

	public static VoxelShape empty() {
		return EMPTY;
	}

	/** A box in block units (0 to 1). */
	public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
		return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
	}

	public static VoxelShape or(VoxelShape first, VoxelShape... others) {
		List<AABB> all = new ArrayList<>(first.boxes);
		for (VoxelShape s : others) all.addAll(s.boxes);
		return new VoxelShape(List.copyOf(all));
	}
}
