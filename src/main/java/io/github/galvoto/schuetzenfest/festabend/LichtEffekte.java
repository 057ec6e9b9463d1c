package io.github.galvoto.schuetzenfest.festabend;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Was eine Leuchte in ihrem Takt außer dem Strahl noch tut: Nebel, Rauch und
 * Konfetti samt Knall.
 */
public final class LichtEffekte {

	private LichtEffekte() {
	}

	/** Zeigt, was diese Leuchte in diesem Schlag zu sagen hat. */
	static void zeigen(ServerLevel level, BlockPos pos, BlockState zustand, Lichtart art, long schlag) {
		Lichtszene szene = zustand.getValue(LichtBlock.SZENE);
		Direction vorn = zustand.getValue(HorizontalDirectionalBlock.FACING);
		int phase = Math.floorMod(pos.getX() * 7 + pos.getZ() * 3 + pos.getY(), 16);

		double cx = pos.getX() + 0.5;
		double cy = pos.getY() + 0.5;
		double cz = pos.getZ() + 0.5;

		switch (art) {
			// Scheinwerfer: vorhandene Strahlen der Leuchte entfernen.
			case SCHEINWERFER, MOVING_HEAD -> Lichtstrahlen.entfernen(level, pos, null);

			case NEBEL -> {
				// Jeden zweiten Schlag vor der Leuchte; bei Fackeln Rauch statt Wolke.
				if (Math.floorMod(schlag, 2) == 0) {
					var wolke = szene == Lichtszene.FACKELN ? ParticleTypes.SMOKE : ParticleTypes.CLOUD;
					// The puff sits 0.8 blocks in front along FACING, 0.2 above the block's
					// bottom.
					partikel(level, wolke, cx + vorn.getStepX() * 0.8, pos.getY() + 0.2,
							cz + vorn.getStepZ() * 0.8, 6, 0.5, 0.05, 0.5, 0.01);
				}
			}

			case KONFETTI -> {
				if (szene.konfettiAuf(schlag)) {
					// Each of the five bursts shifts the colour by i. The 5-colour KONFETTI scene
					// shows each of its colours once; BUNT shows 5 of its 6.
					for (int i = 0; i < 5; i++) {
						partikel(level, new DustParticleOptions(szene.farbe(schlag, i), 1.2f),
								cx, cy + 3, cz, 8, 1.6, 1.2, 1.6, 0);
					}
					// A null player means the sound also reaches the player who triggered it.
					level.playSound(null, pos, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.BLOCKS, 0.6f, 1.4f);
				}
			}

			default -> {
				// Keine Effekte.
			}
		}
	}

	/** Schickt Partikel; die Anzahl richtet sich nach der Festabend-Einstellung. */
	private static void partikel(ServerLevel level, ParticleOptions art,
			double x, double y, double z, int anzahl, double dx, double dy, double dz, double tempo) {
		int n = FestabendConfig.aktuell().partikel(anzahl);
		// The setting can scale the count to zero; then no particles are sent at all.
		if (n > 0) {
			level.sendParticles(art, x, y, z, n, dx, dy, dz, tempo);
		}
	}
}
