package io.github.galvoto.schuetzenfest.festplatz;

/**
 * Die Regeln des Rausches.
 *
 * <p>Rausch ist eine Zahl: wie viele Biere jemand getrunken hat. Jede Zahl gehoert zu einer
 * Stufe mit ihrer Wirkung. Alles hier ist reine Rechnung ohne Welt.
 */
public final class RauschRegeln {

	/** Ab so vielen Bieren gibt es auch nach {@link Stufe#ANGEHEITERT} einen Kater. */
	public static final int KATER_AB = 5;

	/** Minuten bis zum Abbau eines Pegels. */
	public static final int AUSNUECHTERN_MINUTEN = 3;

	/** Kritische Gesundheit im Rausch. */
	public static final float KRITISCH_GESUNDHEIT = 4f;

	/** Pause zwischen zwei Brechanfaellen, Ticks (Bereich). */
	public static final long KOTZ_PAUSE_MIN = 800L;
	/**
	 * At 20 ticks per second this is 40 to 80 seconds.
	 */
	public static final long KOTZ_PAUSE_MAX = 1600L;

	/** Wahrnehmungs-Abzug im Rausch. */
	public static final double WAHRNEHMUNG_BESOFFEN = -0.5;

	/** Hoechstens so viele Glaeser auf einmal am Trichter. */
	public static final int TRICHTER_BIERE = 3;

	/** Dauer des Trichters. */
	public static final int TRICHTER_DAUER = 30;

	/** Trichter-Chance fuer NPCs. */
	public static final double TRICHTER_CHANCE_NPC = 0.15;

	/** Rangstufen des Rausches, aufsteigend. */
	public enum Stufe {
		/**
		 * Thresholds must rise in declaration order, because stufe() keeps the last one reached.
		 */
		NUECHTERN(0),
		ANGEHEITERT(1),
		BESOFFEN(10),
		SEHR_BESOFFEN(15),
		ABSOLUT(25);

		private final int ab;

		Stufe(int ab) {
			this.ab = ab;
		}

		/** Ab so vielen Bieren erreicht man diese Stufe. */
		public int ab() {
			return this.ab;
		}
	}

	/**
	 * Der Kater danach: Dauer in Ticks und die Amplifier der Effekte.
	 *
	 * @param langsamkeit amplifier, oder {@code -1} fuer keinen Effekt
	 * @param schwaeche   amplifier, oder {@code -1} fuer keinen Effekt
	 */
	public record Kater(int dauer, int langsamkeit, int schwaeche) {
		public static final Kater KEINER = new Kater(0, -1, -1);

		/** Dauer 0 = kein Kater. */
		public boolean da() {
			return this.dauer > 0;
		}
	}

	/** Bis zu diesem Pegel wird getrunken ({@link Stufe#ABSOLUT}). */
	public static final int TRINKT_BIS = Stufe.ABSOLUT.ab();

	private RauschRegeln() {
	}

	/** Die Stufe fuer eine Pegelzahl. */
	public static Stufe stufe(int biere) {
		// Example: 12 beers gives BESOFFEN (10 <= 12 < 15). A negative count stays NUECHTERN.
		Stufe s = Stufe.NUECHTERN;
		for (Stufe kandidat : Stufe.values()) {
			if (biere >= kandidat.ab()) {
				s = kandidat;
			}
		}
		return s;
	}

	/**
	 * Der Trichter: gibt bis zu {@link #TRICHTER_BIERE} Glaeser, nie mehr als vorhanden und nie
	 * mehr, als bis {@code bisBiere} fehlen.
	 */
	public static int trichterGlaeser(int vorhanden, int bisherBiere, int bisBiere) {
		// Example: 5 glasses present, 23 of 25 drunk, so min(3, 5) = 3 is capped by the 2 missing,
		// giving 2. At or past the target it is 0.
		return Math.max(0, Math.min(Math.min(TRICHTER_BIERE, vorhanden), bisBiere - bisherBiere));
	}

	/** Der Kater fuer eine Spitze. */
	public static Kater kater(int spitze) {
		return switch (stufe(spitze)) {
			case NUECHTERN -> Kater.KEINER;
			// ANGEHEITERT covers 1 to 9 beers. Only 5 to 9 give a hangover: 2400 ticks, slowness
			// 0, no weakness.
			case ANGEHEITERT -> spitze >= KATER_AB
					? new Kater(2_400, 0, Kater.KEINER.schwaeche()) : Kater.KEINER;
			// Kater mit Stufe I, ganze 5 Minuten lang
			case BESOFFEN -> new Kater(6_000, 0, 0);
			// Kater mit Stufe II, 10 Minuten
			case SEHR_BESOFFEN -> new Kater(12_000, 1, 0);
			// Kater mit Stufe III, ganze 15 Minuten
			case ABSOLUT -> new Kater(18_000, 2, 1);
		};
	}

	/**
	 * Der Langsamkeits-Amplifier fuer eine Stufe; {@code -1} = kein Effekt.
	 */
	public static int langsamkeit(Stufe s) {
		return switch (s) {
			case NUECHTERN, ANGEHEITERT -> -1;
			case BESOFFEN -> 0;
			case SEHR_BESOFFEN -> 1;
			// ABSOLUT jumps to amplifier 3, skipping 2.
			case ABSOLUT -> 3;
		};
	}

}
