package io.github.galvoto.schuetzenfest.festplatz;

/**
 * Die Regeln des Schluckens: ein Getraenk in mehreren Schlucken trinken, reine Rechnung ohne
 * Minecraft.
 */
public final class SchluckRegeln {

	/** Ticks je Schluck. */
	public static final int SCHLUCK_TICKS = 14;

	/** Hoechstzahl der Schlucke. */
	public static final int MAX_SCHLUCKE = 8;

	private SchluckRegeln() {
	}

	/**
	 * Der Rest: die gemerkte Zahl — oder, ohne Merker, der volle Inhalt.
	 */
	public static int rest(Integer merker, int voll) {
		if (merker == null) {
			return voll;
		}
		// zwischen einem Schluck und dem vollen Inhalt
		return Math.max(1, Math.min(voll, merker));
	}

	/**
	 * Der Rest nach einem Schluck. {@code exen} trinkt alles auf einmal aus.
	 */
	public static int nachSchluck(int rest, boolean exen) {
		// Never goes below 0, even when called with rest 0.
		return exen ? 0 : Math.max(0, rest - 1);
	}

	/**
	 * Wie stark die Wirkung nach {@code getrunken} von {@code voll} Schlucken ist, anteilig an
	 * {@code staerke} und kaufmaennisch gerundet.
	 */
	public static int wirkungBis(int staerke, int voll, int getrunken) {
		if (voll <= 0 || getrunken <= 0) {
			return 0;
		}
		int k = Math.min(getrunken, voll);
		// Rounds half up. Example: staerke 3, voll 4, getrunken 2 gives (12 + 4) / 8 = 2, from
		// 1.5.
		return (2 * staerke * k + voll) / (2 * voll);
	}

	/**
	 * Der Rest, wenn noch {@code noch} von {@code dauer} Sekunden uebrig sind: anteilig
	 * aufgerundet, mindestens ein Schluck.
	 */
	public static int restNachZeit(int voll, long noch, int dauer) {
		if (dauer <= 0 || noch >= dauer) {
			return voll;
		}
		// Example: voll 8, noch 5, dauer 30 gives (40 + 29) / 30 = 2. Computed in long.
		long rest = (voll * Math.max(0, noch) + dauer - 1) / dauer; // aufgerundet
		return (int) Math.max(1, Math.min(voll, rest));
	}

	/**
	 * Die Veraenderung der Wirkung, wenn der Rest von {@code restVorher} auf {@code restNachher}
	 * faellt.
	 */
	public static int wirkung(int staerke, int voll, int restVorher, int restNachher) {
		// Taken as a difference of running totals, so all sips of a full drink add up to exactly
		// staerke without rounding drift.
		return wirkungBis(staerke, voll, voll - restNachher) - wirkungBis(staerke, voll, voll - restVorher);
	}
}
