package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.BierwagenPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Die Lampen am Bierwagen: wo sie hängen, in welcher Farbe und wann sie leuchten.
 */
public final class BierwagenLampen {

	/** Pixel je Block im Modell. */
	static final float JE_BLOCK = 8.0F;
	/** Pixel-y des Wagenbodens im Modell. */
	static final float BODEN = 24.0F;
	/** Abstand von Lampe zu Lampe in Blöcken. */
	static final double SCHRITT = 16.0 / 64.0;
	/** so weit stehen die Lampen von ihrer Wand ab. */
	static final double VOR = 0.06;

	/** das Wort in Lampen auf der Front. */
	public static final String SCHRIFT = "BIER";
	/** Oberkante der Buchstaben über dem Wagenboden, in Blöcken. */
	public static final double SCHRIFT_OBEN = 5.48;
	/** Abstand der Lampen im Schriftzug. */
	public static final double SCHRIFT_SCHRITT = 0.175;

	/** wo eine Lampe sitzt, fünf breit und sieben hoch; 1 heißt: hier sitzt eine. */
	static final Map<Character, String[]> ZEICHEN = Map.of(
		'B', new String[] {"11110", "10001", "10001", "11110", "10001", "10001", "11110"},
		'I', new String[] {"11111", "00100", "00100", "00100", "00100", "00100", "11111"},
		'E', new String[] {"11111", "10000", "10000", "11110", "10000", "10000", "11111"},
		'R', new String[] {"11110", "10001", "10001", "11110", "10100", "10010", "10001"});

	/** Lampen je Reihe über die Wagenbreite. */
	public static final int REIHE = 36;

	/** Höhe der Klappenlampen. */
	static final double KLAPPE_UNTEN = 2.84;
	/** Höhe der Schürzenlampen. */
	static final double SCHUERZE = KLAPPE_UNTEN - 0.12;
	/** Tiefe der beiden Klappenreihen. */
	static final double[] KLAPPE_Z = {0.25, 0.7};
	/** Einzug der äußeren Turmlampen in ihrer Spalte. */
	static final double TURM_RAND = 3.0 / 16.0;
	/** Mitten der beiden Sterne. */
	public static final double[] STERN_X = {2.2, 8.8};
	/** Höhe der Sternmitten. */
	public static final double STERN_MITTE = 4.85;
	/**
	 * Radius of the star tips and of the inner corners, in blocks.
	 */
	public static final double STERN_AUSSEN = 0.36;
	public static final double STERN_INNEN = 0.15;
	/** Lampen je Stern. */
	public static final int STERN_LICHTER = 20;

	/** Takte, bis der nächste Buchstabe angeht. */
	static final int SCHRIFT_BUCHSTABE = 10;
	/** Takte eines ganzen Durchgangs des Schriftzugs. */
	static final int SCHRIFT_DURCHGANG = 120;

	/** wo eine Lampe hängt; jede Gruppe blinkt wie ihre Entsprechung am Riesenrad. */
	public enum Gruppe {
		/** die Reihe unter der Oberkante des Aufsatzes. */
		WELLE(RiesenradLichter.Gruppe.FELGE),
		/** die senkrechten Reihen an beiden Rändern der Front. */
		RAND(RiesenradLichter.Gruppe.BEIN),
		/** das Wort auf der Front. */
		SCHRIFT(RiesenradLichter.Gruppe.SOCKEL),
		/** zwei waagerechte Reihen über der Front. */
		BLENDE(RiesenradLichter.Gruppe.FELGE),
		/** die Reihen an der Klappe. */
		KLAPPE(RiesenradLichter.Gruppe.SOCKEL),
		/** die Reihe an der Schürze. */
		SCHUERZE(RiesenradLichter.Gruppe.FELGE),
		/** die Lampen an den beiden Türmen. */
		TURM(RiesenradLichter.Gruppe.BEIN),
		/** die Reihen an den beiden Ecken der Front. */
		ECKE(RiesenradLichter.Gruppe.BEIN),
		/** die beiden Sterne. */
		STERN(RiesenradLichter.Gruppe.NABE);

		private final RiesenradLichter.Gruppe entsprechung;

		Gruppe(RiesenradLichter.Gruppe entsprechung) {
			this.entsprechung = entsprechung;
		}

		public RiesenradLichter.Gruppe entsprechung() {
			return entsprechung;
		}
	}

	/** eine Lampe mit Gruppe, Nummer und Lage im Modell. */
	public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {

		/** der Name des Modellteils. */
		public String name() {
			// The name depends on the enum order, so reordering Gruppe renames every model part;
			// e.g. BLENDE, second row, lamp 12 gives l_3_1_12.
			return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
		}

		public RiesenradLichter.Farbe farbe() {
			return BierwagenLampen.farbe(gruppe, index, platz);
		}
	}

	private BierwagenLampen() {
	}

	/**
	 * At 8 pixels per block, plan x 1.0 gives -36 and 10.0 gives 36.
	 */
	static float x(double planX) {
		// die Wagenmitte (5,5) liegt auf Pixel 0.
		return (float) ((planX - 5.5) * JE_BLOCK);
	}

	static float y(double hoehe) {
		// Model y runs downward: height 0 lies at pixel 24 and height 3 at pixel 0.
		return (float) (BODEN - hoehe * JE_BLOCK);
	}

	static float z(double planZ) {
		return (float) (planZ * JE_BLOCK);
	}

	/** die Lampen des Schriftzugs als {@code {x im Plan, Höhe über dem Wagenboden, Buchstabe}}; das
	 *  Wort steht mittig. */
	public static List<double[]> schriftPunkte() {
		List<double[]> punkte = new ArrayList<>();
		// Each letter is five lamps plus one gap, so the word is 4*6-1=23 steps wide.
		// links=5.5-23*0.175/2=3.4875, and the lamp centres run from 3.575 to 7.425, centred on
		// 5.5.
		double links = 5.5 - (SCHRIFT.length() * 6 - 1) * SCHRIFT_SCHRITT / 2.0;
		for (int b = 0; b < SCHRIFT.length(); b++) {
			// Every letter of SCHRIFT needs an entry in ZEICHEN; get() returns null otherwise.
			String[] zeichen = ZEICHEN.get(SCHRIFT.charAt(b));
			for (int zeile = 0; zeile < zeichen.length; zeile++) {
				for (int spalte = 0; spalte < zeichen[zeile].length(); spalte++) {
					if (zeichen[zeile].charAt(spalte) == '1') {
						// Row 0 is the top row, so y falls by one step per row from SCHRIFT_OBEN.
						punkte.add(new double[] {
							links + (b * 6 + spalte + 0.5) * SCHRIFT_SCHRITT,
							SCHRIFT_OBEN - (zeile + 0.5) * SCHRIFT_SCHRITT,
							b });
					}
				}
			}
		}
		return punkte;
	}

	/**
	 * Die Lampen des fünfzackigen Sterns auf der Seite {@code seite}: die zehn Ecken und die Mitten
	 * der Kanten dazwischen.
	 */
	public static List<double[]> sternPunkte(int seite) {
		List<double[]> ecken = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			// Steps of 36 degrees, starting at the top.
			double w = Math.PI / 2.0 - i * Math.PI / 5.0; // die Spitze oben, dann im Uhrzeigersinn.
			// Even corners are tips and odd ones are inner corners.
			double r = i % 2 == 0 ? STERN_AUSSEN : STERN_INNEN;
			ecken.add(new double[] {STERN_X[seite] + r * Math.cos(w), STERN_MITTE + r * Math.sin(w)});
		}
		// jede Ecke und die Mitte bis zur nächsten.
		List<double[]> punkte = new ArrayList<>();
		for (int i = 0; i < ecken.size(); i++) {
			double[] a = ecken.get(i);
			// This wraps so the last corner links back to the first; 10 corners plus 10 midpoints
			// give STERN_LICHTER = 20.
			double[] b = ecken.get((i + 1) % ecken.size());
			punkte.add(a);
			punkte.add(new double[] {(a[0] + b[0]) / 2.0, (a[1] + b[1]) / 2.0});
		}
		return punkte;
	}

	public static List<Platz> plaetze() {
		List<Platz> liste = new ArrayList<>();
		double links = 1.0;
		double rechts = 10.0;
		float front = z(0.94);

		// je Spalte über die Breite: Welle, Blenden, Klappe und Schürze.
		for (int i = 0; i < REIHE; i++) {
			// Column centres run from 1.125 to 9.875: 36 steps of 0.25 exactly fill the 9 blocks
			// between links and rechts.
			double px = links + SCHRITT / 2.0 + i * SCHRITT;
			liste.add(new Platz(Gruppe.WELLE, i, REIHE, 0,
				x(px), y(BierwagenPlan.aufsatzOberkante(px) - 0.07), front));
			liste.add(new Platz(Gruppe.BLENDE, i, REIHE, 0, x(px), y(3.07), front));
			liste.add(new Platz(Gruppe.BLENDE, i, REIHE, 1, x(px), y(3.93), front));
			for (int reihe = 0; reihe < KLAPPE_Z.length; reihe++) {
				liste.add(new Platz(Gruppe.KLAPPE, i, REIHE, reihe, x(px), y(KLAPPE_UNTEN), z(KLAPPE_Z[reihe])));
			}
			liste.add(new Platz(Gruppe.SCHUERZE, i, REIHE, 0, x(px), y(SCHUERZE), z(-VOR)));
		}

		// an beiden Rändern eine senkrechte Reihe bis knapp unter die Oberkante.
		int rand = (int) Math.floor((BierwagenPlan.aufsatzOberkante(links) - 0.2 - 4.0) / SCHRITT);
		for (int seite = 0; seite < 2; seite++) {
			double px = seite == 0 ? links + 0.09 : rechts - 0.09;
			for (int i = 0; i < rand; i++) {
				liste.add(new Platz(Gruppe.RAND, i, rand, seite, x(px), y(4.125 + i * SCHRITT), front));
			}
		}

		List<double[]> schrift = schriftPunkte();
		for (int i = 0; i < schrift.size(); i++) {
			double[] p = schrift.get(i);
			// platz holds the letter number, which schriftLeuchtet() uses.
			liste.add(new Platz(Gruppe.SCHRIFT, i, schrift.size(), (int) p[2], x(p[0]), y(p[1]), front));
		}

		// je Turm eine Reihe mittig und eine an der Außenseite.
		int turm = (int) Math.round(20.0) - 1;
		for (int seite = 0; seite < 2; seite++) {
			int spalte = BierwagenPlan.TURMSPALTEN[seite];
			double mitte = spalte + 0.5;
			// The outer rows sit TURM_RAND in from the column's outer side, then VOR further out.
			double aussen = seite == 0 ? spalte + TURM_RAND - VOR : spalte + 1 - TURM_RAND + VOR;
			for (int i = 0; i < turm; i++) {
				float h = y(0.25 + i * SCHRITT);
				liste.add(new Platz(Gruppe.TURM, i, turm, seite, x(mitte), h, z(1.1275)));
				liste.add(new Platz(Gruppe.TURM, i, turm, 2 + seite, x(aussen), h, z(1.5)));
			}
		}

		// 10 lamps per corner row, at heights 0.375 to 2.625.
		int ecke = (int) Math.round(20.0 * 0.5);
		for (int seite = 0; seite < 2; seite++) {
			double px = seite == 0 ? links + 0.5 : rechts - 0.5;
			for (int i = 0; i < ecke; i++) {
				liste.add(new Platz(Gruppe.ECKE, i, ecke, seite, x(px), y(0.375 + i * SCHRITT), front));
			}
		}

		for (int seite = 0; seite < STERN_X.length; seite++) {
			List<double[]> stern = sternPunkte(seite);
			for (int i = 0; i < stern.size(); i++) {
				liste.add(new Platz(Gruppe.STERN, i, stern.size(), seite,
					x(stern.get(i)[0]), y(stern.get(i)[1]), front));
			}
		}

		// Returns an unmodifiable copy.
		return List.copyOf(liste);
	}

	public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
		return switch (gruppe) {
			// reihum durch alle sechs Farben.
			case WELLE, SCHUERZE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
			// abwechselnd pink und warmweiß.
			case RAND, ECKE -> index % 2 == 0 ? RiesenradLichter.Farbe.PINK : RiesenradLichter.Farbe.WARMWEISS;
			// die Schrift ganz gelb, die Sterne gelb und warmweiß im Wechsel.
			case SCHRIFT, STERN ->
				index % 2 == 0 || gruppe == Gruppe.SCHRIFT ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
			// oben warmweiß und gelb, unten rot und warmweiß.
			case BLENDE -> platz == 0
				? index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.GELB
				: index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS;
			// mittig rot, außen blau, jeweils im Wechsel mit warmweiß.
			case TURM -> platz < 2
				? index % 2 == 0 ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.WARMWEISS
				: index % 2 == 0 ? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.WARMWEISS;
			// The switch covers every Gruppe, so a new group needs its own case here.
			case KLAPPE -> RiesenradLichter.Farbe.WARMWEISS;
		};
	}

	public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit) {
		if (gruppe == Gruppe.SCHRIFT) {
			return schriftLeuchtet(platz, zeit);
		}
		// SCHRIFT blinks letter by letter; every other group blinks like its Riesenrad
		// counterpart.
		return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, true);
	}

	/** ob der Buchstabe {@code buchstabe} gerade leuchtet: die Buchstaben gehen der Reihe nach an,
	 *  dann steht das Wort und blinkt zum Ende des Durchgangs zweimal. */
	public static boolean schriftLeuchtet(int buchstabe, float zeit) {
		// t runs through 0 to 119 in each pass.
		int t = Math.floorMod(RiesenradLichter.takt(zeit, 1), SCHRIFT_DURCHGANG);
		int aufbau = SCHRIFT.length() * SCHRIFT_BUCHSTABE;
		if (t < aufbau) {
			// With 10 ticks per letter, t 0-9 lights B, 10-19 lights BI, and from 30 on all four
			// letters are lit.
			return buchstabe <= t / SCHRIFT_BUCHSTABE;
		}
		int ende = SCHRIFT_DURCHGANG - t; // Takte bis zum Ende des Durchgangs.
		// Integer division gives 15 and 5. The word is dark at ende 16-20 and 6-10 (t 100-104 and
		// 110-114) and lit otherwise, which makes two blinks before the end.
		return (ende > SCHRIFT_BUCHSTABE * 2 || ende <= SCHRIFT_BUCHSTABE * 3 / 2)
			&& (ende > SCHRIFT_BUCHSTABE || ende <= SCHRIFT_BUCHSTABE / 2);
	}
}
