package io.github.galvoto.schuetzenfest.rauchen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Wie stark ein Spieler gerade angeraucht ist. Jede Zigarette hebt den Pegel um eins,
 * mit der Zeit fällt er wieder; ab bestimmten Stufen hustet der Spieler.
 */
public record RauchPegel(double wert, long zuletzt) {

	/** Nüchtern. */
	public static final RauchPegel LEER = new RauchPegel(0.0, 0L);

	public static final Codec<RauchPegel> CODEC = RecordCodecBuilder.create(i -> i
			.group(Codec.DOUBLE.fieldOf("wert").forGetter(RauchPegel::wert),
					Codec.LONG.fieldOf("zuletzt").forGetter(RauchPegel::zuletzt))
			.apply(i, RauchPegel::new));

	/**
	 * Clamps the level to 0 to PEGEL_MAX (8.0), so a stored value or a cigarette smoked at 8.0
	 * never goes past that range.
	 */
	public RauchPegel {
		wert = Math.max(0.0, Math.min(RauchRegeln.PEGEL_MAX, wert));
	}

	/** Der Pegel jetzt — er fällt unabhängig davon, ob der Spieler nachlegt. */
	public double jetzt(long zeit) {
		// A time before zuletzt counts as no time passed, so the level never rises on its own.
		long vergangen = Math.max(0L, zeit - zuletzt);
		// Falls by one every PEGEL_ABBAU ticks: wert 3.0 after 1200 ticks gives 2.5.
		return Math.max(0.0, wert - vergangen / (double) RauchRegeln.PEGEL_ABBAU);
	}

	/** Einmal geraucht: der Pegel steigt um eins, gemessen am abgebauten Wert von eben. */
	public RauchPegel geraucht(long zeit) {
		return new RauchPegel(jetzt(zeit) + 1.0, zeit);
	}

	/** 0 kein Husten, 1 Husten, 2 harter Anfall. */
	public int stufe(long zeit) {
		double p = jetzt(zeit);
		// Both thresholds are inclusive: 2.5 gives stage 1, 4.5 gives stage 2.
		return p >= RauchRegeln.HUSTEN_STARK_AB ? 2 : p >= RauchRegeln.HUSTEN_AB ? 1 : 0;
	}

	/** Die Chance auf einen Hustenstoß je Sekunde zur Zeit {@code zeit}. */
	public double hustChance(long zeit) {
		return switch (stufe(zeit)) {
			case 2 -> RauchRegeln.HUSTEN_CHANCE_STARK;
			case 1 -> RauchRegeln.HUSTEN_CHANCE;
			default -> 0.0;
		};
	}

	/** Der Pegel ist ganz abgebaut. */
	public boolean leer(long zeit) {
		return jetzt(zeit) <= 0.0;
	}
}
