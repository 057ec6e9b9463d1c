/*
 * A prize given as a number of tokens, read from the config through CODEC.
 */
package io.github.galvoto.schuetzenfest.preisschiessen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Ein Preis des Preisschießens: so viele Wertmarken. */
public record Preis(int wertmarken) {

	/**
	 * The field is required; decoding fails for values below 0 or above 10,000.
	 */
	public static final Codec<Preis> CODEC = RecordCodecBuilder.create(i -> i.group(
		Codec.intRange(0, 10_000).fieldOf("wertmarken").forGetter(Preis::wertmarken)
	).apply(i, Preis::new));
}
