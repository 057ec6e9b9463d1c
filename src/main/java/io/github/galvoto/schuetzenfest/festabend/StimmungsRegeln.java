package io.github.galvoto.schuetzenfest.festabend;

/**
 * Die Festformel, ohne Minecraft.
 */
public final class StimmungsRegeln {
	public static final double MAX = 100.0;
	/** Je Gast, zusammen hoechstens {@link #GAESTE_HOECHSTENS}. */
	public static final double JE_GAST = 0.3;
	public static final double GAESTE_HOECHSTENS = 3.0;
	/** Bonus bei laufender Musik. */
	public static final double MUSIK = 0.5;
	public static final double JE_TAENZER = 0.4;
	public static final double JE_GLAS = 4.0;
	/** Fester Abfall je Schritt; bei leerem Saal doppelt. */
	public static final double ABFALL = 0.6;
	public static final double ABFALL_ANTEIL = 0.01;
	/** So weit darf die Stimmung unter die Polonaise-Schwelle fallen, bevor die Polonaise endet. */
	public static final double POLONAISE_NACHLAUF = 15.0;

	/** Linearer Anteil des Schunkelbonus. */
	public static final double SCHUNKEL_LINEAR = 0.15;
	/** Quadratischer Anteil: je mehr mitschunkeln, desto mehr bringt jeder. */
	public static final double SCHUNKEL_QUADRAT = 0.05;
	/** Obergrenze des Schunkelbonus. */
	public static final double SCHUNKELN_HOECHSTENS = 5.0;
	/** Wie viel ein Nachbar im Vergleich zu einem Schunkler zaehlt. */
	public static final double NACHBAR_ANTEIL = 0.5;

	private StimmungsRegeln() {
		
	}

	/**
	 * Wie die Stimmung einen Schritt weitergeht.
	 */
	public static double weiter(double wert, int gaeste, boolean musik, int taenzer, int glaeser) {
		return weiter(wert, gaeste, musik, taenzer, glaeser, 0.0);
	}

	/**
	 * Dasselbe mit Schunkeln.
	 *
	 * @param schunkeln Bonus aus Schunklern und ihren Nachbarn zusammen,
	 *                  siehe {@link #schunkelBonus}. Negative Werte zaehlen nicht.
	 */
	public static double weiter(double wert, int gaeste, boolean musik, int taenzer, int glaeser, double schunkeln) {
		// Example: 5 guests give 1.5. 12 guests would give 3.6 but are capped at 3.0.
		double plus = Math.min(GAESTE_HOECHSTENS, gaeste * JE_GAST)
			+ (musik ? MUSIK : 0)
			+ taenzer * JE_TAENZER
			+ glaeser * JE_GLAS
			+ Math.max(0, schunkeln);
		// Decay grows with the value. At 50 it is 0.6 + 0.5 = 1.1 per step, and 2.2 with nobody
		// there.
		double minus = (ABFALL + wert * ABFALL_ANTEIL) * (gaeste == 0 ? 2 : 1);
		// The result always stays within 0 to 100.
		return Math.max(0, Math.min(MAX, wert + plus - minus));
	}

	/**
	 * Wie viel das Schunkeln bringt.
	 *
	 * @param nachbarn Besetzte Sitze neben den Schunklern; sie zaehlen mit {@link #NACHBAR_ANTEIL}.
	 */
	public static double schunkelBonus(int schunkler, int nachbarn) {
		if (schunkler <= 0) return 0;
		double n = schunkler + Math.max(0, nachbarn) * NACHBAR_ANTEIL;
		// Example: 2 swayers and 2 neighbours give n = 3, so 0.45 + 0.45 = 0.9. The cap of 5 is
		// reached at about n = 8.6.
		return Math.min(SCHUNKELN_HOECHSTENS, SCHUNKEL_LINEAR * n + SCHUNKEL_QUADRAT * n * n);
	}

	/**
	 * Die Stimmungsstufe, aus der sich ablesen laesst, was gerade laeuft.
	 * Die Stufen werden aus den beiden Schwellen abgeleitet.
	 */
	public static Stimmungsstufe stufe(double wert, int schunkelnAb, int polonaiseAb) {
		// The check order matters. If polonaiseAb is not above schunkelnAb, SCHUNKELN can never be
		// returned.
		if (wert >= polonaiseAb) return Stimmungsstufe.POLONAISE;
		if (wert >= schunkelnAb) return Stimmungsstufe.SCHUNKELN;
		// Example with schunkelnAb 40: GUT from 24, LOCKER from 10, and FLAU below that.
		if (wert >= schunkelnAb * 0.6) return Stimmungsstufe.GUT;
		if (wert >= schunkelnAb * 0.25) return Stimmungsstufe.LOCKER;
		return Stimmungsstufe.FLAU;
	}

	/** Ob eine laufende Polonaise bei diesem Wert noch weitergeht. */
	public static boolean polonaiseHaelt(double wert, int polonaiseAb) {
		// This gives hysteresis. With polonaiseAb 80, a running polonaise lasts down to 65.
		return wert >= polonaiseAb - POLONAISE_NACHLAUF;
	}

	/** Wie viele Saeulen der Balken zeigt (0 bis 4). */
	public static int saeule(double wert) {
		// Rounding means 0 bars below 12.5, 1 bar from 12.5, and 4 bars from 87.5.
		return (int) Math.max(0, Math.min(4, Math.round(wert / MAX * 4)));
	}
}
