package io.github.galvoto.schuetzenfest.festplatz;

import java.util.Optional;

import net.minecraft.world.item.Item;

/**
 * Die Gerichte des Imbisses, jeweils mit Maschinenname und Standardpreis.
 */
public enum Gericht {
	/**
	 * The id appears in the translation key "item.schuetzenfest.<id>" and the config key, so
	 * renaming it breaks both.
	 */
	BRATWURST("bratwurst", 2),
	POMMES("pommes", 2),
	POMMES_ROT_WEISS("pommes_rot_weiss", 3),
	CURRYWURST("currywurst", 3),
	CURRYWURST_POMMES("currywurst_pommes", 5);

	private final String id;
	private final int standardPreis;

	Gericht(String id, int standardPreis) {
		this.id = id;
		this.standardPreis = standardPreis;
	}

	/** Maschinenname, auch Teil des Übersetzungsschlüssels. */
	public String id() {
		return id;
	}

	/** Standardpreis des Gerichts. */
	public int standardPreis() {
		return standardPreis;
	}

	/** Der Konfigurationsschlüssel für den Preis dieses Gerichts. */
	public String configSchluessel() {
		// For example, CURRYWURST_POMMES gives "imbiss_currywurst_pommes".
		return "imbiss_" + id;
	}

	/** Das Item zu diesem Gericht. */
	public Item item() {
		return switch (this) {
			case BRATWURST -> FestplatzItems.BRATWURST;
			case POMMES -> FestplatzItems.POMMES;
			case POMMES_ROT_WEISS -> FestplatzItems.POMMES_ROT_WEISS;
			case CURRYWURST -> FestplatzItems.CURRYWURST;
			case CURRYWURST_POMMES -> FestplatzItems.CURRYWURST_POMMES;
		};
	}

	/** Findet das Gericht zu einem Maschinennamen. */
	public static Optional<Gericht> vonId(String id) {
		// Searches linearly. An unknown id or null gives an empty Optional.
		for (Gericht g : values()) {
			if (g.id.equals(id)) {
				return Optional.of(g);
			}
		}
		return Optional.empty();
	}
}
