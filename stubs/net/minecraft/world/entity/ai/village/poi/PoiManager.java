// Stand-in for PoiManager (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;

/** Finds POIs by looking at the level's blocks; keeps only the tickets taken per position. */
public class PoiManager {
	private final Level level;
	private final Map<BlockPos, Integer> taken = new HashMap<>();

	public PoiManager(Level level) {
		this.level = level;
	}

	/** POIs of a matching type within radius (a sphere) of center. */
	public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
		List<PoiRecord> found = new ArrayList<>();
		long r2 = (long) radius * radius;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -radius; dy <= radius; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if ((long) dx * dx + (long) dy * dy + (long) dz * dz > r2) continue;
					BlockPos p = new BlockPos(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
					Optional<Holder<PoiType>> h = PoiTypes.forState(level.getBlockState(p));
					if (h.isEmpty() || !type.test(h.get())) continue;
					PoiRecord r = new PoiRecord(p, h.get(), h.get().value().maxTickets() - taken.getOrDefault(p, 0));
					if (occupancy.test.test(r)) found.add(r);
				}
			}
		}
		return found.stream();
	}

	/** Takes a ticket of the nearest free POI that passes both tests. */
	public Optional<BlockPos> take(Predicate<Holder<PoiType>> type, BiPredicate<Holder<PoiType>, BlockPos> pos, BlockPos center, int radius) {
		Optional<PoiRecord> r = getInRange(type, center, radius, Occupancy.HAS_SPACE)
				.filter(x -> pos.test(x.getPoiType(), x.getPos()))
				.min(Comparator.comparingDouble(x -> x.getPos().distSqr(center)));
		r.ifPresent(x -> taken.merge(x.getPos(), 1, Integer::sum));
		return r.map(PoiRecord::getPos);
	}

	public enum Occupancy {
		HAS_SPACE(PoiRecord::hasSpace),
		IS_OCCUPIED(r -> r.freeTickets() < r.getPoiType().value().maxTickets()),
		ANY(r -> true);

		final Predicate<PoiRecord> test;

		Occupancy(Predicate<PoiRecord> test) {
			this.test = test;
		}
	}
}
