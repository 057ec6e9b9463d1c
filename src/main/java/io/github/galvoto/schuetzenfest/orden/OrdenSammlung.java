package io.github.galvoto.schuetzenfest.orden;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Die Chronik eines Spielers: wie oft er jeden Orden erhalten hat und bei
 * welchem Fest zuletzt. Unveränderlich; {@link #mit} liefert eine neue.
 */
public record OrdenSammlung(Map<OrdenArt, Integer> anzahlen, Map<OrdenArt, Integer> letztesFest) {

	public static final OrdenSammlung LEER = new OrdenSammlung(Map.of(), Map.of());

	public static final Codec<OrdenSammlung> CODEC = RecordCodecBuilder.create(i -> i.group(
		Codec.unboundedMap(OrdenArt.CODEC, Codec.INT).optionalFieldOf("anzahl", Map.of()).forGetter(OrdenSammlung::anzahlen),
		Codec.unboundedMap(OrdenArt.CODEC, Codec.INT).optionalFieldOf("fest", Map.of()).forGetter(OrdenSammlung::letztesFest)
	).apply(i, OrdenSammlung::new));

	public OrdenSammlung {
		anzahlen = Map.copyOf(anzahlen);
		letztesFest = Map.copyOf(letztesFest);
	}

	public int anzahl(OrdenArt art) {
		return anzahlen.getOrDefault(art, 0);
	}

	public int gesamt() {
		return anzahlen.values().stream().mapToInt(Integer::intValue).sum();
	}

	/** Einmalige Orden nur einmal, die anderen einmal je Fest. */
	public boolean verleihbar(OrdenArt art, int fest) {
		return art.einmalig() ? anzahl(art) == 0 : !Integer.valueOf(fest).equals(letztesFest.get(art));
	}

	public OrdenSammlung mit(OrdenArt art, int fest) {
		Map<OrdenArt, Integer> n = new EnumMap<>(OrdenArt.class);
		n.putAll(anzahlen);
		n.merge(art, 1, Integer::sum);
		Map<OrdenArt, Integer> f = new EnumMap<>(OrdenArt.class);
		f.putAll(letztesFest);
		f.put(art, fest);
		return new OrdenSammlung(n, f);
	}

	/** Nach {@link OrdenArt#FESTE_FUER_JUBILAEUM} Festorden, einmal. */
	public boolean jubilaeumFaellig() {
		return anzahl(OrdenArt.FESTORDEN) >= OrdenArt.FESTE_FUER_JUBILAEUM && anzahl(OrdenArt.JUBILAEUM) == 0;
	}

	/** Die Ehrennadeln, deren Festzahl (gezählt in Festorden) erreicht ist und die noch fehlen. */
	public List<OrdenArt> faelligeEhrungen() {
		List<OrdenArt> faellig = new ArrayList<>();
		for (OrdenArt art : OrdenArt.EHRUNGEN) {
			if (anzahl(art) == 0 && anzahl(OrdenArt.FESTORDEN) >= art.festeFuerEhrung()) {
				faellig.add(art);
			}
		}
		return faellig;
	}
}
