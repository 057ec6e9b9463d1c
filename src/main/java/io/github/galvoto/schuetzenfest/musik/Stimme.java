package io.github.galvoto.schuetzenfest.musik;

import java.util.Locale;

/**
 * Die Stimmen der Kapelle, jeweils mit der Angabe, ob sie Tonhöhen spielen.
 */
public enum Stimme {

	/**
	 * The declaration order is the order in which simultaneous notes come out, through EnumMap and
	 * the stable sort in Stueck. PAUKE counts as melodic.
	 */
	KLEINE_TROMMEL(false),
	GROSSE_TROMMEL(false),
	BECKEN(false),
	QUERFLOETE(true),
	LYRA(true),
	TROMPETE(true),
	KLARINETTE(true),
	HORN(true),
	POSAUNE(true),
	TUBA(true),
	PAUKE(true);

	/** Der feste Ton des Schlagwerks. */
	public static final int SCHLAGWERK_TON = 12;

	private final boolean melodisch;

	Stimme(boolean melodisch) {
		this.melodisch = melodisch;
	}

	public boolean melodisch() {
		return melodisch;
	}

	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	/** Der Sound-Eintrag der Stimme. */
	public String soundName() {
		// For example "musik.kleine_trommel", taken from the lowercased constant name.
		return "musik." + id();
	}
}
