// Stand-in for Direction (Minecraft), written from the mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Iterator;
import java.util.stream.Stream;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
	DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

	public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
	private final int dx, dy, dz;
	// quarter turns from south, clockwise seen from above (-1: vertical)
	private final int quarter;

	Direction(int dx, int dy, int dz, int quarter) {
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.quarter = quarter;
	}

	public int getStepX() {
		return dx;
	}

	public int getStepY() {
		return dy;
	}

	public int getStepZ() {
		return dz;
	}

	public int get3DDataValue() {
		return ordinal();
	}

	public Axis getAxis() {
		return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z;
	}

	public AxisDirection getAxisDirection() {
		return dx + dy + dz > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
	}

	public Direction getOpposite() {
		return values()[ordinal() ^ 1];
	}

	private static Direction ofQuarter(int q) {
		return Plane.ORDER[q & 3];
	}

	public Direction getClockWise() {
		if (quarter < 0) throw new IllegalStateException("no clockwise turn of " + this);
		return ofQuarter(quarter + 1);
	}

	public Direction getCounterClockWise() {
		if (quarter < 0) throw new IllegalStateException("no counter-clockwise turn of " + this);
		return ofQuarter(quarter + 3);
	}

	public float toYRot() {
		// For UP and DOWN this gives 0, unlike the game, which masks their -1 with 3 and gives
		// 270.
		return quarter < 0 ? 0 : quarter * 90f;
	}

	public static Direction fromYRot(double yRot) {
		return ofQuarter((int) Math.floor(yRot / 90.0 + 0.5));
	}

	public static Direction getApproximateNearest(float x, float y, float z) {
		Direction best = NORTH;
		// The game starts from Float.MIN_VALUE, so a zero vector gives NORTH there; starting from
		// negative infinity here, it gives DOWN.
		float max = Float.NEGATIVE_INFINITY;
		for (Direction d : values()) {
			float dot = x * d.dx + y * d.dy + z * d.dz;
			if (dot > max) {
				max = dot;
				best = d;
			}
		}
		return best;
	}

	@Override
	public String getSerializedName() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	public enum Axis implements StringRepresentable {
		X, Y, Z;

		public boolean isHorizontal() {
			return this != Y;
		}

		public boolean isVertical() {
			return this == Y;
		}

		@Override
		public String getSerializedName() {
			return name().toLowerCase(java.util.Locale.ROOT);
		}
	}

	public enum AxisDirection {
		POSITIVE(1), NEGATIVE(-1);

		private final int step;

		AxisDirection(int step) {
			this.step = step;
		}

		public int getStep() {
			return step;
		}
	}

	public enum Plane implements Iterable<Direction> {
		HORIZONTAL;

		static final Direction[] ORDER = {SOUTH, WEST, NORTH, EAST};

		@Override
		public Iterator<Direction> iterator() {
			return stream().iterator();
		}

		public Stream<Direction> stream() {
			return Stream.of(NORTH, EAST, SOUTH, WEST);
		}
	}
}
