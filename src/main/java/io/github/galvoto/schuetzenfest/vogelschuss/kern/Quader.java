package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.OptionalDouble;

/** Ein achsenparalleler Quader der Vogelfigur, in Pixeln (1/16 Block). */
public record Quader(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

	public double mitteX() {
		return (minX + maxX) / 2;
	}

	public double mitteY() {
		return (minY + maxY) / 2;
	}

	public Quader skaliert(double f) {
		return new Quader(minX * f, minY * f, minZ * f, maxX * f, maxY * f, maxZ * f);
	}

	/**
	 * Eintritt des Strahls {@code (x, y, z) + t * (dx, dy, dz)} in den Quader: das kleinste
	 * {@code t >= 0}, leer ohne Kontakt. Liegt der Start im Quader, ist es 0.
	 */
	public OptionalDouble schnitt(double x, double y, double z, double dx, double dy, double dz) {
		double[] von = {x, y, z}, richtung = {dx, dy, dz}, min = {minX, minY, minZ}, max = {maxX, maxY, maxZ};
		double ein = 0, aus = Double.POSITIVE_INFINITY;
		for (int a = 0; a < 3; a++) {
			if (richtung[a] == 0) {
				if (von[a] < min[a] || von[a] > max[a]) return OptionalDouble.empty();
				continue;
			}
			double t1 = (min[a] - von[a]) / richtung[a], t2 = (max[a] - von[a]) / richtung[a];
			ein = Math.max(ein, Math.min(t1, t2));
			aus = Math.min(aus, Math.max(t1, t2));
		}
		return ein <= aus ? OptionalDouble.of(ein) : OptionalDouble.empty();
	}
}
