package io.github.galvoto.schuetzenfest.festabend;

/**
 * Die Farben der Anlage.
 */
public final class Lichtfarben {

	/** Die Grundpalette. Eingespeist als {@code 0x00RRGGBB}. */
	public static final int[] PALETTE = {
			0xFFD9A0,   // WARM
			0xFF3030,   // ROT
			0x30E040,   // GRÜN
            0x3070FF,   // BLAU
            0xFFE030,   // GELB
            0xE040E0,   // VIOLETT
            0x30E0E0,   // TÜRKIS
            0xFF8A2A,   // ORANGE
	};

	// Indizes in PALETTE; BUNTE ist die Zahl der bunten Farben ab Index 1.
	public static final int WARM = 0, ORANGE = 7, BUNTE = 6;

	private Lichtfarben() {
	}

	/**
	 * Welches Feld der Palette gerade dran ist. Bunt und Konfetti rücken mit dem
	 * Schlag vor, versetzt um {@code versatz}.
	 */
	public static int index(Lichtszene szene, long schlag, int versatz) {
		// A switch expression over an enum must cover every constant, so a new Lichtszene fails to
		// compile until it gets a case here.
		return switch (szene) {
			case WARM -> WARM;
			case BUNT, KONFETTI -> bunt(schlag + versatz);
			case FACKELN -> ORANGE;
		};
	}

	/** Eine der bunten Farben (Index 1 bis 6), reihum nach {@code stufe}. */
	public static int bunt(long stufe) {
		// floorMod keeps the result in 1..6 even for negative steps. Examples: 0 gives 1, 5 gives
		// 6, 6 gives 1, -1 gives 6.
		return 1 + Math.floorMod(stufe, BUNTE);
	}
}
