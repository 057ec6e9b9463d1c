package io.github.galvoto.schuetzenfest.taxi;

/**
 * Constants for the taxi. The phase numbers must stay distinct because TaxiEntity switches on
 * them.
 */
public final class TaxiRegeln {
	// ---- die Phasen einer Fahrt ------------------------------------------

	public static final int ANFAHRT = 0;
	public static final int WARTEN = 1;
	public static final int LOSFAHRT = 2;
	public static final int ABFAHRT = 3;
	/** Abends vor der Heimtür: wartet, um den Gast zurück zum Zelt zu fahren. */
	public static final int VOR_DER_TUER = 4;

	// ---- Fahren ----------------------------------------------------------

	public static final double TEMPO_STRASSE = 0.6;
	/**
	 * Speeds in blocks per tick. At 20 ticks per second, 0.6 is 12 blocks per second.
	 */
	public static final double TEMPO_KURVE = 0.18;
	/** Wendekreis beim Lenken. */
	public static final double WENDEKREIS = 3.5;
	/** wie weit auf der Route vorausgeschaut wird */
	public static final double VORSCHAU = 3.0;
	/** Reichweite, ab der das Taxi an der Haustür angekommen ist. */
	public static final double AN_DER_TUER = 2.5;

	/** Suchgrenze für die Route zum Ziel. */
	public static final int FAHRT_KNOTEN = 40_000;
	/** Suchgrenze für die kurzen Routen bei An- und Abfahrt. */
	public static final int ANFAHRT_KNOTEN = 3_000;
	/** Ticks zwischen zwei Routenplanungen. */
	public static final int PLAN_PAUSE = 40;
	/** Höchstdauer der Anfahrt in Ticks. */
	public static final int ANFAHRT_MAX = 400;
	/** Höchstdauer der Fahrt zum Ziel in Ticks. */
	public static final int FAHRT_MAX = 6_000;
	/** So lange wartet das Taxi vor der Heimtür auf die Rückfahrt. */
	public static final int RUECKFAHRT_WARTEN = 1_200;

	// ---- Strecken und Dauern ---------------------------------------------

	public static final double ABFAHRT_STRECKE = 30.0;
	/** Strecke der Anfahrt in {@link #anfahrt(int)}. */
	public static final double ANFAHRT_STRECKE = 14.0;
	/** Dauer der Anfahrt in {@link #anfahrt(int)}. */
	public static final int ANFAHRT_TICKS = 60;
	/** So lange wartet das Taxi am Halteplatz auf den Gast. */
	public static final int WARTEZEIT = 600;
	public static final int LOSFAHRT_TICKS = 60;
	/** Spätestens nach so vielen Ticks der Abfahrt verschwindet das Taxi. */
	public static final int ABFAHRT_TICKS = 200;

	// ---- Taxiruf ---------------------------------------------------------
	public static final double TEMPO = 0.4;

	/** Erst ab dieser Entfernung lohnt sich ein Taxi. */
	public static final double MINDESTENTFERNUNG = 24;

	public static final int SUCHRADIUS = 24;

	// ---- Höhe des Halteplatzes -------------------------------------------
	public static final int HALT_TIEFER = 10;
	public static final int HALT_HOEHER = 2;
	/**
	 * folgen ends a route within HALT_ABSTAND - 1.2 = 0.8 blocks of its last field.
	 */
	public static final double HALT_ABSTAND = 2.0;

	// ---- Sitze: (rechts, hoch, voraus) — drehen mit ----------------------
	public static final int BODEN_TIEFE = 2;
	/**
	 * Negative x is left of the driver. The guest sits left at the same height offset, and
	 * AUSSTIEG lies further left on the same z.
	 */
	public static final double[] FAHRGAST = { -0.42, 0.35, -0.75 };
	public static final double[] AUSSTIEG = { -1.6, 0.00, -0.75 };
	/** Der Fahrer-Villager, etwas verkleinert. */
	public static final double[] FAHRER = { 0.42, -0.20, 0.15 };
	/**
	 * SCALE attribute base value for the driver villager.
	 */
	public static final double FAHRER_GROESSE = 0.9;

	// ---- Labern: ein Spruch alle paar Sekunden ----------------------------
	public static final int SPRUECHE = 24;
	/**
	 * All three values are in ticks. The first line comes 50 ticks after setting off.
	 */
	public static final int LABERN_ERSTER = 50;
	public static final int LABERN_ABSTAND = 150;
	public static final int LABERN_STREUUNG = 60;

	// ---- der Kopf spricht mit ----------------------------------------------
	public static final float KOPF_DREHEN = 55f;
	public static final int KOPF_TICKS = 45;

	// ---- die Räder: (rechts, hoch, voraus) ---------------------------------
	public static final double ACHSE_VORN = 1.4;
	public static final double ACHSE_HINTEN = -1.4;
	public static final double RAD_X = 0.82;
	public static final double RAD_RADIUS = 0.33;

	private TaxiRegeln() { }

	/**
	 * Zurückgelegte Strecke der Anfahrt nach {@code ticks} Ticks, zum Ende hin abbremsend.
	 */
	public static double anfahrt(int ticks) {
		// The fraction is clamped to 0..1, then eased out. At 30 of 60 ticks, 14 * (1 - 0.25) =
		// 10.5 blocks.
		double tAnteil = Math.max(0.0, Math.min(1.0, ticks / (double) ANFAHRT_TICKS));
		return ANFAHRT_STRECKE * (1.0 - (1.0 - tAnteil) * (1.0 - tAnteil));
	}

	/**
	 * Zurückgelegte Strecke beim Losfahren: gleichmäßig beschleunigen bis {@link #TEMPO}, dann konstant.
	 */
	public static double losfahren(int ticks, int ticksBisTempo) {
		// ticksBisTempo must be positive. Example with 20: acceleration 0.02; after 10 ticks 1.0
		// block; after 30 ticks 4 + 4 = 8 blocks.
		double beschleunigung = TEMPO / ticksBisTempo;
		if (ticks <= ticksBisTempo) return 0.5 * beschleunigung * (double) ticks * ticks;
		return 0.5 * TEMPO * ticksBisTempo + TEMPO * (ticks - ticksBisTempo);
	}

	/** Liegt der Höhenunterschied im erlaubten Bereich? */
	public static boolean bodenNah(int dy) {
		// Allows from HALT_TIEFER (10) below up to BODEN_TIEFE (2) above.
		return dy >= -HALT_TIEFER && dy <= BODEN_TIEFE;
	}

	/** Weit genug weg, damit sich ein Taxi lohnt? */
	public static boolean lohntSich(double dx, double dz) {
		// Comparing squares avoids a square root. The minimum is 24 blocks, so 576 squared.
		return dx * dx + dz * dz >= MINDESTENTFERNUNG * MINDESTENTFERNUNG;
	}

	/** Dreht einen Punkt (rechts, hoch, voraus) um den Gierwinkel in Weltkoordinaten. */
	public static double[] inWelt(double[] lokal, float yawGrad) {
		// Yaw 0 maps (0, 0, 1) to +z and yaw 90 maps it to -x. The height passes through
		// unchanged.
		double w = Math.toRadians(yawGrad);
		double cos = Math.cos(w);
		double sin = Math.sin(w);
		return new double[] {
			lokal[0] * cos - lokal[2] * sin,
			lokal[1],
			lokal[0] * sin + lokal[2] * cos,
		};
	}
}
