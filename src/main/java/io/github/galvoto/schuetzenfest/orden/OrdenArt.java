package io.github.galvoto.schuetzenfest.orden;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Die Arten der Orden. Ehrennadeln werden nach einer Anzahl von Festen
 * verliehen; Jubiläum und Ehrennadeln sind einmalig.
 */
public enum OrdenArt implements StringRepresentable {
	/**
	 * Constant names are saved in lowercase through CODEC. Renaming a constant breaks records
	 * already saved.
	 */
	FESTORDEN,
	PARADESCHRITT,
	SPIELMANN,
	SCHMUECKER,
	PREISSCHIESSEN,
	KOENIGSSCHUSS,
	JUBILAEUM,
	EHRENNADEL_BRONZE,
	EHRENNADEL_SILBER,
	EHRENNADEL_GOLD;

	public static final Codec<OrdenArt> CODEC = StringRepresentable.fromEnum(OrdenArt::values);

	/** Anzahl der Feste für das Jubiläum. */
	public static final int FESTE_FUER_JUBILAEUM = 5;

	/** Die Ehrennadeln, aufsteigend. */
	public static final List<OrdenArt> EHRUNGEN =
		List.of(EHRENNADEL_BRONZE, EHRENNADEL_SILBER, EHRENNADEL_GOLD);

	/** Ab welcher Festzahl diese Ehrennadel verliehen wird; 0 für andere Orden. */
	public int festeFuerEhrung() {
		// The number of fests for the pins: bronze 3, silver 10, gold 25.
		return switch (this) {
			case EHRENNADEL_BRONZE -> 3;
			case EHRENNADEL_SILBER -> 10;
			case EHRENNADEL_GOLD -> 25;
			default -> 0;
		};
	}

	/** Darf je Träger nur einmal vergeben werden. */
	public boolean einmalig() {
		// True for JUBILAEUM and the three pins.
		return this == JUBILAEUM || festeFuerEhrung() > 0;
	}

	/** Kleingeschriebener Name der Art, etwa {@code festorden}. */
	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public String getSerializedName() {
		return id();
	}

	public String itemId() {
		// For example "orden_ehrennadel_gold".
		return "orden_" + id();
	}
}
