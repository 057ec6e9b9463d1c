/*
 * Holds translation keys for the song feature's messages; the listing uses the heading and empty
 * keys, and the reload command uses the reload key.
 */
package io.github.galvoto.schuetzenfest.festabend.lieder;

/** Übersetzungsschlüssel der Meldungen zu den eigenen Liedern. */
public final class LiederTexte {

	public static final String UEBERSCHRIFT = "meldung.schuetzenfest.lieder.ueberschrift";
	public static final String LEER = "meldung.schuetzenfest.lieder.leer";
	public static final String NEULADEN = "meldung.schuetzenfest.lieder.neuladen";
	public static final String LADEN = "meldung.schuetzenfest.lieder.laden";
	public static final String GELADEN = "meldung.schuetzenfest.lieder.geladen";

	private LiederTexte() {
	}
}
