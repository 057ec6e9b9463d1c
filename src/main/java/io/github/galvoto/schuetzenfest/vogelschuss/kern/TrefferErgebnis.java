package io.github.galvoto.schuetzenfest.vogelschuss.kern;

/**
 * Was ein einzelner Schuss an einem Teil auslöst.
 *
 * @param teil            getroffenes Teil
 * @param hpVorher        HP vor dem Schuss (0 ⇒ das Teil war schon ab)
 * @param hpNachher       HP danach
 * @param zustandVorher   sichtbare Stufe vor dem Schuss
 * @param zustandNachher  sichtbare Stufe danach
 */
public record TrefferErgebnis(
		VogelTeil teil,
		int hpVorher,
		int hpNachher,
		TeilZustand zustandVorher,
		TeilZustand zustandNachher
) {

	/** Dieser Schuss hat ein Teil abgeschossen, das vorher noch dran war. */
	public boolean abgefallen() {
		// Vogelzustand.treffer clamps at 0, so a shot that does more damage than the remaining HP
		// still counts as falling off.
		return hpVorher > 0 && hpNachher == 0;
	}

	/** Der Schuss hat nichts verändert, etwa weil das Teil schon ab war. */
	public boolean wirkungslos() {
		// A shot on a part already at 0 reports 0 before and after, so it lands here.
		return hpVorher == hpNachher;
	}
}
