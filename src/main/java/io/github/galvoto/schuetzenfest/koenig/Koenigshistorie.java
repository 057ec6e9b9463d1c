package io.github.galvoto.schuetzenfest.koenig;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * Die Historie aller Könige der Schützenstadt.
 *
 * <p>Der letzte Eintrag ist der amtierende König; aus ihm leiten sich
 * Name und Amtszeit ab.
 *
 * @param eintraege alle Krönungen, die erste mit Amtszeit 1
 */
public record Koenigshistorie(List<Eintrag> eintraege) {

	public static final Koenigshistorie LEER = new Koenigshistorie(List.of());

	public static final Codec<Koenigshistorie> CODEC = Eintrag.CODEC.listOf()
			.xmap(Koenigshistorie::new, Koenigshistorie::eintraege);

	public Koenigshistorie {
		// Copies into an immutable list, so later changes to the caller's list do not leak in; a
		// null entry throws.
		eintraege = List.copyOf(eintraege);
	}

	/** Eine Krönung. */
	public record Eintrag(int amtszeit, UUID koenig, String name, long zeitpunkt) {

		public static final Codec<Eintrag> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("amtszeit").forGetter(Eintrag::amtszeit),
				UUIDUtil.CODEC.fieldOf("koenig").forGetter(Eintrag::koenig),
				Codec.STRING.fieldOf("name").forGetter(Eintrag::name),
				Codec.LONG.fieldOf("zeitpunkt").forGetter(Eintrag::zeitpunkt)
		).apply(i, Eintrag::new));
	}

	/** Der amtierende König – der letzte Eintrag, falls einer existiert. */
	public Optional<Eintrag> amtierend() {
		// The last entry is always the reigning king; an empty history means no king.
		return eintraege.isEmpty() ? Optional.empty() : Optional.of(eintraege.getLast());
	}

	/** Die laufende Amtszeit: 0, solange noch keine Krone vergeben ist. */
	public int aktuelleAmtszeit() {
		return amtierend().map(Eintrag::amtszeit).orElse(0);
	}

	/** Schreibt eine neue Krönung mit der nächsten Amtszeit ins Register. */
	public Koenigshistorie kroenen(UUID koenig, String name, long zeitpunkt) {
		List<Eintrag> neu = new ArrayList<>(eintraege);
		// The next reign follows the last entry's number, not the list size: an empty history
		// gives 1, and a last entry of 3 gives 4.
		neu.add(new Eintrag(aktuelleAmtszeit() + 1, koenig, name, zeitpunkt));
		return new Koenigshistorie(neu);
	}

	/** Ob {@code amtszeit} die laufende Amtszeit ist. */
	public boolean istGueltig(int amtszeit) {
		// 0 is never valid, even while no king exists and the current reign is also 0.
		return amtszeit > 0 && amtszeit == aktuelleAmtszeit();
	}

	/** Die früheren Könige in Krönungsreihenfolge, ohne den amtierenden. */
	public List<String> vorgaenger() {
		if (eintraege.isEmpty()) return List.of();
		// Leaves out the last entry: with three crownings, this returns the first two names.
		return eintraege.subList(0, eintraege.size() - 1).stream().map(Eintrag::name).toList();
	}
}
