package io.github.galvoto.schuetzenfest.rauchen;

/**
 * Die festen Zahlen des Rauchens.
 */
public final class RauchRegeln {

	/**
	 * Holds constants and one static helper only, so it is never instantiated.
	 */
	private RauchRegeln() {
	}

	// --- Zigaretten -------------------------------------------------------------------

	/** Eine Schachtel sind zwanzig Stück. */
	public static final int SCHACHTEL_GROESSE = 20;

	/** Höchstzahl Zigaretten am Stack. */
	public static final int ZIGARETTEN_STAPEL = SCHACHTEL_GROESSE;

	/** So lange raucht ein Spieler eine Zigarette, in Ticks. */
	public static final int RAUCHDAUER_SPIELER = 60;

	// --- Das Dorf ---------------------------------------------------------------------

	/** Anteil der Dorfbewohner, die rauchen. */
	public static final double RAUCHER_ANTEIL = 0.35;

	/** Größter Vorrat, den ein Dorfbewohner bei sich trägt. */
	public static final int MAX_VORRAT = 10;

	/** Vorrat, auf den ein Raucher an jedem neuen Dorftag mindestens aufgefüllt wird. */
	public static final int NACHSCHUB = 4;

	/**
	 * How long a villager's cigarette burns, in ticks. The pause to the next one starts only after
	 * this.
	 */
	public static final long RAUCHDAUER = 200L;

	/** Pause zwischen zwei Zigaretten eines Dorfbewohners, in Ticks. */
	public static final long PAUSE_MIN = 3_600L;
	/**
	 * Inclusive bound: the draw passes PAUSE_MAX + 1 as its exclusive end.
	 */
	public static final long PAUSE_MAX = 9_600L;

	/** Die erste Zigarette nach dem Auswürfeln, damit nicht das halbe Dorf im selben Takt qualmt. */
	public static final long ERSTE_MIN = 600L;
	/**
	 * Inclusive bound, drawn the same way as the pause.
	 */
	public static final long ERSTE_MAX = 4_800L;

	/** Sperre nach dem Verschenken oder Bekommen einer Zigarette, in Ticks. */
	public static final long SCHENK_PAUSE = 6_000L;

	/** So nah muss der Beschenkte dem Geber sein. */
	public static final double SCHENK_ABSTAND = 3.0;

	/** Chance je Sekunde, eine Zigarette zu verschenken. */
	public static final double SCHENK_CHANCE = 0.02;

	/**
	 * Chance per second to light up, checked only when everything else allows it.
	 */
	public static final double ANZUEND_CHANCE = 0.05;

	// --- Die Lunge --------------------------------------------------------------------

	/** In so vielen Ticks fällt der Rauchpegel um eins. */
	public static final long PEGEL_ABBAU = 2_400L;

	/**
	 * The level is capped here. The cough thresholds compare against the decayed level now, and
	 * the chances are rolled once per second. Going from 4.5 down to 2.5 takes 2 × 2400 = 4800
	 * ticks.
	 */
	public static final double PEGEL_MAX = 8.0;
	public static final double HUSTEN_AB = 2.5;
	public static final double HUSTEN_STARK_AB = 4.5;
	public static final double HUSTEN_CHANCE = 0.06;
	public static final double HUSTEN_CHANCE_STARK = 0.15;
	/** Dauer der Wirkung eines harten Anfalls, in Ticks. */
	public static final int HUSTEN_ANFALL_DAUER = 80;

	/** Hustenchance je Sekunde eines rauchenden Dorfbewohners. */
	public static final double HUSTEN_CHANCE_DORFBEWOHNER = 0.03;

	// --- Vorrat -----------------------------------------------------------------------

	/** Der Inhalt nach einer Entnahme, nie unter null. */
	public static int nachEntnahme(int inhalt) {
		return Math.max(0, inhalt - 1);
	}
}
