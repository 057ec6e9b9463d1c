package io.github.galvoto.schuetzenfest.ruf;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

/**
 * Das Ruf-Buch eines Spielers: ein Konto je Dorf, geschlüsselt nach dem Dorfzentrum.
 * Außerhalb jedes Dorfs gilt der Schlüssel {@link #AUSSERHALB}.
 */
public record RufBuch(Map<String, RufKonto> konten) {

	/** Der Schlüssel außerhalb jedes Dorfs. */
	public static final String AUSSERHALB = "";

	/**
	 * Keys are village keys as strings; AUSSERHALB is one of them.
	 */
	public static final Codec<RufBuch> CODEC = Codec.unboundedMap(Codec.STRING, RufKonto.CODEC)
			.xmap(RufBuch::new, RufBuch::konten);

	public static final RufBuch LEER = new RufBuch(Map.of());

	public RufBuch {
		// Map.copyOf keeps the book immutable and rejects null keys or values.
		konten = Map.copyOf(konten); // unveränderliche Kopie
	}

	/** Der Schlüssel eines Dorfs, aus seinem Zentrum. */
	public static String schluessel(long dorfzentrum) {
		return Long.toString(dorfzentrum);
	}

	/** Das Konto in einem Dorf; ohne Eintrag ein neues Konto. */
	public RufKonto konto(String dorf) {
		// A missing entry is not stored until something is written.
		return konten.getOrDefault(dorf, RufKonto.NEU);
	}

	/** Das Buch mit einem anderen Konto in diesem Dorf. */
	public RufBuch mit(String dorf, RufKonto konto) {
		// The stored map is immutable, so changes go through a copy.
		Map<String, RufKonto> neu = new HashMap<>(this.konten);
		neu.put(dorf, konto);
		return new RufBuch(neu);
	}

	/** Alle schlechten Konten rücken im Takt der Erholung ein Stück Richtung Neutralität. */
	public RufBuch erholt() {
		Map<String, RufKonto> neu = new HashMap<>();
		// Every account is passed through. Accounts at 0 or above come back unchanged.
		konten.forEach((k, v) -> neu.put(k, v.erholt()));
		return new RufBuch(neu);
	}

	/** Gibt es irgendwo ein Konto im Minus? (Nur dann lohnt der Erholungstakt.) */
	public boolean hatSchlechten() {
		return konten.values().stream().anyMatch(k -> k.wert() < 0);
	}
}
