package io.github.galvoto.schuetzenfest.musik;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Ein Stück der Kapelle: Tempo, Länge und die nach Zeit sortierten Noten aller Stimmen.
 *
 * @param ticksProAchtel Server-Ticks pro Achtel.
 * @param laenge          Gesamtlänge in Sechzehnteln.
 */
public record Stueck(String id, int ticksProAchtel, int laenge, List<Note> noten) {

	public Stueck {
		// Positions are in sixteenths and a sixteenth lasts half an eighth. Below 2 ticks per
		// eighth, neighbouring sixteenths would fall on the same tick.
		if (ticksProAchtel < 2) {
			throw new IllegalArgumentException("Tempo zu hoch");
		}
		// The sort is stable, so notes at the same time keep voice order. notenImTick depends on
		// the ascending times.
		noten = noten.stream().sorted(Comparator.comparingInt(Note::zeit)).toList();
		if (!noten.isEmpty() && noten.get(noten.size() - 1).zeit() >= laenge) {
			throw new IllegalArgumentException("Note hinter dem Stückende");
		}
	}

	public String sprachSchluessel() {
		return "musik.schuetzenfest.stueck." + id;
	}

	/** Gesamtdauer des Stücks in Ticks. */
	public int dauerTicks() {
		return tickVon(laenge);
	}

	public int tickVon(int zeit) {
		// Integer division rounds down. With 5 ticks per eighth, sixteenth 3 lands on 15 / 2 = 7.
		return zeit * ticksProAchtel / 2;
	}

	/** Alle Noten, die genau an diesem Tick anschlagen, in Takt-Reihenfolge. */
	public List<Note> notenImTick(int tick) {
		List<Note> ergebnis = new ArrayList<>();
		for (Note note : noten) {
			int t = tickVon(note.zeit());
			if (t == tick) {
				ergebnis.add(note);
			} else if (t > tick) {
				// Every later note starts even later, so the search can stop here.
				break;
			}
		}
		return ergebnis;
	}

	/** Baut ein Stück aus den Noten aller Stimmen – alle Stimmen müssen dieselbe Länge haben. */
	public static Stueck aus(String id, int ticksProAchtel, Map<Stimme, String> stimmen) {
		List<Note> noten = new ArrayList<>();
		int achtel = -1;
		// Copying into an EnumMap fixes the voice order, whatever order the caller's map uses.
		for (Map.Entry<Stimme, String> e : new EnumMap<>(stimmen).entrySet()) {
			int n = Notenschrift.achtel(e.getValue());
			if (achtel >= 0 && n != achtel) {
				throw new IllegalArgumentException(
					id + ": Stimme " + e.getKey() + " hat " + n + " statt " + achtel + " Achtel");
			}
			achtel = n;
			noten.addAll(Notenschrift.stimme(e.getKey(), e.getValue()));
		}
		// Eighths times two gives sixteenths. With no voices at all, achtel stays -1 and the
		// length becomes 0.
		return new Stueck(id, ticksProAchtel, Math.max(achtel, 0) * 2, noten);
	}
}
