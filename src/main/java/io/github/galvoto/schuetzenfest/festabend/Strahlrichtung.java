package io.github.galvoto.schuetzenfest.festabend;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/**
 * In welche Richtung ein Strahl Block fuer Block nach unten laeuft: je Schritt einen Block tiefer
 * und, ausser bei UNTEN, einen Block zur Seite.
 */
public enum Strahlrichtung implements StringRepresentable {
	/**
	 * dx and dz are the sideways step per block down. North is negative z and east is positive x.
	 */
	UNTEN(0, 0),
	NORD(0, -1),
	OST(1, 0),
	SUED(0, 1),
	WEST(-1, 0);

	private final int dx;
	private final int dz;

	Strahlrichtung(int dx, int dz) {
		this.dx = dx;
		this.dz = dz;
	}

	public int dx() {
		return dx;
	}

	public int dz() {
		return dz;
	}

	public BlockPos weiter(BlockPos p) {
		return p.offset(dx, -1, dz);
	}

	/**
	 * Exactly undoes weiter, so zurueck(weiter(p)) equals p.
	 */
	public BlockPos zurueck(BlockPos p) {
		return p.offset(-dx, 1, -dz);
	}

	public static Strahlrichtung von(Direction d) {
		return switch (d) {
			case EAST -> OST;
			case SOUTH -> SUED;
			case WEST -> WEST;
			case NORTH -> NORD;
			default -> UNTEN; // UP und DOWN: senkrecht nach unten
		};
	}

	@Override
	public String getSerializedName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
