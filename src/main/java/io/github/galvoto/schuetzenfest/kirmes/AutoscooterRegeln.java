package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Fahrregeln des Autoscooters: Tempo, Lenken und Stöße zwischen zwei Wagen.
 */
public final class AutoscooterRegeln {

	/** Höchsttempo vorwärts/rückwärts, Beschleunigung und Ausrollen je Tick. */
	public static final double VOR = 0.25;
	public static final double ZURUECK = 0.12;
	public static final double GAS = 0.015;
	public static final double ROLLEN = 0.01;

	/** Drehung in Grad je Tick bei vollem Tempo. */
	public static final float LENKEN = 7f;

	/** Stärke des Stoßes bei einer Berührung. */
	public static final double STOSS = 0.32;
	public static final double NACH_STOSS = 0.30;

	/** Faktor, mit dem ein Stoß je Tick abklingt. */
	public static final double STOSS_ABKLINGEN = 0.82;
	/** Abstand, unter dem sich zwei Wagen berühren. */
	public static final double BERUEHRUNG = 1.45;

	private AutoscooterRegeln() {
	}

	/**
	 * Tempo für den nächsten Tick. Außerhalb der Fahrbahn bremst der Wagen doppelt so schnell ab.
	 */
	public static double tempo(double tempo, boolean vor, boolean zurueck, boolean aufFahrbahn) {
		if (!aufFahrbahn) {
			// Pedals are ignored off the track. The rate is GAS * 2 = 0.03.
			return FahrgeschaeftGeometrie.naehern(tempo, 0, AutoscooterRegeln.GAS * 2);
		}
		// When both pedals are pressed, the car falls through to rolling out.
		if (vor && !zurueck) {
			return FahrgeschaeftGeometrie.naehern(tempo, AutoscooterRegeln.VOR, AutoscooterRegeln.GAS);
		}
		if (zurueck && !vor) {
			return FahrgeschaeftGeometrie.naehern(tempo, -AutoscooterRegeln.ZURUECK, AutoscooterRegeln.GAS);
		}
		return FahrgeschaeftGeometrie.naehern(tempo, 0, AutoscooterRegeln.ROLLEN);
	}

	/**
	 * Lenken: die Drehung wächst mit dem Tempo (mindestens halbe Stärke), rückwärts ist sie umgekehrt.
	 *
	 * @return der neue Gierwinkel
	 */
	public static float lenken(float yaw, double tempo, boolean links, boolean rechts) {
		if (links ==  rechts) {
			return yaw; // keine oder beide Richtungen gedrückt
		}
		float richtung = rechts ? 1 : -1;
		// Example: tempo 0.1 gives 0.4, raised to 0.5, so the car turns 3.5° per tick. At tempo 0
		// it still turns at half strength.
		float anteil = (float) Math.max(0.5, Math.abs(tempo) / VOR);
		// The -0.01 margin keeps a tiny backward drift from flipping the steering.
		if (tempo < -0.01) {
			richtung = -richtung;
		}
		return yaw + richtung * LENKEN * anteil;
	}

	/** Einheitsvektor {@code {x, z}} in Blickrichtung des Wagens. */
	public static double[] vorn(float yawGrad) {
		double w = Math.toRadians(yawGrad);
		// Yaw 0 gives (0, 1), facing +z. Yaw 90 gives (-1, 0).
		return new double[] { -Math.sin(w), Math.cos(w) };
	}

	/**
	 * Stoß auf Wagen A durch Wagen B.
	 *
	 * @return der Stoß {@code {x, z}} von B weg, oder {@code null}, wenn sie sich nicht berühren
	 */
	public static double[] stoss(double ax, double az, double bx, double bz) {
		double dx = ax - bx;
		double dz = az - bz;
		double abstand = Math.sqrt(dx * dx + dz * dz);
		// Touching is strictly closer than 1.45.
		if (abstand >= AutoscooterRegeln.BERUEHRUNG) {
			return null;
		}
		// This avoids dividing by a near-zero distance.
		if (abstand < 1e-4) {
			return new double[] { AutoscooterRegeln.STOSS, 0 }; // gleiche Position: Richtung festlegen
		}
		// The push size is always STOSS, however deep the overlap. Example: dx 1, dz 0 gives
		// (0.32, 0).
		return new double[] { dx / abstand * AutoscooterRegeln.STOSS, dz / abstand * AutoscooterRegeln.STOSS };
	}
}
