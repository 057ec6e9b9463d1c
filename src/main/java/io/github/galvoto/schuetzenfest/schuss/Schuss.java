/*
 * Immutable description of one shot: shooter, level, start point, direction, range and the weapon
 * stack. The compact constructor rejects nulls, a range that is not positive and a zero direction,
 * then normalises the direction so that ende() lies exactly reichweite blocks from start.
 */
package io.github.galvoto.schuetzenfest.schuss;

import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public record Schuss(
		ServerPlayer schuetze,
		ServerLevel level,
		Vec3 start,
		Vec3 richtung,
		double reichweite,
		ItemStack gewehr
) {

	public Schuss {
		Objects.requireNonNull(schuetze, "schuetze");
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(start, "start");
		Objects.requireNonNull(richtung, "richtung");
		Objects.requireNonNull(gewehr, "gewehr");

		// Negated comparison also rejects NaN, since NaN > 0 is false.
		if (!(reichweite > 0)) {
			throw new IllegalArgumentException("reichweite muss größer als 0 sein: " + reichweite);
		}
		double laenge = richtung.length();
		if (!(laenge > 0)) {
			throw new IllegalArgumentException("richtung darf nicht der Nullvektor sein");
		}
		// Richtung auf Länge 1 normieren
		richtung = richtung.scale(1 / laenge);
	}

	public Vec3 ende() {
		// Example: start (0, 64, 0), richtung (0, 0, 1), reichweite 50 gives (0, 64, 50).
		return start.add(richtung.scale(reichweite));
	}
}
