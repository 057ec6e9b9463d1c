package io.github.galvoto.schuetzenfest.festplatz;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wie eine Kette von einem Block zum Nachbarn läuft.
 *
 * <p>Der Verlauf wird beim Setzen festgeschrieben und als Block-Zustand gemerkt; gelesen wird er
 * für die Umrisse.
 */
public enum KettenVerlauf implements StringRepresentable {

	/** Zwischen zwei gleichen Blöcken: die Kette läuft gerade durch. */
	GERADE(6, 2),
	SCHRAEG(5, 1),
	KNICK_LINKS(6, 1),
	KNICK_RECHTS(6, 3),
	ECKE(6, 0),
	/** An einer Wand gesetzt, kein Band zwischen zwei Blöcken. */
	WAND(6, 2),
	/** Die Stellen eines Bogens; {@link #bogen(int)} zählt sie reihum durch. */
	BOGEN_1(6, 2),
	BOGEN_2(6, 2),
	BOGEN_3(6, 2),
	BOGEN_4(6, 2);

	/** Wie viele Bogenstellen es gibt. */
	public static final int BOGEN_BLOECKE = 4;

	public static final EnumProperty<KettenVerlauf> VERLAUF =
		EnumProperty.create("verlauf", KettenVerlauf.class);

	/** Die beiden Arme des Verlaufs auf dem 8er-Gitter; jede Drehung schiebt sie um 2 weiter. */
	private final int armA;
	private final int armB;

	KettenVerlauf(int armA, int armB) {
		this.armA = armA;
		this.armB = armB;
	}

	private static final Direction[] DREHUNG = {
		Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
	};

	/** Verlauf und Blickrichtung zu zwei Kontaktpunkten (in 8teln, Reihenfolge egal). */
	public record Lage(KettenVerlauf verlauf, Direction blick) {}

	/**
	 * Returns the first non-wall, non-arc variant whose arms, turned by r quarter steps of 2,
	 * match both points in either order; r gives the facing. Example: SCHRAEG (5, 1) at r = 1 is
	 * (7, 3), so lage(3, 7) is SCHRAEG facing EAST. A pair reached twice, like GERADE at r = 0 and
	 * r = 2, returns the lower r. Points outside 0 to 7 never match and give null.
	 */
	public static Lage lage(int erste, int zweite) {
		for (KettenVerlauf v : values()) {
			if (v == WAND || v.istBogen()) continue;
			for (int r = 0; r < 4; r++) {
				int x = Math.floorMod(v.armA + 2 * r, 8);
				int y = Math.floorMod(v.armB + 2 * r, 8);
				if ((x == erste && y == zweite) || (x == zweite && y == erste)) {
					return new Lage(v, DREHUNG[r]);
				}
			}
		}
		return null;
	}

	/** Die Bogenstelle zum Index; die Bögen folgen im {@code ordinal} hintereinander. */
	public static KettenVerlauf bogen(int stelle) {
		// Relies on BOGEN_1 to BOGEN_4 being declared last and in a row. floorMod wraps any index,
		// so bogen(5) is BOGEN_2 and bogen(-1) is BOGEN_4.
		return values()[BOGEN_1.ordinal() + Math.floorMod(stelle, BOGEN_BLOECKE)];
	}

	public boolean istBogen() {
		// Counts every constant from BOGEN_1 on, so new non-arc constants must be declared before
		// it.
		return ordinal() >= BOGEN_1.ordinal();
	}

	/** An einen gleichen Block gesetzt, läuft die Kette gerade weiter, sonst hängt sie an der Wand. */
	public static BlockState beimSetzen(BlockState zustand, BlockPlaceContext context) {
		Direction seite = context.getClickedFace();
		// Placing on a top or bottom face, or into a replaceable block, keeps the given state
		// unchanged.
		if (seite.getAxis().isVertical() || context.replacingClickedOnBlock()) return zustand;

		// This is the neighbour the player clicked, one step back through the clicked face.
		BlockState dort = context.getLevel().getBlockState(
			context.getClickedPos().relative(seite.getOpposite()));
		// Copying the neighbour's facing makes the chain continue straight.
		if (dort.is(zustand.getBlock())) {
			return zustand
				.setValue(HorizontalDirectionalBlock.FACING, dort.getValue(HorizontalDirectionalBlock.FACING))
				.setValue(VERLAUF, GERADE);
		}
		return zustand.setValue(HorizontalDirectionalBlock.FACING, seite).setValue(VERLAUF, WAND);
	}

	/** Der Umriss je Verlauf; {@code hoehe} gibt Unter- und Oberkante im 16er-Raster an. */
	public static VoxelShape umriss(BlockState zustand, VoxelShape gerade, double[] hoehe) {
		KettenVerlauf v = zustand.getValue(VERLAUF);
		if (v == GERADE) return gerade;
		if (v == WAND) {
			double[] k = DekoBlock.drehen(
				new double[] {0, hoehe[0], 14, 16, hoehe[1], 16},
				zustand.getValue(HorizontalDirectionalBlock.FACING));
			return Block.box(k[0], k[1], k[2], k[3], k[4], k[5]);
		}
		// Arcs ignore hoehe and always span from 4/16 to full height.
		if (v.istBogen()) return Shapes.box(0, 0.25, 0, 1, 1, 1);
		// For example, hoehe {10, 12} gives 0.625 to 0.75 over the full footprint.
		return Shapes.box(0, hoehe[0] / 16, 0, 1, hoehe[1] / 16, 1);
	}

	@Override
	public String getSerializedName() {
		// Locale.ROOT keeps the stored names identical under every default locale. Renaming a
		// constant changes the saved state value.
		return name().toLowerCase(Locale.ROOT);
	}
}
