/*
 * Maps bird parts to prizes, with a fallback for parts that have no entry. The codec fills missing
 * fields from STANDARD, and keys are stored as part id strings.
 */
package io.github.galvoto.schuetzenfest.preisschiessen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import java.util.Map;

/**
 * Die Preise des Preisschießens je Teil des Vogels; Teile ohne eigenen Eintrag bekommen
 * {@link #sonst}. Der Abschnitt {@code preisschiessen} in {@code wertmarken.json}.
 */
public record PreisTabelle(Map<VogelTeil, Preis> jeTeil, Preis sonst) {

	/**
	 * Crown 10, sceptre 6, orb 6; every other part gets 4.
	 */
	public static final PreisTabelle STANDARD = new PreisTabelle(Map.of(
		VogelTeil.KRONE, new Preis(10),
		VogelTeil.ZEPTER, new Preis(6),
		VogelTeil.REICHSAPFEL, new Preis(6)), new Preis(4));

	public static final Codec<Map<VogelTeil, Preis>> JE_TEIL_CODEC =
		Codec.unboundedMap(Codec.STRING.xmap(VogelTeil::vonId, VogelTeil::id), Preis.CODEC);

	/**
	 * A missing je_teil takes all of STANDARD's map. A present map with only KRONE leaves ZEPTER
	 * at sonst, which is 4, not 6.
	 */
	public static final Codec<PreisTabelle> CODEC = RecordCodecBuilder.create(i -> i.group(
		JE_TEIL_CODEC.optionalFieldOf("je_teil", STANDARD.jeTeil).forGetter(PreisTabelle::jeTeil),
		Preis.CODEC.optionalFieldOf("sonst", STANDARD.sonst).forGetter(PreisTabelle::sonst)
	).apply(i, PreisTabelle::new));

	public PreisTabelle {
		// Map.copyOf makes the map unmodifiable and throws on null keys or values.
		jeTeil = Map.copyOf(jeTeil);
	}

	public Preis preis(VogelTeil teil) {
		// With STANDARD, preis(KRONE) gives 10, and a part that is not listed gives sonst, which
		// is 4.
		return jeTeil.getOrDefault(teil, sonst);
	}
}
