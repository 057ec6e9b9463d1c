package io.github.galvoto.schuetzenfest.rauchen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.random.RandomGenerator;

/**
 * Was ein Dorfbewohner mit dem Rauchen im Sinn hat — sein Steckbrief. Unveränderlich:
 * Jeder Schritt gibt den neuen Steckbrief zurück.
 *
 * @param raucher      Raucht er überhaupt?
 * @param vorrat       Wie viele Zigaretten er bei sich trägt.
 * @param rauchtBis    Bis wann die Zigarette brennt (Spielzeit in Ticks).
 * @param naechste     Ab wann er die nächste anzünden darf.
 * @param schenkPause  Ab wann er wieder schenken oder beschenkt werden darf.
 * @param nachschubTag der Dorftag ({@code Schuetzendorf.heute}), an dem er zuletzt Nachschub gekauft hat.
 */
public record Raucher(boolean raucher, int vorrat, long rauchtBis, long naechste, long schenkPause, long nachschubTag) {

	/**
	 * The stored supply is accepted only within 0 to MAX_VORRAT.
	 */
	public static final Codec<Raucher> CODEC = RecordCodecBuilder.create(i -> i
			.group(Codec.BOOL.fieldOf("raucher").forGetter(Raucher::raucher),
					Codec.intRange(0, RauchRegeln.MAX_VORRAT).fieldOf("vorrat").forGetter(Raucher::vorrat),
					Codec.LONG.fieldOf("raucht_bis").forGetter(Raucher::rauchtBis),
					Codec.LONG.fieldOf("naechste").forGetter(Raucher::naechste),
					Codec.LONG.fieldOf("schenk_pause").forGetter(Raucher::schenkPause),
					Codec.LONG.fieldOf("nachschub_tag").forGetter(Raucher::nachschubTag))
			.apply(i, Raucher::new));

	public Raucher {
		// Clamping keeps vorrat in 0 to 10. Giving at 10 stays 10, and taking at 0 stays 0.
		vorrat = Math.max(0, Math.min(RauchRegeln.MAX_VORRAT, vorrat));
	}

	/**
	 * Würfelt einen neuen Steckbrief aus: Raucher bekommen einen Startvorrat, die erste
	 * Zigarette ist nach einer zufälligen Wartezeit fällig.
	 */
	public static Raucher neu(RandomGenerator zufall, long jetzt, long heute) {
		boolean raucht = zufall.nextDouble() < RauchRegeln.RAUCHER_ANTEIL;
		// Only smokers start with a supply, fixed at 4.
		int vorrat = raucht ? 4 : 0;
		// The first cigarette is due 600 to 4800 ticks from now, both ends inclusive.
		long erste = jetzt + zufall.nextLong(RauchRegeln.ERSTE_MIN, RauchRegeln.ERSTE_MAX + 1);
		// rauchtBis 0 means nothing is burning, and schenkPause 0 means no gift lock.
		return new Raucher(raucht, vorrat, 0L, erste, 0L, heute);
	}

	public boolean raucht(long jetzt) {
		// Exclusive end: at jetzt == rauchtBis the cigarette is already out.
		return jetzt < rauchtBis;
	}

	/** Hat er eine zur Hand, raucht gerade nicht und ist die Pause um? */
	public boolean kannAnzuenden(long jetzt) {
		return vorrat > 0 && !raucht(jetzt) && jetzt >= naechste;
	}

	public Raucher anzuenden(long jetzt, long pause) {
		// Returns the same profile when not allowed, so callers need no separate check.
		if (!kannAnzuenden(jetzt)) {
			return this;
		}
		long bis = jetzt + RauchRegeln.RAUCHDAUER;
		// naechste is the end of burning plus the pause: jetzt 1000, pause 3600 gives bis 1200 and
		// naechste 4800.
		return new Raucher(raucher, vorrat - 1, bis, bis + pause, schenkPause, nachschubTag);
	}

	/** Gibt er eine her? Der Letzte behält seine. */
	public boolean kannSchenken(long jetzt) {
		// A villager with a single cigarette never gives it away.
		return vorrat >= 2 && !raucht(jetzt) && jetzt >= schenkPause;
	}

	/** Nimmt er eine an? Nur wer keine mehr hat und nicht gesperrt ist. */
	public boolean kannBekommen(long jetzt) {
		return vorrat == 0 && jetzt >= schenkPause;
	}

	/** Eine verschenkt — die Schenkpause beginnt. */
	public Raucher verschenkt(long jetzt) {
		return new Raucher(raucher, vorrat - 1, rauchtBis, naechste, jetzt + RauchRegeln.SCHENK_PAUSE, nachschubTag);
	}

	/** Eine bekommen — er darf bald selbst anzünden, und die Schenkpause beginnt. */
	public Raucher bekommt(long jetzt) {
		// Brings the next lighting forward to at most RAUCHDAUER (200) ticks from now, but never
		// delays it.
		return new Raucher(raucher, vorrat + 1, rauchtBis, Math.min(naechste, jetzt + RauchRegeln.RAUCHDAUER),
				jetzt + RauchRegeln.SCHENK_PAUSE, nachschubTag);
	}

	/** Ein Spieler hat ihm eine Zigarette gegeben. */
	public Raucher vomSpieler() {
		return new Raucher(raucher, vorrat + 1, rauchtBis, naechste, schenkPause, nachschubTag);
	}

	/**
	 * An einem neuen Dorftag füllt ein Raucher seinen Vorrat auf mindestens
	 * {@link RauchRegeln#NACHSCHUB} auf. Nichtraucher kaufen nie.
	 */
	public Raucher nachschub(long heute) {
		// At most one restock per village day. Nonsmokers never restock.
		if (!raucher || heute <= nachschubTag) {
			return this;
		}
		// The supply only rises: 7 stays 7, 1 becomes 4. The day is recorded either way.
		return new Raucher(raucher, Math.max(vorrat, RauchRegeln.NACHSCHUB), rauchtBis, naechste, schenkPause, heute);
	}

	/** Macht eine brennende Zigarette sofort aus. */
	public Raucher ausmachen(long jetzt) {
		// Setting rauchtBis to now makes raucht(jetzt) false at once. naechste stays as it was.
		return raucht(jetzt) ? new Raucher(raucher, vorrat, jetzt, naechste, schenkPause, nachschubTag) : this;
	}
}
