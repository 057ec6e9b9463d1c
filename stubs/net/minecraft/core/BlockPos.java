// Stand-in for BlockPos (Minecraft), written from the mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Iterator;
import java.util.stream.IntStream;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);
	/** as an int array [x, y, z] */
	public static final Codec<BlockPos> CODEC = Codec.INT_STREAM.xmap(s -> {
		// Unlike the game's codec, which gives an error result unless the array holds exactly
		// three ints, a shorter array throws here and extra values are dropped.
		int[] a = s.toArray();
		return new BlockPos(a[0], a[1], a[2]);
	}, p -> IntStream.of(p.getX(), p.getY(), p.getZ()));
	public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of((buf, p) -> buf.writeLong(p.asLong()),
			buf -> of(buf.readLong()));

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public static BlockPos containing(Vec3 v) {
		return containing(v.x, v.y, v.z);
	}

	// packing: x in the top 26 bits, z in the next 26, y in the low 12
	public static long asLong(int x, int y, int z) {
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
	}

	public static int getX(long p) {
		return (int) (p >> 38);
	}

	public static int getY(long p) {
		return (int) (p << 52 >> 52);
	}

	public static int getZ(long p) {
		return (int) (p << 26 >> 38);
	}

	public static BlockPos of(long p) {
		return new BlockPos(getX(p), getY(p), getZ(p));
	}

	public long asLong() {
		return asLong(getX(), getY(), getZ());
	}

	/** All positions in the box spanned by a and b. */
	public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
		return betweenClosed(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
				Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
	}

	/** All positions from the low corner to the high corner; hands out one reused mutable position. */
	public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
		// The game steps x fastest, then y, then z; here x, then z, then y, so (0,0,0) to (0,1,1)
		// gives (0,0,1) before (0,1,0), the reverse of the game.
		return () -> new Iterator<>() {
			final MutableBlockPos p = new MutableBlockPos();
			int x = x0, y = y0, z = z0;

			public boolean hasNext() {
				return y <= y1;
			}

			// Past the end this keeps returning a position instead of throwing
			// NoSuchElementException as the game's iterator does.
			public BlockPos next() {
				p.set(x, y, z);
				if (++x > x1) {
					x = x0;
					if (++z > z1) {
						z = z0;
						y++;
					}
				}
				return p;
			}
		};
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
	}

	public BlockPos relative(Direction d, int n) {
		return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
	}

	public BlockPos relative(Direction d) {
		return relative(d, 1);
	}

	public BlockPos above(int n) {
		return offset(0, n, 0);
	}

	public BlockPos above() {
		return above(1);
	}

	public BlockPos below(int n) {
		return offset(0, -n, 0);
	}

	public BlockPos below() {
		return below(1);
	}

	public BlockPos north(int n) {
		return offset(0, 0, -n);
	}

	public BlockPos north() {
		return north(1);
	}

	public BlockPos south(int n) {
		return offset(0, 0, n);
	}

	public BlockPos south() {
		return south(1);
	}

	public BlockPos west(int n) {
		return offset(-n, 0, 0);
	}

	public BlockPos west() {
		return west(1);
	}

	public BlockPos east(int n) {
		return offset(n, 0, 0);
	}

	public BlockPos east() {
		return east(1);
	}

	public BlockPos atY(int y) {
		return new BlockPos(getX(), y, getZ());
	}

	public double distToCenterSqr(Vec3 v) {
		double dx = getX() + 0.5 - v.x, dy = getY() + 0.5 - v.y, dz = getZ() + 0.5 - v.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public BlockPos immutable() {
		return this;
	}

	public MutableBlockPos mutable() {
		return new MutableBlockPos(getX(), getY(), getZ());
	}

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() {
			super(0, 0, 0);
		}

		public MutableBlockPos(int x, int y, int z) {
			super(x, y, z);
		}

		public MutableBlockPos set(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		public MutableBlockPos setY(int y) {
			this.y = y;
			return this;
		}

		public MutableBlockPos move(Direction d) {
			return set(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
		}

		@Override
		public BlockPos immutable() {
			return new BlockPos(x, y, z);
		}
	}
}
