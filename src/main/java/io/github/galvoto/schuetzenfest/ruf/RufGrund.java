package io.github.galvoto.schuetzenfest.ruf;

import java.util.Locale;

/**
 * Was den Ruf verschiebt, mit den Punkten je Anlass. Die Namen tragen die Sprachzeilen
 * ({@code ruf.schuetzenfest.grund.*}).
 */
public enum RufGrund {
	/**
	 * Gains are subject to the daily cap in RufKonto.mit, losses are not.
	 */
	SCHUSS_AM_STAND(1),
	UMZUG_ANGEMELDET(3),
	GETRAENK_GEKAUFT(1),
	/** König oder Königin geworden. */
	KOENIG_GEWORDEN(10),
	/** Einen Dorfbewohner geschlagen. */
	DORFBEWOHNER_GESCHLAGEN(-5),
	/** Festpersonal angegriffen: Türsteher oder Ordner. */
	FESTPERSONAL_GESCHLAGEN(-8),
	/** Einen Dorfbewohner getötet. */
	DORFBEWOHNER_GETOETET(-25),
	/** Als Störer einer Schlägerei gemeldet. */
	PRUEGELEI(-10),
	/** Von der Security aus sonstigem Grund hinausgeworfen. */
	RAUSWURF(-15),
	ZECHPRELLEREI(-20);

	/** Die Punkte, um die sich der Ruf bei diesem Anlass ändert. */
	public final int punkte;

	RufGrund(int punkte) {
		this.punkte = punkte;
	}

	public String sprachSchluessel() {
		// Locale.ROOT keeps the keys the same under any default locale.
		return "ruf.schuetzenfest.grund." + name().toLowerCase(Locale.ROOT);
	}
}
