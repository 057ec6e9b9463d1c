package io.github.galvoto.schuetzenfest.gliederung;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Die Mitgliedschaft: Gliederung, Dienstgrad und ein Kompanien-Zähler. Wird als Attachment gespeichert;
 * ein fehlender Dienstgrad wird zum Schützen.
 */
public record Mitgliedschaft(
		Gliederung gliederung,
		Dienstgrad dienstgrad,
		int kompanien) {

	/** Kompanien-Wert einer gewählten Mitgliedschaft. */
	public static final int GEWAEHLT = 0;

	/** Codec einer Mitgliedschaft. */
	public static final Codec<Mitgliedschaft> CODEC = RecordCodecBuilder.create(i -> i.group(
			Gliederung.CODEC.fieldOf("gliederung").forGetter(Mitgliedschaft::gliederung),
			Dienstgrad.CODEC.optionalFieldOf("dienstgrad", Dienstgrad.SCHUETZE).forGetter(Mitgliedschaft::dienstgrad),
			Codec.INT.optionalFieldOf("kompanien", GEWAEHLT).forGetter(Mitgliedschaft::kompanien))
			.apply(i, Mitgliedschaft::new));

	/**
	 * Keeps the rank non-null even when the constructor is called directly. The codec already
	 * defaults a missing rank to Schütze.
	 */
	public Mitgliedschaft {
		dienstgrad = dienstgrad == null ? Dienstgrad.SCHUETZE : dienstgrad;
	}

	/** Wechselt die Gliederung — bei anderer Gliederung fällt der Rang auf Schütze zurück; die Kompanien werden 0. */
	public Mitgliedschaft mitGliederung(Gliederung neu) {
		// Only the same unit keeps its rank. kompanien always returns to 0, the value of GEWAEHLT.
		return new Mitgliedschaft(neu, neu == gliederung ? dienstgrad : Dienstgrad.SCHUETZE, 0);
	}

	/** Setzt den Dienstgrad neu. */
	public Mitgliedschaft mitDienstgrad(Dienstgrad neu) {
		// Unit and kompanien carry over unchanged.
		return new Mitgliedschaft(gliederung, neu, kompanien);
	}
}
