/*
 * Defines the band's pieces as constants, each built by Stueck.aus from one note string per voice,
 * with bars split by "|". ALLE fixes the order that vonId searches and that naechstes cycles
 * through. The stimmen helper turns alternating voice/string arguments into an EnumMap and rejects
 * a voice given twice. Stueck.aus requires every voice of a piece to have the same number of
 * eighths, so each line here must keep the same length as its siblings.
 */
package io.github.galvoto.schuetzenfest.musik;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Die Stücke der Kapelle, je Stimme in Notenschrift notiert; "." ist eine Pause.
 */
public final class Repertoire {

	/**
	 * With 5 ticks per eighth, Stueck.tickVon maps a sixteenth position z to z * 5 / 2 ticks.
	 * Integer division makes odd positions round down, so position 1 falls on tick 2.
	 */
	public static final Stueck FESTWIESENMARSCH = Stueck.aus(
		"festwiesenmarsch",
		5,
		stimmen(
			Stimme.QUERFLOETE,
			"d4 - g4 - h4 - g4 - | a4 - fis4 - d4 - . . | e4 - g4 - c5 - h4 a4 | g4 - - - d4 - . .\n" +
			"h4 - h4 c5 d5 - h4 - | c5 - a4 - fis4 - a4 - | g4 - h4 - a4 - fis4 - | g4 - d5 - g4 - . .\n",
			Stimme.LYRA,
			". . . . . . . . | . . . . . . . . | . . . . . . . . | . . . . . . . .\n" +
			"h4 - - - d5 - - - | c5 - - - a4 - - - | g4 - - - fis4 - - - | g4 - d5 - g4 - . .\n",
			Stimme.TROMPETE,
			"g3 - - - d4 - - - | d4 - - - a3 - - - | c4 - - - e4 - - - | g3 - - - d4 - - -\n" +
			"g3 - - - h3 - - - | a3 - - - d4 - - - | e4 - - - d4 - - - | g3 - d4 - g3 - . .\n",
			Stimme.KLARINETTE,
			"h3 - d4 - g4 - d4 - | fis4 - d4 - a3 - . . | c4 - e4 - a4 - g4 fis4 | d4 - - - h3 - . .\n" +
			"g4 - g4 a4 h4 - g4 - | a4 - fis4 - d4 - fis4 - | d4 - g4 - fis4 - d4 - | d4 - h4 - d4 - . .\n",
			Stimme.HORN,
			". . h4 - . . h4 - | . . a4 - . . a4 - | . . g4 - . . g4 - | . . h4 - . . h4 -\n" +
			". . h4 - . . h4 - | . . a4 - . . a4 - | . . g4 - . . a4 - | h4 - h4 - h4 - . .\n",
			Stimme.POSAUNE,
			"d4 - - - h3 - - - | a3 - - - d4 - - - | e4 - - - c4 - - - | d4 - - - h3 - - -\n" +
			"d4 - - - g4 - - - | fis4 - - - d4 - - - | e4 - - - fis4 - - - | d4 - h3 - g3 - . .\n",
			Stimme.TUBA,
			"g3 - . . d4 - . . | d4 - . . a3 - . . | c4 - . . g3 - . . | g3 - . . d4 - . .\n" +
			"g3 - . . h3 - . . | d4 - . . a3 - . . | c4 - . . d4 - . . | g3 - d4 - g3 - . .\n",
			Stimme.PAUKE,
			"g3 . . . d4 . . . | d4 . . . a3 . . . | . . . . . . . . | g3 . . . d4 . . .\n" +
			"g3 . . . . . . . | d4 . . . . . . . | . . . . d4 . . . | g3 . d4 . g3 . . .\n",
			Stimme.KLEINE_TROMMEL,
			"x . x x x . r . | x . x x x . r . | x . x x x . r . | x . x x r r X .\n" +
			"x . x x x . r . | x . x x x . r . | x . x x x . r . | X . X . X . . .\n",
			Stimme.GROSSE_TROMMEL,
			"X . . . x . . . | X . . . x . . . | X . . . x . . . | X . . . x . . .\n" +
			"X . . . x . . . | X . . . x . . . | X . . . x . . . | X . X . X . . .\n",
			Stimme.BECKEN,
			". . x . . . x . | . . x . . . x . | . . x . . . x . | . . x . . . x .\n" +
			". . x . . . x . | . . x . . . x . | . . x . . . x . | X . . . X . . .\n"
		)
	);

	/**
	 * Map.of replaces stimmen here; it rejects duplicate keys by itself. Only the three unpitched
	 * voices play.
	 */
	public static final Stueck TROMMELMARSCH = Stueck.aus(
		"trommelmarsch",
		5,
		Map.of(
			Stimme.KLEINE_TROMMEL,
			"x . x . x x x . | r r x . X . x .",
			Stimme.GROSSE_TROMMEL,
			"X . . . X . . . | X . . . X . . .",
			Stimme.BECKEN,
			". . . . x . . . | . . . . x . . ."
		)
	);

	/**
	 * At 4 ticks per eighth, each sixteenth is exactly 2 ticks, so this piece is faster than the
	 * marches.
	 */
	public static final Stueck TUSCH = Stueck.aus(
		"tusch",
		4,
		stimmen(
			Stimme.QUERFLOETE,
			"h4 h4 h4 - d5 - - - | d5 - - - . . . .",
			Stimme.LYRA,
			"h4 h4 h4 - d5 - - - | g4 - - - . . . .",
			Stimme.TROMPETE,
			"d4 d4 d4 - g4 - - - | g4 - - - . . . .",
			Stimme.KLARINETTE,
			"g4 g4 g4 - h4 - - - | h4 - - - . . . .",
			Stimme.HORN,
			"d5 d5 d5 - d5 - - - | d5 - - - . . . .",
			Stimme.POSAUNE,
			"h3 h3 h3 - d4 - - - | g3 - - - . . . .",
			Stimme.TUBA,
			"g3 g3 g3 - g3 - - - | g3 - - - . . . .",
			Stimme.PAUKE,
			"g3 g3 g3 . g3 g3 g3 g3 | g3 . . . . . . .",
			Stimme.KLEINE_TROMMEL,
			"x x x . r r r r | X . . . . . . .",
			Stimme.GROSSE_TROMMEL,
			"X . . . X . . . | X . . . . . . .",
			Stimme.BECKEN,
			". . . . X . . . | X . . . . . . ."
		)
	);

	/**
	 * This order is the cycle used by naechstes: after TUSCH it wraps back to FESTWIESENMARSCH.
	 */
	public static final List<Stueck> ALLE = List.of(FESTWIESENMARSCH, TROMMELMARSCH, TUSCH);

	private Repertoire() {
	}

	/**
	 * Arguments must alternate Stimme and String. A wrong type throws ClassCastException, and an
	 * odd count fails on paare[i + 1].
	 */
	private static Map<Stimme, String> stimmen(Object... paare) {
		Map<Stimme, String> m = new EnumMap<>(Stimme.class);
		for (int i = 0; i < paare.length; i += 2) {
			// put returns the earlier value, so a non-null result means this voice was already
			// given.
			if (m.put((Stimme) paare[i], (String) paare[i + 1]) != null) {
				throw new IllegalArgumentException("Stimme doppelt: " + paare[i]);
			}
		}
		return m;
	}

	/** Das Stück zur ID, falls vorhanden. */
	public static Optional<Stueck> vonId(String id) {
		// Linear search over ALLE. An unknown or null id yields an empty Optional.
		return ALLE.stream().filter(s -> s.id().equals(id)).findFirst();
	}

	/** Das nächste Stück der Reihe; unbekannte Stücke beginnen ganz von vorn. */
	public static Stueck naechstes(Stueck stueck) {
		// indexOf gives -1 for a piece outside ALLE, so (i + 1) becomes 0 and play restarts at the
		// first piece.
		int i = ALLE.indexOf(stueck);
		// The modulo wraps the last index: with three pieces, (2 + 1) % 3 = 0.
		return ALLE.get((i + 1) % ALLE.size());
	}
}
