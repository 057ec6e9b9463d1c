package io.github.galvoto.schuetzenfest.bedienung;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Die Regeln der Bedienung ohne Minecraft-Bezug: Zeiten, Mengen, Tempo,
 * Strichliste, Zechprellerfrist, Reihenfolge der Wartenden und Wegsuche.
 */
public final class BedienungsRegeln {

	/** Kellner je Zelt. */
	public static final int KELLNER_JE_ZELT = 2;

	public static final int NACHFRAGE = 60;
	public static final int NACHFRAGE_STAMMTISCH = 20;

	public static final int WARTEN_AM_TISCH = 12;

	/** Glaeser je Lauf. */
	public static final int ZAPFEN = 3;
	public static final int ZAPFEN_STAMMTISCH = 1;

	/** Gehtempo der Kellner. */
	public static final double TEMPO = 0.16;
	public static final double TEMPO_STAMMTISCH = 0.24;

	public static final int MAX_OFFEN = 6;

	public static final int STAMMTISCH_PREIS = 3;
	public static final int MAX_STAMMTISCHE = 6;

	/** Abstand zum Zelt, ab dem ein Gast mit offenem Deckel als weg gilt. */
	public static final int ABHAU_ABSTAND = 32;
	/** Sekunden, bis ein weggegangener Gast als Zechpreller gilt. */
	public static final int ABHAU_FRIST = 60;

	private BedienungsRegeln() {
	}

	public static int nachfrage(boolean stammtisch) {
		return stammtisch ? NACHFRAGE_STAMMTISCH : NACHFRAGE;
	}

	public static int zapfen(boolean stammtisch) {
		return stammtisch ? ZAPFEN_STAMMTISCH : ZAPFEN;
	}

	public static double tempo(boolean stammtisch) {
		return stammtisch ? TEMPO_STAMMTISCH : TEMPO;
	}

	/** Preis eines Glases in Wertmarken, nie negativ. */
	public static int glaspreis(int wertmarkenJeGlas) {
		// A negative configured price becomes 0, so anschreiben never lowers a betrag.
		return Math.max(0, wertmarkenJeGlas);
	}

	/**
	 * Strichliste: je fuenf Glaeser ein Block {@code IIII/}, der Rest als
	 * einzelne Striche; ohne Glaeser ein Gedankenstrich.
	 */
	public static String striche(int glaeser) {
		// Zero or negative counts give the dash instead of an empty string.
		if (glaeser <= 0) {
			return "–";
		}

		StringBuilder s = new StringBuilder();
		// Example: 12 glasses give "IIII/ IIII/ II", and 5 give "IIII/" with no trailing space.
		for (int i = 0; i < glaeser / 5; i++) {
			if (!s.isEmpty()) {
				s.append(' ');
			}
			s.append("IIII/");
		}
		int rest = glaeser % 5;
		if (rest > 0) {
			if (!s.isEmpty()) {
				s.append(' ');
			}
			s.append("I".repeat(rest));
		}
		return s.toString();
	}

	/** Ob die Frist seit {@code fristSeit} abgelaufen ist. */
	public static boolean abgehauen(long fristSeit, long jetzt) {
		// Both values come from the same seconds counter. A deadline started at 100 expires at 160
		// (ABHAU_FRIST 60), not at 159.
		return jetzt - fristSeit >= ABHAU_FRIST;
	}

	/**
	 * Wer als Naechster bedient wird: Stammtische zuerst, sonst wer am
	 * laengsten wartet.
	 */
	public static <T> T naechster(java.util.List<Wartender<T>> wartende) {
		// An empty list gives null. A regular guest never displaces a Stammtisch. On equal seit
		// the earlier list entry stays.
		Wartender<T> best = null;

		for (Wartender<T> w : wartende) {
			if (best == null) {
				best = w;
			} else if (w.stammtisch() && !best.stammtisch()) {
				best = w;
			} else if (w.stammtisch() == best.stammtisch() && w.seit() < best.seit()) {
				best = w;
			}
		}

		return best == null ? null : best.wer();
	}

	/** Ein Wartender, ob am Stammtisch, und seit wann er wartet. */
	public record Wartender<T>(T wer, boolean stammtisch, long seit) {
	}

	/** Ein Feld auf dem Boden. */
	public record Feld(int x, int z) {

		Feld nachbar(int dx, int dz) {
			return new Feld(x + dx, z + dz);
		}
	}

	/** Ob ein Feld begehbar ist. */
	@FunctionalInterface
	public interface Begehbar {
		boolean begehbar(Feld feld);
	}

	/** Ob ein Feld das Ziel ist. */
	@FunctionalInterface
	public interface Ziel {
		boolean erreicht(Feld feld);
	}

	/** Obergrenze der besuchten Felder bei der Wegsuche. */
	public static final int MAX_WEGFELDER = 4096;

	/**
	 * Breitensuche ueber vier Nachbarn von {@code start} bis zu einem Zielfeld.
	 * Liefert den Weg ohne das Startfeld, eine leere Liste wenn der Start schon
	 * das Ziel ist, oder {@code null} wenn kein Weg innerhalb von
	 * {@code maxFelder} gefunden wird.
	 */
	public static List<Feld> weg(Feld start, Begehbar begehbar, Ziel ziel, int maxFelder) {
		if (ziel.erreicht(start)) {
			return List.of();
		}

		Map<Feld, Feld> vorher = new HashMap<>();
		java.util.ArrayDeque<Feld> offen = new java.util.ArrayDeque<>();
		// The start maps to itself, which marks it visited; the trace back stops there.
		vorher.put(start, start);
		offen.add(start);

		int[][] richtungen = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		// The limit is checked once per dequeued field, so one expansion can push the count up to
		// four past maxFelder.
		while (!offen.isEmpty() && vorher.size() <= maxFelder) {
			Feld f = offen.poll();

			for (int[] r : richtungen) {
				Feld n = f.nachbar(r[0], r[1]);
				// Fields that cannot be walked on are not recorded, so they may be tested again
				// from another neighbour.
				if (vorher.containsKey(n) || !begehbar.begehbar(n)) {
					continue;
				}
				vorher.put(n, f);

				// The goal is tested on discovery rather than on dequeue. Breadth-first order
				// still makes this a shortest path in steps.
				if (ziel.erreicht(n)) {
					// vom Ziel zurueck bis zum Start verfolgen
					List<Feld> weg = new java.util.ArrayList<>();
					// Follows predecessor links. From start (0,0) to goal (2,0) this collects
					// (2,0),(1,0), which is reversed to (1,0),(2,0).
					for (Feld k = n; !k.equals(start); k = vorher.get(k)) {
						weg.add(k);
					}
					java.util.Collections.reverse(weg);
					return weg;
				}
				offen.add(n);
			}
		}

		return null;
	}
}
