/*
 * Pluggable shot evaluation: one globally held strategy turns a Schuss into a SchussErgebnis,
 * starting as OHNE_STAND, which always reports KEIN_STAND.
 */
package io.github.galvoto.schuetzenfest.schuss;

import java.util.Objects;

@FunctionalInterface
public interface SchussAuswertung {

	SchussAuswertung OHNE_STAND = schuss -> SchussErgebnis.von(SchussErgebnis.Art.KEIN_STAND);

	SchussErgebnis auswerten(Schuss schuss);

	/**
	 * Returns the evaluator it replaced.
	 */
	static SchussAuswertung setze(SchussAuswertung auswertung) {
		return Halter.setze(Objects.requireNonNull(auswertung, "auswertung"));
	}

	static SchussAuswertung aktuelle() {
		return Halter.aktuelle;
	}

	final class Halter {

		/**
		 * Volatile so aktuelle() sees the latest swap without locking, while synchronized setze
		 * keeps read-and-replace atomic between setters.
		 */
		private static volatile SchussAuswertung aktuelle = OHNE_STAND;

		private Halter() {
		}

		private static synchronized SchussAuswertung setze(SchussAuswertung neu) {
			SchussAuswertung alt = aktuelle;
			aktuelle = neu;
			return alt;
		}
	}
}
