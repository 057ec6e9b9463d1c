package io.github.galvoto.schuetzenfest.bedienung;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Ein Raum, in dem Kellner bedienen, mit seinen Grenzen, der Bodenhoehe und
 * den Heimplaetzen der Kellner.
 */
public interface Bedienraum {

	BlockPos zentrum();

	int minX();

	int minZ();

	int maxX();

	int maxZ();

	/** Hoehe des Bodens. */
	int boden();

	/** Ob der Punkt innerhalb des Raumes liegt. */
	boolean innen(Vec3 punkt);

	/**
	 * Tests the bottom centre of the block (x+0.5, y, z+0.5), so the block counts as inside
	 * exactly when that point does.
	 */
	default boolean innen(BlockPos einzel) {
		return innen(Vec3.atBottomCenterOf(einzel));
	}

	/** Heimplaetze der Kellner. */
	List<BlockPos> heime();

	/** Richtung zur Theke. */
	Direction zurTheke();

	/** Blickrichtung in den Saal. */
	Vec3 blickInDenSaal();
}
