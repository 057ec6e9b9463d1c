// Stand-in for Vec3i (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class Vec3i {
	protected int x, y, z;

	public Vec3i(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public double distSqr(Vec3i o) {
		// Subtracts as int and then widens, whereas Minecraft subtracts as double, so the results
		// differ once a difference overflows int.
		double dx = x - o.x, dy = y - o.y, dz = z - o.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public int distManhattan(Vec3i o) {
		return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z);
	}

	public boolean closerThan(Vec3i o, double d) {
		return distSqr(o) < d * d;
	}

	public String toShortString() {
		return x + ", " + y + ", " + z;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
	}

	@Override
	public int hashCode() {
		return (y + z * 31) * 31 + x;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
	}
}
