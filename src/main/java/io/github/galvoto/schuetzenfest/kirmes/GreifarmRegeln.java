package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Regeln des Greifarms auf der Kirmes.
 * Reine Logik in Feldern und Plüschtieren — kein Pixel.
 */
public final class GreifarmRegeln {

	private GreifarmRegeln() {}

	/** Spielgeld für einen Zug am Greifarm. */
	public static final int PREIS = 1;

	/** Arbeitsraum: FELDER × FELDER Felder. */
	public static final int FELDER = 3;

	/** Ein Feld weiter alle so viele Ticks (0,5 s). */
	public static final int SCHRITT_TICKS = 10;

	/** So lange dauert das Greifen (1 s). */
	public static final int GREIF_TICKS = 20;

	/** Greifwürfel: ein Wurf zwischen 0 und WUERFEL (ausschließlich). */
	public static final int WUERFEL = 100;

	/** So viele von WUERFEL Würfen fangen ein gewöhnliches Tier. */
	public static final int CHANCE = 45;

	/** So viele von WUERFEL Würfen fangen den Teddy. */
	public static final int CHANCE_TEDDY = 20;

	/** Was in der Kiste liegt. */
	public enum Plueschtier { HASE, ENTE, KATZE, TEDDY }

	/** Was wo liegt — auf Feld (0, 0) liegt nichts, dort ist der Schacht. */
	private static final Plueschtier[][] KISTE = {
			{ null,          Plueschtier.ENTE,  Plueschtier.HASE  },
			{ Plueschtier.KATZE,  Plueschtier.TEDDY, Plueschtier.ENTE  },
			{ Plueschtier.HASE,  Plueschtier.KATZE, Plueschtier.HASE  },
	};

	/** Das Plüschtier auf dem Feld, oder {@code null} wenn das Feld leer ist (oder außerhalb). */
	public static Plueschtier tier(int x, int z) {
		// Bounds are checked before indexing, so any field outside the 3×3 box yields null instead
		// of throwing. The array is indexed row z, then column x.
		if (x < 0 || z < 0 || x >= FELDER || z >= FELDER) return null;
		return KISTE[z][x];
	}

	/** Fangchance (0…WUERFEL) über diesem Feld — beim Teddy ist sie kleiner. */
	public static int chance(int x, int z) {
		var t = tier(x, z);
		if (t == null) return 0;
		return t == Plueschtier.TEDDY ? CHANCE_TEDDY : CHANCE;
	}

	/**
	 * Selber Wurf, selbes Ergebnis.
	 * Gefangen, wenn Wurf &lt; Chance, sonst bleibt der Haken leer.
	 */
	public static boolean gefangen(int x, int z, int wurf) {
		// A negative throw never catches, and an empty field (including the shaft at (0, 0)) has
		// chance 0, so it never catches. Example: over a duck the chance is 45, so throws 0…44
		// catch.
		return wurf >= 0 && wurf < chance(x, z);
	}

	/**
	 * Ein Schritt zurück Richtung Schacht: erst in z, dann in x.
	 */
	public static int[] zurueck(int x, int z) {
		// This closes z first, then x. Repeated calls reach the shaft and stay there, for example
		// (2, 1) → (2, 0) → (1, 0) → (0, 0) → (0, 0).
		if (z > 0) return new int[] { x, z - 1 };
		return new int[] { Math.max(0, x - 1), 0 };
	}

	/** Der Greifarm steht über dem Schacht. */
	public static boolean amSchacht(int x, int z) {
		return x == 0 && z == 0;
	}
}
