package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.vereinsfahne.Fahnenmast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/** Die Ketten, Maien und Fahnenmasten auf dem Marktplatz. */
public final class Marktschmuck {
	private Marktschmuck() {}

	/** Abstand der Kettenenden vom Marktrand. */
	static final int RAND_EINZUG = 1;
	/** Tiefen, zwischen denen die Ketten gespannt werden. */
	static final int[] MAST_TIEFE = { 2, 12, 22, 31 };
	/** Masten-Abstand zum Rand. */
	static final int MAST_EINZUG = 3;
	/** Abstand der Eck-Maien zum Rand. */
	static final int MAIEN_EINZUG = 5;

	/** Die sechs Kettenstrecken: zwei Züge im Zickzack über die Tiefen,
	 *  über den Marktplatz von Rand zu Rand. */
	public static List<BlockPos[]> ketten(Marktplatz m) {
		int links = RAND_EINZUG;
		// rechts = 33, so the chains span quer 1 to 33.
		int rechts = Marktplatz.PLATZ - 1 - RAND_EINZUG;
		var strecken = new ArrayList<BlockPos[]>();
		for (int zug = 0; zug < 2; zug++) {
			// Four depths give three legs per train and six in all.
			for (int i = 0; i + 1 < MAST_TIEFE.length; i++) {
				// Each leg starts where the last one ended. Train 0 runs 1@2 → 33@12 → 1@22 →
				// 33@31, and train 1 mirrors it, so the two cross.
				boolean vonLinks = (i + zug) % 2 == 0;
				strecken.add(new BlockPos[] {
						m.weltpunkt(vonLinks ? links : rechts, MAST_TIEFE[i]),
						m.weltpunkt(vonLinks ? rechts : links, MAST_TIEFE[i + 1])
				});
			}
		}
		return strecken;
	}

	/** Die sechs Maien mit ihrer Richtung: zwei beiderseits vor der Tribüne,
	 *  dazu eine an jeder Ecke des Platzes. */
	public static List<BlockPos[]> maien(Marktplatz m) {
		var plaetze = new ArrayList<BlockPos[]>();
		var blick = m.blick();
		var quer = blick.getClockWise();
		var laengs = new BlockPos(blick.getStepX(), 0, blick.getStepZ());
		// This is two blocks deeper than the tribune (depth 34), giving Maien at quer 15 and 19.
		var tuer = m.tribuene().relative(blick.getOpposite(), 2);
		var querVektor = new BlockPos(quer.getStepX(), 0, quer.getStepZ());
		plaetze.add(new BlockPos[] { tuer.relative(quer, 2), querVektor });
		plaetze.add(new BlockPos[] { tuer.relative(quer, -2), querVektor });
		// The corner Maien point along blick, the two near the tribune point across it.
		for (var ecke : m.ecken(MAIEN_EINZUG)) plaetze.add(new BlockPos[] { ecke, laengs });
		return plaetze;
	}

	static void schmuecken(ServerLevel level, Marktplatz m, Set<BlockPos> ketten, Set<BlockPos> masten,
			Set<BlockPos> maienBloecke) {
		// Chains are hung in full without the cap below.
		for (var s : ketten(m)) Marschschmuck.aufhaengen(level, s[0], s[1], ketten, masten);
		for (var p : maien(m)) {
			// Obergrenze für die Zahl der gesetzten Schmuck-Blöcke.
			if (ketten.size() + masten.size() + maienBloecke.size() + 10 > 4096) break;
			Marschschmuck.maieSetzen(level, p[0], p[1], maienBloecke);
		}
	}

	static void fahnenmasten(ServerLevel level, Marktplatz m) {
		var c = m.mitte();
		// isLoaded is checked first so that getBlockState does not load the chunk, and occupied
		// corners get no mast.
		for (var ecke : m.ecken(3))
			if (level.isLoaded(ecke) && level.getBlockState(ecke).isAir()) {
				// Corners west of the centre's x face west, all others face east.
				Direction aussen = ecke.getX() < c.getX() ? Direction.WEST : Direction.EAST;
				Fahnenmast.aufstellen(level, ecke, 6, aussen);
			}
	}
}
