package io.github.galvoto.schuetzenfest.festabend;

/**
 * Was für eine Leuchte es ist.
 *
 * <p>Zwei Eigenschaften unterscheiden die Arten: ob die Leuchte im Takt tickt
 * und ob sie als Zeltlicht gilt.
 */
public enum Lichtart {

	/**
	 * Arguments are (imTakt, zeltlicht). Only KETTE is off-beat, and only KRONLEUCHTER counts as a
	 * tent light.
	 */
	SCHEINWERFER(true, false),
	MOVING_HEAD(true, false),

	/** Der Nebel; bei der Szene Fackeln wird daraus Rauch. */
	NEBEL(true, false),

	/** Die Konfettikanone. Zündet im Takt der Szene. */
	KONFETTI(true, false),

	/** Die Lichterkette. Geht nicht im Takt mit. */
	KETTE(false, false),

	/** Der Kronleuchter. Zählt als Zeltlicht. */
	KRONLEUCHTER(true, true),

	DISCOKUGEL(true, false),

	TANZBODEN(true, false),

	LED_BAR(true, false),

	BLINDER(true, false),

	LED_PAR(true, false),

	STROBE(true, false),

	LED_WAND(true, false);

	private final boolean imTakt;
	private final boolean zeltlicht;

	Lichtart(boolean imTakt, boolean zeltlicht) {
		this.imTakt = imTakt;
		this.zeltlicht = zeltlicht;
	}

	/** Tickt der Block im Takt der Anlage? */
	public boolean imTakt() {
		return imTakt;
	}

	/** Gilt der Block als Zeltlicht? */
	public boolean zeltlicht() {
		return zeltlicht;
	}
}
