package io.github.galvoto.schuetzenfest.ruf;

import java.util.Locale;

/**
 * Die Stufen des Gesamtbilds mit ihrem Preisfaktor. Geordnet schlecht nach gut, damit die
 * Stufenabfrage {@code compareTo} zur "darf der …"-Frage wird.
 */
public enum RufStufe {
	/** Hausverbot allein aufgrund des Rufs. */
	VERRUFEN(Integer.MIN_VALUE, 1.50),
	/**
	 * Ranges: up to -40 VERRUFEN, -39..-10 SCHLECHT, -9..9 NEUTRAL, 10..39 GUT, 40 and above
	 * GEEHRT.
	 */
	SCHLECHT(-39, 1.25),
	NEUTRAL(-9, 1.00),
	GUT(10, 1.00),
	/** Ein Viertel Nachlass auf den Preis. */
	GEEHRT(40, 0.75);

	/** Untergrenze dieser Stufe (inklusive), zusammenhängend übers Gesamtbild. */
	public final int ab;
	/** Multiplikator auf den neutralen Preis. */
	public final double preisFaktor;

	RufStufe(int ab, double preisFaktor) {
		this.ab = ab;
		this.preisFaktor = preisFaktor;
	}

	/** Die Stufe zu einem Gesamtbild (höchste Stufe, deren Untergrenze erreicht ist). */
	public static RufStufe von(int gesamt) {
		// VERRUFEN starts at Integer.MIN_VALUE, so every total reaches at least it.
		RufStufe ergebnis = VERRUFEN;
		for (RufStufe s : values()) {
			if (gesamt >= s.ab) {
				ergebnis = s; // values() steht schlecht nach gut: die letzte erreichte gewinnt
			}
		}
		return ergebnis;
	}

	public String sprachSchluessel() {
		return "ruf.schuetzenfest.stufe." + name().toLowerCase(Locale.ROOT);
	}
}
