package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Der Bauplan des Süßwarenstands.
 */
public final class SuesswarenPlan {

	public static final int BREITE = 9; // X
	public static final int TIEFE = 5; // Z: 0=Front mit Schild, 4=Rückwand
	public static final int DACH_Y = 3;
	public static final int SCHILD_Y = 4;      // zwei Reihen à 9 Schildteile
	public static final int SCHILD_REIHEN = 2;
	/**
	 * 9 × 2 = 18 parts, numbered 0–17; SuesswarenSchildBlock.TEIL uses the same range.
	 */
	public static final int SCHILD_TEILE = BREITE * SCHILD_REIHEN;
	public static final int HOEHE = 6;

	public static final int THEKE_Z = 1;                  // Theke vorn
	public static final int VERKAEUFER_Z = THEKE_Z + 1;   // steht hinter der Theke
	public static final int REGAL_Z = THEKE_Z + 2;        // dahinter: Bonbonregale

	/** X-Stellen der Zuckerwattetüten auf der Theke; dazwischen stehen die
	 * Lutscherständer. */
	static final int[] TUETEN_X = {1, 3, 5, 7};

	public static final double SCHILD_SEITE = 1.3;
	public static final double SCHILD_MITTE = 2.0;

	private SuesswarenPlan() {
	}

	/** Obere Schildkante bei {@code x}: in der Mitte auf voller Höhe, zu den Seiten
	 * um bis zu 0,7 abfallend. */
	public static double schildOberkante(double x) {
		// At x 4.5, t is 0 and the edge is 6.0. At x 0 or 9, t is ±1 and the edge is 5.3.
		double t = (x - 4.5) / 4.5;
		return 6.0 - 0.7 * t * t;
	}

	public static Bauplan suesswaren() {
		Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);

		// --- Korpus: Rückwand (z=TIEFE-1) und Seitenwände, offene Verkaufsfront (z=0) ---
		int mitte = BREITE / 2; // Platz des Verkäufers
		for (int y = 0; y < DACH_Y; y++) {
			for (int z = 0; z < TIEFE; z++) {
				p.setze(0, y, z, Bauplan.Art.SUESSWAREN_WAND);
				p.setze(BREITE - 1, y, z, Bauplan.Art.SUESSWAREN_WAND);
			}
			// Rückwand: Lebkuchen oben, Süßwarenverkleidung drunter
			for (int x = 1; x < BREITE - 1; x++) {
				// With DACH_Y 3 the wall rows are y 0–2, so y == 2 is the top row.
				Bauplan.Art art = y == 2 ? Bauplan.Art.LEBKUCHENWAND : Bauplan.Art.SUESSWAREN_WAND;
				p.setze(x, y, TIEFE - 1, art, Bauplan.Richtung.HIN);
			}
		}

		// --- Theke vorn: Zuckerwattemaschine, Vitrinen, Kasse und Mandelkessel;
		// dahinter das Bonbonregal in zwei Lagen ---
		Bauplan.Art[] theke = {
				Bauplan.Art.ZUCKERWATTEMASCHINE, Bauplan.Art.SUESSWAREN_VITRINE,
				Bauplan.Art.SUESSWAREN_VITRINE, Bauplan.Art.SUESSWAREN_THEKE,
				Bauplan.Art.SUESSWAREN_VITRINE, Bauplan.Art.SUESSWAREN_VITRINE,
				Bauplan.Art.MANDELKESSEL};
		// The seven parts fill x 1–7. Index 3, the SUESSWAREN_THEKE, lands on x 4 = mitte,
		// directly in front of the seller.
		for (int i = 0; i < theke.length; i++) {
			p.setze(1 + i, 0, THEKE_Z, theke[i], Bauplan.Richtung.HIN);
		}
		for (int x = 1; x < BREITE - 1; x++) {
			p.setze(x, 0, REGAL_Z, Bauplan.Art.BONBONREGAL, Bauplan.Richtung.HIN);
			p.setze(x, 1, REGAL_Z, Bauplan.Art.BONBONREGAL, Bauplan.Richtung.HIN);
		}

		// --- Lebkuchengirlande vorn unter der Markise, Teile im Wechsel ---
		for (int x = 1; x < BREITE - 1; x++) {
			// x % 2 alternates the variant: 1, 0, 1, … from x 1 to 7.
			p.setze(x, 2, 0, new Bauplan.Teil(Bauplan.Art.LEBKUCHEN_GIRLANDE, Bauplan.Richtung.HIN, null, x % 2));
		}

		// --- Markise über den ganzen Stand ---
		// Darüber das Schild aus zwei Reihen, Teile 0–17 durchnummeriert.
		for (int x = 0; x < BREITE; x++) {
			for (int z = 0; z < TIEFE; z++) {
				// The awning covers the full 9 × 5 footprint at y DACH_Y, including the wall
				// columns.
				p.setze(x, DACH_Y, z, Bauplan.Art.SUESSWAREN_MARKISE, Bauplan.Richtung.WEG);
			}
			for (int reihe = 0; reihe < SCHILD_REIHEN; reihe++) {
				// Part index x + 9 × reihe: the lower row gets 0–8 and the upper row gets 9–17.
				p.setze(x, SCHILD_Y + reihe, 0, new Bauplan.Teil(
						Bauplan.Art.SUESSWAREN_SCHILD, Bauplan.Richtung.HIN, null, x + BREITE * reihe));
			}
		}

		// --- Auf der Theke: zwei Lutscherständer, darüber vier Zuckerwattetüten ---
		p.setze(2, 1, THEKE_Z, Bauplan.Art.LUTSCHERSTAENDER, Bauplan.Richtung.HIN);
		// BREITE − 3 = 6 mirrors x 2 around the middle column 4.
		p.setze(BREITE - 3, 1, THEKE_Z, Bauplan.Art.LUTSCHERSTAENDER, Bauplan.Richtung.HIN);
		for (int x : TUETEN_X) {
			p.setze(x, 2, THEKE_Z, Bauplan.Art.ZUCKERWATTE_TUETEN, Bauplan.Richtung.HIN);
		}

		// Laternen links und rechts über dem Verkäuferplatz
		p.setze(2, 2, VERKAEUFER_Z, Bauplan.Art.LATERNE);
		p.setze(BREITE - 3, 2, VERKAEUFER_Z, Bauplan.Art.LATERNE);

		// The id must match Suesswarenverkaeufer.BERUF_ID. The seller stands at (4, 0, 2), one
		// block behind the counter at z 1.
		p.stelle(mitte, 0, VERKAEUFER_Z, "schuetzenfest:suesswarenverkaeufer");
		return p;
	}
}
