package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.Locale;

/**
 * Sichtbare Stufen statt roher HP-Zahlen.
 */
public enum TeilZustand {
	INTAKT,
	ANGESCHLAGEN,
	STARK_BESCHAEDIGT,
	ABGEFALLEN;

	/**
	 * Die sichtbare Stufe aus der tatsächlichen HP und der Obergrenze.
	 *
	 * <ul>
	 *     <li>abgefallen bei {@code hp <= 0}</li>
	 *     <li>intakt nur bei voller HP</li>
	 *     <li>angeschlagen bei mehr als der Hälfte</li>
	 *     <li>sonst stark beschädigt</li>
	 * </ul>
	 */
	public static TeilZustand aus(int hp, int maxHp) {
		if (maxHp <= 0) {
			throw new IllegalArgumentException("maxHp muss größer als 0 sein");
		}
		if (hp <= 0) {
			return ABGEFALLEN;
		}
		// HP above maxHp also counts as intact. With maxHp 4, hp 3 is angeschlagen (6 > 4) and hp
		// 2, exactly half, is stark beschädigt.
		if (hp >= maxHp) {
			return INTAKT;
		}
		// Strikt mehr als die Hälfte; genau die Hälfte gilt als stark beschädigt.
		return hp * 2 > maxHp ? ANGESCHLAGEN : STARK_BESCHAEDIGT;
	}

	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	public String sprachSchluessel() {
		return "teilzustand.schuetzenfest." + id();
	}
}
