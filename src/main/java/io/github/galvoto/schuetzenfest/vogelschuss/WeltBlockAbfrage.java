package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.block.KugelfangkastenBlock;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Bauteil;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.BlockAbfrage;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Pos;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Richtung;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Liest den Aufbau des Schiessstands aus der echten Welt und übersetzt die Blöcke in Bauteile
 * und Richtungen.
 *
 * <p>Hier sind die Aufbau-Blöcke an einer Stelle festgehalten: ein neues Bauteil wird nach dem
 * gleichen Muster ergänzt.
 */
public record WeltBlockAbfrage(Level level) implements BlockAbfrage {

	@Override
	public Bauteil bauteil(Pos pos) {
		BlockPos block = alsBlockPos(pos);
		// Unloaded positions count as free, so no block state is read from a chunk that is not
		// loaded.
		if (!level.isLoaded(block)) return Bauteil.FREI;
		BlockState zustand = level.getBlockState(block);

		// The building blocks must be checked before the collision-shape fallback below, or they
		// would come out as FEST or FREI by their shape.
		if (zustand.is(ModBloecke.GEWEHRAUFLAGE)) return Bauteil.GEWEHRAUFLAGE;
		if (zustand.is(ModBloecke.KUGELFANGKASTEN)) {
			// Nur der untere Teil zählt als Kugelfangkasten, der obere als fester Block.
			return KugelfangkastenBlock.istUnten(zustand) ? Bauteil.KUGELFANGKASTEN : Bauteil.FEST;
		}
		if (zustand.is(ModBloecke.GITTERMAST_SEGMENT)) return Bauteil.GITTERMAST;
		if (zustand.is(ModBloecke.SICHERHEITSZAUN)) return Bauteil.SICHERHEITSZAUN;
		if (zustand.is(ModBloecke.SCHUETZENSTAND_DACH)) return Bauteil.STOFFDACH;
		if (zustand.is(ModBloecke.FAHNENMAST)) return Bauteil.FAHNENMAST;

		// Alles andere: ohne Kollisionsform frei, sonst fest.
		return zustand.getCollisionShape(level, block).isEmpty() ? Bauteil.FREI : Bauteil.FEST;
	}

	@Override
	public Richtung richtung(Pos pos) {
		BlockPos block = alsBlockPos(pos);
		// Returns null for unloaded positions and for blocks without a horizontal facing, so
		// callers must handle null.
		if (!level.isLoaded(block)) return null;
		BlockState zustand = level.getBlockState(block);
		if (!zustand.hasProperty(HorizontalDirectionalBlock.FACING)) return null;
		return alsRichtung(zustand.getValue(HorizontalDirectionalBlock.FACING));
	}

	public static Pos alsPos(BlockPos pos) { return new Pos(pos.getX(), pos.getY(), pos.getZ()); }

	public static BlockPos alsBlockPos(Pos pos) { return new BlockPos(pos.x(), pos.y(), pos.z()); }

	public static Richtung alsRichtung(Direction richtung) {
		return switch (richtung) {
			case EAST -> Richtung.OST;
			case SOUTH -> Richtung.SUED;
			case WEST -> Richtung.WEST;
			// NORTH, and also UP and DOWN, map to NORD.
			default -> Richtung.NORD;
		};
	}
}
