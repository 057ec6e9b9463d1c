/*
 * Collects the translation keys that TaxiEntity passes to Component.translatable for the yellow
 * overlay messages shown to the guest and for the driver's chatter.
 */
package io.github.galvoto.schuetzenfest.taxi;

public final class TaxiTexte {
	public static final String BESTELLT = "meldung.schuetzenfest.taxi.bestellt";
	public static final String SCHON_DA = "meldung.schuetzenfest.taxi.schon_da";
	public static final String KEIN_BETT = "meldung.schuetzenfest.taxi.kein_bett";
	public static final String ZU_NAH = "meldung.schuetzenfest.taxi.zu_nah";
	public static final String BESETZT = "meldung.schuetzenfest.taxi.besetzt";
	public static final String KOMMT = "meldung.schuetzenfest.taxi.kommt";
	public static final String EINGESTIEGEN = "meldung.schuetzenfest.taxi.eingestiegen";
	public static final String ZU_HAUSE = "meldung.schuetzenfest.taxi.zu_hause";
	public static final String RUECKFAHRT = "meldung.schuetzenfest.taxi.rueckfahrt";
	public static final String ZUM_ZELT = "meldung.schuetzenfest.taxi.zum_zelt";
	public static final String AM_ZELT = "meldung.schuetzenfest.taxi.am_zelt";
	/**
	 * Formatted with two arguments: the driver's name in gold, then the translated line being
	 * spoken.
	 */
	public static final String SPRUCH = "meldung.schuetzenfest.taxi.spruch";
	/**
	 * Ends in a dot because labern() appends a shuffled index from 0 to SPRUECHE - 1, so keys
	 * labern.0 through labern.23 are looked up.
	 */
	public static final String LABERN = "meldung.schuetzenfest.taxi.labern.";
	/**
	 * Fallback name used when there is no driver villager or it has no custom name.
	 */
	public static final String FAHRER = "meldung.schuetzenfest.taxi.fahrer";
	private TaxiTexte() { }
}
