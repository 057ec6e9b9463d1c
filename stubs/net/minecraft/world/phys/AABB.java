// Stand-in for AABB (Minecraft), written from the mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * Unlike Minecraft's AABB, this stub does not override equals or hashCode, so boxes with the same
 * bounds compare by identity.
 */
public class AABB {
	public final double minX, minY, minZ, maxX, maxY, maxZ;

	public AABB(double x0, double y0, double z0, double x1, double y1, double z1) {
		minX = Math.min(x0, x1);
		minY = Math.min(y0, y1);
		minZ = Math.min(z0, z1);
		maxX = Math.max(x0, x1);
		maxY = Math.max(y0, y1);
		maxZ = Math.max(z0, z1);
	}

	public AABB(Vec3 a, Vec3 b) {
		this(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public AABB(BlockPos p) {
		this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1);
	}

	public static AABB ofSize(Vec3 c, double w, double h, double d) {
		return new AABB(c.x - w / 2, c.y - h / 2, c.z - d / 2, c.x + w / 2, c.y + h / 2, c.z + d / 2);
	}

	public AABB inflate(double dx, double dy, double dz) {
		return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
	}

	public AABB inflate(double d) {
		return inflate(d, d, d);
	}

	public AABB move(double dx, double dy, double dz) {
		return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
	}

	/** The smallest box holding both. */
	public AABB minmax(AABB o) {
		return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
				Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
	}

	public boolean contains(double x, double y, double z) {
		return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
	}

	public boolean contains(Vec3 v) {
		return contains(v.x, v.y, v.z);
	}

	public Vec3 getCenter() {
		return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
	}

	@Override
	public String toString() {
		return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
	}
}
