package io.github.galvoto.schuetzenfest.vogelschuss.kern;

/**
 * Grenzen, innerhalb derer ein Stand gebaut werden darf. Reiner Datenträger.
 *
 * <p>Maße in Blöcken.
 *
 * @param minAbstand      kleinster Abstand zwischen Zaun und Vogelkette
 * @param maxAbstand      größter erlaubter Abstand
 * @param seitlich        Spiel quer zur Schussbahn, links und rechts
 * @param minHoehe        kleinste erlaubte Höhe
 * @param maxHoehe        größte erlaubte Höhe
 * @param minMastSegmente kleinste Zahl an Mastsegmenten
 * @param zaunRadius      größter seitlicher Abstand des Zauns
 * @param dachHoehe       Höhe bis zum Dach
 * @param fahnenmastRadius größter seitlicher Abstand des Fahnenmastes
 */
public record StandRegeln(
		int minAbstand,
		int maxAbstand,
		int seitlich,
		int minHoehe,
		int maxHoehe,
		int minMastSegmente,
		int zaunRadius,
		int dachHoehe,
		int fahnenmastRadius
) {

	public static final StandRegeln STANDARD = new StandRegeln(6, 48, 1, 3, 24, 3, 8, 4, 8);

	public StandRegeln {
		// Only seitlich may be 0, every other size must be at least 1, and each maximum must be at
		// least its minimum. STANDARD passes with distance 6..48 and height 3..24.
		if (minAbstand < 1 || maxAbstand < minAbstand || seitlich < 0
				|| minHoehe < 1 || maxHoehe < minHoehe || minMastSegmente < 1
				|| zaunRadius < 1 || dachHoehe < 1 || fahnenmastRadius < 1) {
			throw new IllegalArgumentException("Ungültige Standregeln");
		}
	}
}
