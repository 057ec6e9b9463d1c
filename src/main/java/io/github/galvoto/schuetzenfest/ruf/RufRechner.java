package io.github.galvoto.schuetzenfest.ruf;

/**
 * Zusammensetzung des Gesamtbilds und der Preise — reine Arithmetik: der ortsgebundene
 * Festruf, die Reputation der Dorfbewohner zum halben Gewicht und der Heldenbonus.
 */
public final class RufRechner {

	/** Auf diese Grenze wird der gemittelte Vanilla-Ruf eingedampft (≤ ±25 Beitrag). */
	public static final int VANILLA_GRENZE = 25;
	/** Bonus bei wirkendem Effekt "Held des Dorfes". */
	public static final int HELD_BONUS = 15;

	private RufRechner() {
	}

	/**
	 * Das Gesamtbild eines Spielers. Die Summe bleibt im festen Rahmen
	 * ({@link RufKonto#MIN}..{@link RufKonto#MAX}).
	 *
	 * @param festruf        der Ortsruf (±100)
	 * @param vanillaSchnitt Mittel der Reputationen der Dorfbewohner in der Nähe
	 * @param held           wirkt der Effekt "Held des Dorfes"?
	 */
	public static int gesamt(int festruf, double vanillaSchnitt, boolean held) {
		// Half weight, rounded and then clamped. A mean of 30 gives 15, a mean of 70 gives 35 and
		// then 25.
		int vanilla = Math.clamp(Math.round(vanillaSchnitt / 2.0), -VANILLA_GRENZE, VANILLA_GRENZE);
		// Summed as long, then clamped into the account range.
		return Math.clamp((long) festruf + vanilla + (held ? HELD_BONUS : 0), RufKonto.MIN, RufKonto.MAX);
	}

	/**
	 * Der Preis für diese Stufe: Aufschläge werden aufgerundet, Nachlässe abgerundet, aber
	 * nie unter 1. Basispreise bis 0 bleiben unverändert.
	 */
	public static int preis(int basis, RufStufe stufe) {
		if (basis > 0 && stufe.preisFaktor != 1.0) {
			if (stufe.preisFaktor > 1.0) {
				// Surcharge rounds up: 10 * 1.25 = 12.5 gives 13.
				return (int) Math.ceil(basis * stufe.preisFaktor);
			}
			// Discount rounds down but not below 1: 1 * 0.75 gives 1.
			return Math.max(1, (int) Math.floor(basis * stufe.preisFaktor));
		}
		return basis;
	}

	/** Darf die Person den Königsschuss abgeben? */
	public static boolean darfKoenigsschuss(RufStufe stufe) {
		// Depends on the declaration order in RufStufe.
		return stufe.compareTo(RufStufe.GUT) >= 0;
	}

	/** Bedeutet dieser Ruf für sich schon Hausverbot? */
	public static boolean hausverbot(RufStufe stufe) {
		return stufe == RufStufe.VERRUFEN;
	}
}
