/*
 * Keeps the public chronicle of festivals as an immutable list of years, with a codec for saving
 * it. Each year is keyed by its festival number. Every change copies the list and returns a new
 * chronicle: `aendern` updates the first year with that number or appends a new one. `mitHofstaat`
 * instead finds a year by reign number, searching from the end. The list is therefore in insertion
 * order, and `Festschrift` reads it backwards to put the newest year first.
 */
package io.github.galvoto.schuetzenfest.koenig;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

/**
 * Die öffentliche Festchronik — alle bisherigen Festregenten und Preisträger,
 * ein Jahrgang je Fest.
 */
public record Festchronik(List<Jahrgang> jahrgaenge) {

	/**
	 * The empty chronicle, with no years.
	 */
	public static final Festchronik LEER = new Festchronik(List.of());

	/**
	 * Ein Jahrgang — alles, was zu einem Schützenfest gehört: König, Königin,
	 * Gefolge, Kinderkönig und die Preise.
	 */
	public record Jahrgang(int fest, int jahr, int amtszeit,
	                       Optional<Hofstaat.Mitglied> koenig,
	                       Optional<Hofstaat.Mitglied> koenigin,
	                       List<Hofstaat.Mitglied> gefolge,
	                       List<Preistraeger> preise,
	                       int kinderkoenigFest) {

		/** Ohne Kinderkönig-Fest (0). */
		public Jahrgang(int fest, int jahr, int amtszeit,
		                Optional<Hofstaat.Mitglied> koenig,
		                Optional<Hofstaat.Mitglied> koenigin,
		                List<Hofstaat.Mitglied> gefolge,
		                List<Preistraeger> preise) {
			// Sets `kinderkoenigFest` to 0, which `Festschrift.koenigsseite` reads as no former
			// child king because it only prints values above 0.
			this(fest, jahr, amtszeit, koenig, koenigin, gefolge, preise, 0);
		}

		public Jahrgang {
			// Copies the lists so that later changes to the caller's lists cannot reach the
			// record; `List.copyOf` throws NullPointerException on a null list or a null element.
			gefolge = List.copyOf(gefolge);
			preise = List.copyOf(preise);
		}

		/**
		 * A fresh year has reign 0, and `mitHofstaat` ignores reign 0, so a year created only by a
		 * prize never receives a queen or retinue.
		 */
		static Jahrgang neu(int fest, int jahr) {
			return new Jahrgang(fest, jahr, 0, Optional.empty(), Optional.empty(),
					List.of(), List.of());
		}

		/** Kein König, kein Preis. */
		public boolean leer() {
			// Queen, retinue and `kinderkoenigFest` are not checked, so a year without a king or
			// prizes counts as empty and `Festschrift.seiten` skips it.
			return koenig.isEmpty() && preise.isEmpty();
		}

		/**
		 * Only `fest` and `jahr` are required; when the other fields are absent they decode as 0
		 * or an empty list.
		 */
		public static final Codec<Jahrgang> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("fest").forGetter(Jahrgang::fest),
				Codec.INT.fieldOf("jahr").forGetter(Jahrgang::jahr),
				Codec.INT.optionalFieldOf("amtszeit", 0).forGetter(Jahrgang::amtszeit),
				Hofstaat.Mitglied.CODEC.optionalFieldOf("koenig").forGetter(Jahrgang::koenig),
				Hofstaat.Mitglied.CODEC.optionalFieldOf("koenigin").forGetter(Jahrgang::koenigin),
				Hofstaat.Mitglied.CODEC.listOf().optionalFieldOf("gefolge", List.of())
						.forGetter(Jahrgang::gefolge),
				Preistraeger.CODEC.listOf().optionalFieldOf("preise", List.of())
						.forGetter(Jahrgang::preise),
				Codec.INT.optionalFieldOf("kinderkoenig_fest", 0)
						.forGetter(Jahrgang::kinderkoenigFest)
		).apply(i, Jahrgang::new));
	}

	/** Ein Preis: das abgefallene Vogelteil und wer es geschossen hat. */
	public record Preistraeger(String teil, String name) {

		public static final Codec<Preistraeger> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.fieldOf("teil").forGetter(Preistraeger::teil),
				Codec.STRING.fieldOf("name").forGetter(Preistraeger::name)
		).apply(i, Preistraeger::new));
	}

	/**
	 * The chronicle is encoded as a bare list of years, with no surrounding object.
	 */
	public static final Codec<Festchronik> CODEC = Jahrgang.CODEC.listOf()
			.xmap(Festchronik::new, Festchronik::jahrgaenge);

	public Festchronik {
		jahrgaenge = List.copyOf(jahrgaenge);
	}

	public Optional<Jahrgang> jahrgang(int fest) {
		// Returns the first match in list order, even if decoded data holds several years with the
		// same number.
		return jahrgaenge.stream().filter(j -> j.fest() == fest).findFirst();
	}

	/**
	 * `jahr` is used only when no year with `fest` exists yet. For example, with years 3 and 4,
	 * `aendern(5, …)` applies the change to `Jahrgang.neu(5, jahr)` and appends the result last.
	 */
	private Festchronik aendern(int fest, int jahr, UnaryOperator<Jahrgang> aenderung) {
		List<Jahrgang> neu = new ArrayList<>(jahrgaenge);
		for (int i = 0; i < neu.size(); i++) {
			if (neu.get(i).fest() == fest) {
				neu.set(i, aenderung.apply(neu.get(i)));
				return new Festchronik(neu);
			}
		}
		neu.add(aenderung.apply(Jahrgang.neu(fest, jahr)));
		return new Festchronik(neu);
	}

	/** Trägt den König ein; Königin und Gefolge werden geleert, die Preise bleiben. */
	public Festchronik mitKoenig(int fest, int jahr, int amtszeit, Hofstaat.Mitglied koenig) {
		// The 7-argument constructor also resets `kinderkoenigFest` to 0. For that reason
		// `Festchronist.gekroent` calls `mitKinderkoenig` after this method.
		return aendern(fest, jahr, j -> new Jahrgang(j.fest(), j.jahr(), amtszeit,
				Optional.of(koenig), Optional.empty(), List.of(), j.preise()));
	}

	/**
	 * Überträgt Königin und Gefolge auf den jüngsten Jahrgang mit derselben
	 * Amtszeit wie der Hofstaat.
	 */
	public Festchronik mitHofstaat(Hofstaat hofstaat) {
		// Reign 0 or below means no reign, as in `Hofstaat.LEER`, so there is nothing to match.
		if (hofstaat.amtszeit() <= 0) {
			return this;
		}
		List<Jahrgang> neu = new ArrayList<>(jahrgaenge);
		// Scanning from the end means that if several years share the reign number, only the last
		// one receives the queen and retinue.
		for (int i = neu.size() - 1; i >= 0; i--) {
			Jahrgang j = neu.get(i);
			if (j.amtszeit() == hofstaat.amtszeit()) {
				neu.set(i, new Jahrgang(j.fest(), j.jahr(), j.amtszeit(), j.koenig(),
						hofstaat.koenigin(), hofstaat.gefolge(), j.preise(),
						j.kinderkoenigFest()));
				return new Festchronik(neu);
			}
		}
		// When no year matches, the same instance is returned unchanged.
		return this;
	}

	/** Ein Preis legt den Jahrgang notfalls neu an, auch ohne König. */
	public Festchronik mitPreis(int fest, int jahr, String teil, String name) {
		return aendern(fest, jahr, j -> {
			// The prize is appended without a duplicate check, so the same part shot twice gives
			// two entries.
			List<Preistraeger> preise = new ArrayList<>(j.preise());
			preise.add(new Preistraeger(teil, name));
			return new Jahrgang(j.fest(), j.jahr(), j.amtszeit(), j.koenig(),
					j.koenigin(), j.gefolge(), preise, j.kinderkoenigFest());
		});
	}

	public Festchronik mitKinderkoenig(int fest, int jahr, int kinderkoenigFest) {
		return aendern(fest, jahr, j -> new Jahrgang(j.fest(), j.jahr(), j.amtszeit(),
				j.koenig(), j.koenigin(), j.gefolge(), j.preise(), kinderkoenigFest));
	}
}
