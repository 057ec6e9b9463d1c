/*
 * Five mood levels in rising order, each mapped to its lowercase translation key.
 */
package io.github.galvoto.schuetzenfest.festabend;

import java.util.Locale;

public enum Stimmungsstufe {
	FLAU,
	LOCKER,
	GUT,
	SCHUNKELN,
	POLONAISE;

	public String sprachSchluessel() {
		return "festabend.schuetzenfest.stimmung." + name().toLowerCase(Locale.ROOT);
	}
}
