package io.github.galvoto.schuetzenfest.koenig;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.util.StringRepresentable;

/**
 * Der Hofstaat des amtierenden Königs: die Königin und das Gefolge.
 *
 * <p>Der König lädt nur ein — angenommen wird persönlich, niemand wird in den
 * Hofstaat gezwungen.
 *
 * <p>Gebunden an die <em>Amtszeit</em> des Königs, nicht an eine Festnummer.
 */
public record Hofstaat(int amtszeit, Optional<Mitglied> koenigin,
                       List<Mitglied> gefolge, List<Einladung> einladungen) {

	/** Plätze für das Gefolge. */
	public static final int GEFOLGE_PLAETZE = 8;

	/** Welchen Platz im Hofstaat ein Eingeladener bekommt. */
	public enum Rolle implements StringRepresentable {
		/**
		 * Serialized as lowercase names ("koenigin", "gefolge"), so renaming a constant breaks
		 * decoding of stored Hofstaat data.
		 */
		KOENIGIN, GEFOLGE;

		public static final Codec<Rolle> CODEC = StringRepresentable.fromEnum(Rolle::values);

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** Ein Mitglied des Hofstaats mit UUID und Namen. */
	public record Mitglied(UUID id, String name) {

		public static final Codec<Mitglied> CODEC = RecordCodecBuilder.create(i -> i.group(
				UUIDUtil.CODEC.fieldOf("id").forGetter(Mitglied::id),
				Codec.STRING.fieldOf("name").forGetter(Mitglied::name)
		).apply(i, Mitglied::new));
	}

	/** Eine ausgesprochene Einladung, die auf die Antwort des Eingeladenen wartet. */
	public record Einladung(Mitglied wer, Rolle rolle) {

		public static final Codec<Einladung> CODEC = RecordCodecBuilder.create(i -> i.group(
				Mitglied.CODEC.fieldOf("wer").forGetter(Einladung::wer),
				Rolle.CODEC.fieldOf("rolle").forGetter(Einladung::rolle)
		).apply(i, Einladung::new));
	}

	/** Warum eine Änderung abgelehnt wurde — oder dass sie geglückt ist. */
	public enum Ergebnis {
		OK,
		KEIN_KOENIG,
		NICHT_BERECHTIGT,
		KOENIG_SELBST,
		SCHON_DABEI,
		SCHON_EINGELADEN,
		KOENIGIN_BESETZT,
		GEFOLGE_VOLL,
		KEINE_EINLADUNG,
		NICHT_IM_HOFSTAAT
	}

	/** Das Ergebnis einer Operation plus der neue Hofstaat. */
	public record Aenderung(Hofstaat hofstaat, Ergebnis ergebnis) {

		public boolean ok() {
			return ergebnis == Ergebnis.OK;
		}
	}

	public static final Codec<Hofstaat> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("amtszeit").forGetter(Hofstaat::amtszeit),
			Mitglied.CODEC.optionalFieldOf("koenigin").forGetter(Hofstaat::koenigin),
			Mitglied.CODEC.listOf().optionalFieldOf("gefolge", List.of()).forGetter(Hofstaat::gefolge),
			Einladung.CODEC.listOf().optionalFieldOf("einladungen", List.of()).forGetter(Hofstaat::einladungen)
	).apply(i, Hofstaat::new));

	/**
	 * Amtszeit 0 marks no reign; Festchronik.mitHofstaat ignores such a Hofstaat.
	 */
	public static final Hofstaat LEER = new Hofstaat(0, Optional.empty(), List.of(), List.of());

	public Hofstaat {
		gefolge = List.copyOf(gefolge);
		einladungen = List.copyOf(einladungen);
	}

	/** Dieser Hofstaat, oder ein leerer, wenn die Amtszeit eine andere ist. */
	public Hofstaat fuer(int aktuelleAmtszeit) {
		// A different Amtszeit starts from scratch: the Königin, Gefolge and open invitations of
		// the previous reign are dropped.
		return aktuelleAmtszeit == amtszeit
				? this
				: new Hofstaat(aktuelleAmtszeit, Optional.empty(), List.of(), List.of());
	}

	// region Anfragen

	public boolean istMitglied(UUID id) {
		return koenigin.map(k -> k.id().equals(id)).orElse(false)
				|| gefolge.stream().anyMatch(m -> m.id().equals(id));
	}

	public Optional<Einladung> einladungFuer(UUID id) {
		return einladungen.stream().filter(e -> e.wer().id().equals(id)).findFirst();
	}

	private long offen(Rolle rolle) {
		return einladungen.stream().filter(e -> e.rolle() == rolle).count();
	}

	// endregion

	// region Änderungen

	public Aenderung einladen(UUID koenig, Mitglied wer, Rolle rolle) {
		// The checks run in this order and the first hit decides the result. For example, an
		// existing member gets SCHON_DABEI even when the role is full.
		if (wer.id().equals(koenig)) {
			return new Aenderung(this, Ergebnis.KOENIG_SELBST);
		}
		if (istMitglied(wer.id())) {
			return new Aenderung(this, Ergebnis.SCHON_DABEI);
		}
		if (einladungFuer(wer.id()).isPresent()) {
			return new Aenderung(this, Ergebnis.SCHON_EINGELADEN);
		}
		// Offene Einladungen belegen ihren Platz schon mit.
		if (rolle == Rolle.KOENIGIN && (koenigin.isPresent() || offen(Rolle.KOENIGIN) > 0)) {
			return new Aenderung(this, Ergebnis.KOENIGIN_BESETZT);
		}
		// Open invitations already reserve seats. With 6 members and 2 open Gefolge invitations, 6
		// + 2 = 8 reaches GEFOLGE_PLAETZE and the next invitation is refused.
		if (rolle == Rolle.GEFOLGE && gefolge.size() + offen(Rolle.GEFOLGE) >= GEFOLGE_PLAETZE) {
			return new Aenderung(this, Ergebnis.GEFOLGE_VOLL);
		}

		List<Einladung> neu = new ArrayList<>(einladungen);
		neu.add(new Einladung(wer, rolle));
		return new Aenderung(new Hofstaat(amtszeit, koenigin, gefolge, neu), Ergebnis.OK);
	}

	/**
	 * Capacity is not checked again here because einladen reserved the seat. The member is stored
	 * under the name given now, not the name at invitation.
	 */
	public Aenderung annehmen(UUID id, String aktuellerName) {
		Optional<Einladung> e = einladungFuer(id);
		if (e.isEmpty()) {
			return new Aenderung(this, Ergebnis.KEINE_EINLADUNG);
		}
		List<Einladung> rest = einladungen.stream()
				.filter(x -> !x.wer().id().equals(id)).toList();
		Mitglied m = new Mitglied(id, aktuellerName);

		if (e.get().rolle() == Rolle.KOENIGIN) {
			// Overwrites the Königin slot. einladen refuses a Königin invitation while one is set
			// or pending.
			return new Aenderung(new Hofstaat(amtszeit, Optional.of(m), gefolge, rest), Ergebnis.OK);
		}
		List<Mitglied> neu = new ArrayList<>(gefolge);
		neu.add(m);
		return new Aenderung(new Hofstaat(amtszeit, koenigin, neu, rest), Ergebnis.OK);
	}

	public Aenderung ablehnen(UUID id) {
		if (einladungFuer(id).isEmpty()) {
			return new Aenderung(this, Ergebnis.KEINE_EINLADUNG);
		}
		return new Aenderung(new Hofstaat(amtszeit, koenigin, gefolge,
				einladungen.stream().filter(x -> !x.wer().id().equals(id)).toList()), Ergebnis.OK);
	}

	/**
	 * Dismissing a member leaves invitations untouched. For a non-member it withdraws a pending
	 * invitation instead, and reports NICHT_IM_HOFSTAAT only if there is none.
	 */
	public Aenderung entlassen(UUID id) {
		if (!istMitglied(id)) {
			// Eine Einladung darf der König auch zurückziehen.
			Aenderung zurueck = ablehnen(id);
			return zurueck.ok() ? zurueck : new Aenderung(this, Ergebnis.NICHT_IM_HOFSTAAT);
		}
		// Clears the Königin only if she is the dismissed player; the Gefolge filter removes every
		// matching entry.
		Optional<Mitglied> k = koenigin.filter(m -> !m.id().equals(id));
		return new Aenderung(new Hofstaat(amtszeit, k,
				gefolge.stream().filter(m -> !m.id().equals(id)).toList(), einladungen), Ergebnis.OK);
	}

	// endregion

	// region Thronsitze

	/** Sitze des Gefolges, in der Reihenfolge seines Beitritts. */
	static final int[] GEFOLGE_SITZE = {3, 6, 2, 7, 1, 8, 0, 9};
	/** Der Sitz des Königs. */
	public static final int KOENIG_SITZ = 4;
	/** Der Sitz der Königin, neben dem König. */
	public static final int KOENIGIN_SITZ = 5;

	/** Der Thronsitz des Spielers, oder -1, wenn er nicht zum Hofstaat gehört. */
	public int thronsitz(UUID koenig, UUID id) {
		// The king is checked first, so he gets KOENIG_SITZ even if he also appears elsewhere.
		if (id.equals(koenig)) {
			return KOENIG_SITZ;
		}
		if (koenigin.map(m -> m.id().equals(id)).orElse(false)) {
			return KOENIGIN_SITZ;
		}
		for (int i = 0; i < gefolge.size(); i++) {
			if (gefolge.get(i).id().equals(id)) {
				// GEFOLGE_SITZE has exactly GEFOLGE_PLAETZE entries, so this index stays valid
				// only while the Gefolge keeps within that cap, which einladen enforces.
				return GEFOLGE_SITZE[i];
			}
		}
		return -1;
	}

	// endregion
}
