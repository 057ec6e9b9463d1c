package io.github.galvoto.schuetzenfest.ruf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Ein einzelnes Ruf-Konto im Buch des Spielers, gültig in einem Dorf. Es trägt den Wert,
 * den Tag der letzten Änderung mit dem an diesem Tag schon gewonnenen Zuwachs und das
 * Ende eines Hausverbots.
 */
public record RufKonto(int wert, long tag, int tagesPlus, long hausverbotBis) {

	/** Untergrenze des Rufs. */
	public static final int MIN = -100;
	/** Obergrenze des Rufs. */
	public static final int MAX = 100;
	/** Maximal so viel Punkte Zugewinn pro Spieltag. */
	public static final int PLUS_JE_TAG = 15;

	public static final Codec<RufKonto> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("wert").forGetter(RufKonto::wert),
			Codec.LONG.optionalFieldOf("tag", 0L).forGetter(RufKonto::tag),
			Codec.INT.optionalFieldOf("tages_plus", 0).forGetter(RufKonto::tagesPlus),
			Codec.LONG.optionalFieldOf("hausverbot_bis", 0L).forGetter(RufKonto::hausverbotBis)
	).apply(i, RufKonto::new));

	public static final RufKonto NEU = new RufKonto(0, 0L, 0, 0L);

	public RufKonto {
		// Clamping here covers every path, including decoding and gesetzt.
		wert = Math.clamp(wert, MIN, MAX);
		tagesPlus = Math.max(0, tagesPlus);
	}

	/**
	 * Rechnet eine Änderung ein. Positive Punkte sind auf den Tagesdeckel begrenzt, negative
	 * wirken voll.
	 */
	public RufKonto mit(int punkte, long heute) {
		// A new day starts the cap afresh.
		int schon = (heute == tag) ? tagesPlus : 0;
		if (punkte <= 0) {
			// Losses ignore the cap and do not lower tagesPlus. They still set the day.
			return new RufKonto(wert + punkte, heute, schon, hausverbotBis);
		}
		// Example: schon 12 and 10 points gives 3, tagesPlus 15. The clamp at MAX may swallow
		// points that still count against the cap.
		int erlaubt = Math.min(punkte, Math.max(0, PLUS_JE_TAG - schon));
		return new RufKonto(wert + erlaubt, heute, schon + erlaubt, hausverbotBis);
	}

	/** Ein Schritt zur Neutralität (0), nur für schlechten Ruf. */
	public RufKonto erholt() {
		// The day and the daily gain stay as they are.
		return wert < 0 ? new RufKonto(wert + 1, tag, tagesPlus, hausverbotBis) : this;
	}

	/** Festzurren einer Zahl (GM); Tagesdeckel und Hausverbot bleiben, wie sie waren. */
	public RufKonto gesetzt(int neuerWert) {
		return new RufKonto(neuerWert, tag, tagesPlus, hausverbotBis);
	}

	/** Hausverbot bis mindestens {@code bis}; ein späteres Ende bleibt bestehen. */
	public RufKonto mitHausverbotBis(long bis) {
		return new RufKonto(wert, tag, tagesPlus, Math.max(hausverbotBis, bis));
	}

	/** Gilt zum Zeitpunkt {@code jetzt} noch ein Hausverbot? */
	public boolean hausverbot(long jetzt) {
		// The end is exclusive. With 0, no ban applies at non-negative times.
		return jetzt < hausverbotBis;
	}
}
