package io.github.galvoto.schuetzenfest.festplatz;

/**
 * Was mit dem Gargut auf dem Grill oder in der Fritteuse passiert: roh, gar, mit etwas Pech verkohlt.
 *
 * <p>Die Logik ist eine reine Funktion von altem Stand zu neuem Stand, ohne Zugriff auf eine Welt.
 *
 * <p>Der Fortschritt ist in Sekunden gezählt; die Garzeiten bestimmen, ab wann es weitergeht und ob Verkohlen
 * überhaupt stattfindet.
 */
public final class GarRegeln {

	private GarRegeln() {}

	/** Schwelle für „gar“ auf dem Grill, in Sekunden. */
	public static final int GRILL_GAR_SEKUNDEN = 10;

	/** Schwelle für „verkohlt“ auf dem Grill, in Sekunden nach dem Garwerden. */
	public static final int GRILL_VERKOHLT_SEKUNDEN = 15;

	/** Schwelle für „gar“ in der Fritteuse, in Sekunden. */
	public static final int FRITTEUSE_GAR_SEKUNDEN = 8;

	/** 0: in der Fritteuse verkohlt nichts. */
	public static final int FRITTEUSE_VERKOHLT_SEKUNDEN = 0;

	/** Größter Wert der Blockstate-Eigenschaft fortschritt. */
	public static final int MAX_FORTSCHRITT = 15;

	static {
		// The stored progress peaks at the threshold minus 1, since reaching the threshold
		// switches state and resets to 0. Grill: max(10, 15) - 1 = 14 ≤ 15. Only the grill values
		// are checked here.
		if (Math.max(GRILL_GAR_SEKUNDEN, GRILL_VERKOHLT_SEKUNDEN) - 1 > MAX_FORTSCHRITT) {
			throw new IllegalStateException("Garzeit passt nicht in die Blockstate-Eigenschaft fortschritt");
		}
	}

	/** Neuer Stand des Garguts und sein Fortschritt. */
	public record Schritt(Gargut gargut, int fortschritt) {}

	/**
	 * Ein Schritt vorwärts.
	 *
	 * @param gargut           Zustand des Garguts
	 * @param fortschritt      bisher verstrichene Sekunden im aktuellen Zustand
	 * @param garSekunden      Schwelle für "gar"
	 * @param verkohltSekunden Schwelle für "verkohlt"; 0, wenn es nie verkohlt
	 * @return neuer Stand
	 */
	public static Schritt weiter(Gargut gargut, int fortschritt, int garSekunden, int verkohltSekunden) {
		return switch (gargut) {
			// With garSekunden 10, the tenth step gives GAR. A value of 1 or less gives GAR on the
			// first step.
			case ROH -> fortschritt + 1 >= garSekunden
				? new Schritt(Gargut.GAR, 0)
				: new Schritt(Gargut.ROH, fortschritt + 1);
			case GAR -> {
				// A value of 0 or below keeps GAR with its progress unchanged, for good.
				if (verkohltSekunden <= 0) {
					yield new Schritt(Gargut.GAR, fortschritt);
				}
				// Grill: 15 steps after becoming GAR it turns VERKOHLT and progress resets to 0.
				yield fortschritt + 1 >= verkohltSekunden
					? new Schritt(Gargut.VERKOHLT, 0)
					: new Schritt(Gargut.GAR, fortschritt + 1);
			}
			// Leere Blöcke und verkohltes Gargut ändern sich nicht.
			case LEER, VERKOHLT -> new Schritt(gargut, fortschritt);
		};
	}

	/**
	 * Ob der Takt weiterlaufen muss.
	 *
	 * @param gargut           aktuelles Gargut
	 * @param verkohltSekunden Schwelle für „verkohlt“; 0, wenn es gar nicht verkohlt
	 * @return true, wenn noch ein Takt läuft
	 */
	public static boolean laeuft(Gargut gargut, int verkohltSekunden) {
		// Must be true exactly when weiter can still change the state; otherwise ticks either stop
		// too early or run on with no effect.
		return gargut == Gargut.ROH || (gargut == Gargut.GAR && verkohltSekunden > 0);
	}
}
