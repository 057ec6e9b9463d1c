package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

/**
 * Wo die Lampen an der Autoscooter-Kulisse sitzen, welche Farbe sie haben und wann sie leuchten.
 * Die Gruppen folgen den Registern von {@link RiesenradLichter}.
 */
public final class AutoscooterLampen {

	/** Modelleinheiten je Block. */
	public static final float JE_BLOCK = 8.0f;

	/** Bezugshöhe für die y-Koordinate der Lampen. */
	public static final float BODEN = 24.0f;

	/** Abstand der Lampen vor der Fläche, auf der sie sitzen. */
	static final float VOR = 0.03f;

	/** Lampengruppen der Kulisse, jede einem {@link RiesenradLichter.Gruppe Riesenrad-Register} zugeordnet. */
	public enum Gruppe {

		/**
		 * Platz.name() uses the ordinal, so reordering or inserting constants renames every lamp
		 * of the later groups.
		 */
		GIEBEL(RiesenradLichter.Gruppe.FELGE),

		SCHRIFT(RiesenradLichter.Gruppe.FELGE),

		WELLE(RiesenradLichter.Gruppe.FELGE),

		FAECHER(RiesenradLichter.Gruppe.NABE),

		KRONE(RiesenradLichter.Gruppe.FELGE),

		FRIES(RiesenradLichter.Gruppe.FELGE),

		SAEULE(RiesenradLichter.Gruppe.BEIN),

		HINTEN(RiesenradLichter.Gruppe.SOCKEL),

		RUECKWAND(RiesenradLichter.Gruppe.SOCKEL);

		private final RiesenradLichter.Gruppe entsprechung;

		Gruppe(RiesenradLichter.Gruppe entsprechung) {
			this.entsprechung = entsprechung;
		}

		/** Das {@link RiesenradLichter}-Register, dem diese Gruppe folgt. */
		public RiesenradLichter.Gruppe entsprechung() {
			return entsprechung;
		}
	}

	/**
	 * Eine Lampe.
	 *
	 * @param gruppe die Gruppe der Reihe
	 * @param index die Stelle in der Reihe
	 * @param anzahl die Zahl der Lampen in der Reihe
	 * @param platz die Nummer der Reihe innerhalb der Gruppe
	 */
	public record Platz(Gruppe gruppe, int index, int anzahl, int platz, float x, float y, float z) {

		/** {@code l_<gruppe.ordinal()>_<platz>_<index>}. */
		public String name() {
			// Names are unique only while each group uses distinct platz numbers. That is why
			// every builder numbers its rows apart, e.g. fries 0 to 7.
			return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
		}

		/** Seine Farbe - {@link #farbe(AutoscooterLampen.Gruppe, int, int)}. */
		public RiesenradLichter.Farbe farbe() {
			return AutoscooterLampen.farbe(gruppe, index, platz);
		}
	}

	private AutoscooterLampen() {
	}

	/** Alle Lampenplätze der Kulisse. */
	public static List<Platz> plaetze() {
		// The call order sets the list order. The returned list cannot be changed.
		List<Platz> l = new ArrayList<>();
		giebel(l);
		schrift(l);
		wellen(l);
		faecher(l);
		krone(l);
		fries(l);
		saeulen(l);
		hinten(l);
		return List.copyOf(l);
	}

	/**
	 * Eine Reihe setzen - Punkte sind {@code {x, hoehe, z}} in Blöcken und werden in Modelleinheiten umgerechnet.
	 */
	private static void reihe(List<Platz> l, Gruppe g, int platz, List<float[]> punkte) {
		int anzahl = punkte.size();
		for (int i = 0; i < anzahl; i++) {
			float[] p = punkte.get(i);
			// Model y grows downward from BODEN. Example: height 6.5 gives 24 - 6.5 * 8 = -28.
			l.add(new Platz(g, i, anzahl, platz,
					p[0] * JE_BLOCK, AutoscooterLampen.BODEN - p[1] * JE_BLOCK,
					p[2] * JE_BLOCK));
		}
	}

	/** Mitte des {@code i}-ten von {@code n} gleichen Abschnitten zwischen {@code a} und {@code b}. */
	private static float mitte(float a, float b, int i, int n) {
		// Ends are never hit. Example: a = 0, b = 20, i = 0, n = 60 gives 0.1667.
		return a + (b - a) * (i + 0.5f) / n;
	}

	/** Giebel - zwei Halbellipsen an der Front. */
	private static void giebel(List<Platz> l) {
		float z = -VOR;
		// {Halbachse quer, Halbachse hoch, Lampenzahl}
		float[][] boegen = { { 3.28f, 2.8f, 36 }, { 2.55f, 2.1f, 24 } };

		for (int b = 0; b < boegen.length; b++) {
			float a = boegen[b][0];
			float h = boegen[b][1];
			int n = (int) boegen[b][2];
			// Both ends of each arch sit 0.9 above the base, at height 7.4, since h * sin(von) =
			// 0.9. This needs h >= 0.9, otherwise asin yields NaN.
			double von = Math.asin(0.9000000000000004 / h);
			List<float[]> p = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				// Dividing by n - 1 includes both ends, so n must be at least 2.
				double w = von + (Math.PI - 2 * von) * i / (n - 1);
				p.add(new float[] { (float) (-a * Math.cos(w)),
						6.5f + (float) (h * Math.sin(w)), z });
			}
			reihe(l, Gruppe.GIEBEL, b, p);
		}
	}

	/** Schrift - geschlossener Rahmen um das Schild ({@code 34 3 34 3} Lampen). */
	private static void schrift(List<Platz> l) {
		float x = 3.38f;
		float oben = 7.13f;
		float unten = 6.37f;
		float z = -AutoscooterLampen.VOR;
		int quer = 34;
		int hoch = 3;
		List<float[]> p = new ArrayList<>();
		// The points go top left to right, down the right side, bottom right to left, then up the
		// left side, forming one closed loop of 74. The sides use mitte so they skip the corners:
		// heights 7.003, 6.75 and 6.497.
		for (int i = 0; i < quer; i++) {
			p.add(new float[] { -x + 2 * x * i / (quer - 1), oben, z });
		}
		for (int i = 0; i < hoch; i++) {
			p.add(new float[] { x, mitte(oben, unten, i, hoch), z });
		}
		for (int i = 0; i < quer; i++) {
			p.add(new float[] { x - 2 * x * i / (quer - 1), unten, z });
		}
		for (int i = 0; i < hoch; i++) {
			p.add(new float[] { -x, mitte(unten, oben, i, hoch), z });
		}
		reihe(l, Gruppe.SCHRIFT, 0, p);
	}

	/**
	 * Wellen - je Seite eine Reihe knapp unter der Oberkante des Flügels (ohne die vom Fächer verdeckten Punkte)
	 * und ein gerades Band darunter.
	 */
	private static void wellen(List<Platz> l) {
		float z = -VOR;
		for (int seite = 0; seite < 2; seite++) {
			float vz = seite == 0 ? -1 : 1;
			List<float[]> kurve = new ArrayList<>();
			// 201 samples span x 3.5 to 7.0. gleichmaessig then spaces the lamps 0.25 blocks apart
			// along the curve.
			for (int k = 0; k <= 200; k++) {
				float t = k / 200f;
				float x = 3.5f + 3.5f * t;
				kurve.add(new float[] { x, AutoscooterKulisse.fluegelOben(t) - 0.14f });
			}
			List<float[]> p = new ArrayList<>();
			for (float[] q : gleichmaessig(kurve, 0.25f)) {
				// The fan centre (5.875, 7.5) is the same one faecher puts its front arcs on. q[0]
				// > 3.6 also drops points at the inner start.
				boolean verdeckt = AutoscooterKulisse.imFaecher(
						q[0] - 5.875f, q[1] - 7.5f,
						1.25f, 60.0f, 0.15f);
				if (q[0] > 3.6f && !verdeckt) {
					p.add(new float[] { vz * q[0], q[1], z });
				}
			}
			reihe(l, Gruppe.WELLE, seite, p);
			List<float[]> band = new ArrayList<>();
			int n = 13;
			for (int i = 0; i < n; i++) {
				float x = mitte(3.6f,
						6.9f, i, n);
				band.add(new float[] { vz * x, 6.25f, z });
			}
			// Curves use platz 0 and 1 and bands use 2 and 3, keeping names apart.
			reihe(l, Gruppe.WELLE, 2 + seite, band);
		}
	}

	/** Fächer - je Seite zwei Bögen an der Front und zwei an der Seitenwand. */
	private static void faecher(List<Platz> l) {
		float z = -VOR;
		for (int seite = 0; seite < 2; seite++) {
			float vz = seite == 0 ? -1 : 1;
			// {Radius, Lampenzahl}
			float[][] boegen = { { 1.1f, 11 }, { 0.62f, 5 } };
			for (int b = 0; b < 2; b++) {
				List<float[]> p = new ArrayList<>();
				for (float[] w : bogen(boegen[b][0], 54, (int) boegen[b][1])) {
					p.add(new float[] { vz * (5.875f + w[0]),
							7.5f + w[1], z });
				}
				reihe(l, Gruppe.FAECHER, 2 * seite + b, p);
			}
			// Seitenfächer um die Mitte der Seitenwand (z = 10).
			float x = vz * 6.9675f;
			float[][] seitenBoegen = { { 2.13f, 19 }, { 1.33f, 11 } };
			for (int b = 0; b < 2; b++) {
				List<float[]> p = new ArrayList<>();
				for (float[] w : bogen(seitenBoegen[b][0], 60, (int) seitenBoegen[b][1])) {
					float h = 6.6f + w[1];
					p.add(new float[] { x, h, 10.0f + w[0] });
				}
				reihe(l, Gruppe.FAECHER, 4 + 2 * seite + b, p);
			}
		}
	}

	/**
	 * {@code n} Punkte auf einem Kreisbogen mit Radius {@code r} von {@code -winkel} bis {@code +winkel} Grad,
	 * als {@code {r·sin, r·cos}}.
	 */
	private static List<float[]> bogen(float r, float winkel, int n) {
		List<float[]> p = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Angle 0 points straight up. n must be at least 2, otherwise 0 / 0 gives NaN.
			double w = Math.toRadians(-winkel + 2 * winkel * i / (n - 1));
			// Example: r = 1.1 at ±54° ends at (±0.890, 0.647).
			p.add(new float[] { (float) (r * Math.sin(w)), (float) (r * Math.cos(w)) });
		}
		return p;
	}

	/** Krone - je Seite eine Reihe knapp unter der Oberkante der Seitenwand, ohne die vom Fächer verdeckten Punkte. */
	private static void krone(List<Platz> l) {
		List<float[]> kurve = new ArrayList<>();
		for (int k = 0; k <= 600; k++) {
			// 601 samples span z 0.5 to 19.5. Only 0.6 < z < 19.4 is kept below.
			float z = 0.5f + 19f * k / 600f;
			kurve.add(new float[] { z, AutoscooterKulisse.kroneOben(z) - 0.13f });
		}
		List<float[]> punkte = gleichmaessig(kurve, 0.25f);
		for (int seite = 0; seite < 2; seite++) {
			float x = (seite == 0 ? -1 : 1) * 6.9675f;
			List<float[]> p = new ArrayList<>();
			for (float[] q : punkte) {
				// This is the same centre (z 10, height 6.6) as the side fans in faecher.
				boolean verdeckt = AutoscooterKulisse.imFaecher(
						q[0] - 10.0f, q[1] - 6.6f,
						2.3f,
						65, 0.2f);
				if (!verdeckt && q[0] > 0.6f
						&& q[0] < 19.4f) {
					p.add(new float[] { x, q[1], q[0] }); // q[0] = z, q[1] = Höhe
				}
			}
			reihe(l, Gruppe.KRONE, seite, p);
		}
	}

	/** Fries - zwei umlaufende Reihen in zwei Höhen: vorn, rechts, hinten, links. */
	private static void fries(List<Platz> l) {
		float[] hoehen = { 5.9225f, 4.62f };
		float aussen = 7.0925f;
		int quer = 42;
		int laengs = 60;
		for (int r = 0; r < hoehen.length; r++) {
			float y = hoehen[r];
			List<float[]> vorn  = new ArrayList<>();
			List<float[]> rechts = new ArrayList<>();
			List<float[]> hinten = new ArrayList<>();
			List<float[]> links = new ArrayList<>();
			// Front runs -7 to 7 and back runs 7 to -7, while right runs 0 to 20 and left runs 20
			// to 0. This gives one circuit per height. Platz is front 0/1, right 2/3, back 4/5,
			// left 6/7.
			for (int i = 0; i < quer; i++) {
				vorn.add(new float[]{mitte(-7f, 7f, i, quer), y, -0.0925f});
				hinten.add(new float[]{mitte(7f, -7f, i, quer), y,
						20.0925f});
			}
			for (int i = 0; i < laengs; i++) {
				rechts.add(new float[] { aussen, y, mitte(0, 20f, i, laengs) });
				links.add(new float[] { -aussen, y, mitte(20f, 0, i, laengs) });
			}
			reihe(l, Gruppe.FRIES, r, vorn);
			reihe(l, Gruppe.FRIES, 2 + r, rechts);
			reihe(l, Gruppe.FRIES, 4 + r, hinten);
			reihe(l, Gruppe.FRIES, 6 + r, links);
		}
	}

	/**
	 * Säulen - senkrechte Reihen an den außen liegenden Kanten jeder Säule (vorn/hinten und an den Ecken seitlich).
	 */
	private static void saeulen(List<Platz> l) {
		int n = 12;
		float von = 1.005f;
		float bis = 4.62f;
		float rand = 0.5925f;
		float kante = 0.4325f;
		int s = 0;
		for (float[][] gruppe : new float[][][] {
				AutoscooterKulisse.SAEULEN_VORN, AutoscooterKulisse.SAEULEN_HINTEN } ) {
			for (float[] m : gruppe) {
				float sx = Math.signum(m[0]);
				// A column with |x| > 6 also gets side edges. A column with z < 1 is front and z >
				// 19 is rear.
				boolean ecke = Math.abs(m[0]) > 6.0f;
				boolean vorn = m[1] < 1.0f;
				boolean hinten = m[1] > 19.0f;
				// {x, z} je Kante, an der eine senkrechte Reihe sitzt
				List<float[][]> kanten = new ArrayList<>();
				if (vorn || hinten) {
				float z = vorn ? m[1] - rand : m[1] + rand;
				kanten.add(new float[][] { { m[0] - kante, z } });
				kanten.add(new float[][] { { m[0] + kante, z } });
				} if (ecke) {
					kanten.add(new float[][] { { m[0] + sx * rand, m[1] - kante } });
					kanten.add(new float[][] { { m[0] + sx * rand, m[1] + kante } });
				}
				for (int k = 0; k < kanten.size(); k++) {
					float[] xz = kanten.get(k)[0];
					List<float[]> p = new ArrayList<>();
					for (int i = 0; i < n; i++) {
						// 12 lamps run from 1.005 to 4.62 inclusive, about 0.329 apart.
						p.add(new float[] { xz[0], von + (bis - von) * i / (n - 1), xz[1] });
					}
					// s counts front columns first, so rear rows start at platz 4 *
					// SAEULEN_VORN.length. farbe relies on this split.
					reihe(l, Gruppe.SAEULE, 4 * s + k, p);
				}
				s++;
			}
		}
	}

	/** Heck - eine Reihe unter der hinteren Oberkante und eine gerade Reihe an der Rückwand. */
	private static void hinten(List<Platz> l) {
		int n = 40;
		float z = 19.9675f;
		List<float[]> p = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			float x = mitte(6.65f, -6.65f, i, n);
			p.add(new float[] { x, AutoscooterKulisse.hintenOben(x) - 0.12f, z });
		}
		reihe(l, Gruppe.HINTEN, 0, p);

		int m = 36;
		List<float[]> wand = new ArrayList<>();
		for (int i = 0; i < m; i++) {
			wand.add(new float[] { mitte(-5.9f,
					            5.9f, i, m), 4.85f, 19.4075f });
		}
		reihe(l, Gruppe.RUECKWAND, 0, wand);
	}

	/**
	 * Verteilt Punkte in gleichen Abständen entlang einer Kurve: die Kurvenlänge wird in
	 * {@code round(gesamt/abstand)} (mindestens 1) gleiche Stücke geteilt, je Stück ein Punkt in dessen Mitte.
	 */
	static List<float[]> gleichmaessig(List<float[]> kurve, float abstand) {
		// laenge holds cumulative arc length with laenge[0] = 0. kurve needs at least two points,
		// otherwise the indexing below fails.
		double[] laenge = new double[kurve.size()];
		for (int i = 1; i < kurve.size(); i++) {
			laenge[i] = laenge[i - 1] + Math.hypot(
					kurve.get(i)[0] - kurve.get(i - 1)[0], kurve.get(i)[1] - kurve.get(i - 1)[1]);
		}
		double gesamt = laenge[laenge.length - 1];
		// Example: length 3.6 / 0.25 = 14.4 gives 14 points, each 3.6 / 14 apart.
		int n = Math.max(1, (int) Math.round(gesamt / abstand));
		List<float[]> p = new ArrayList<>();
		int j = 1;
		for (int k = 0; k < n; k++) {
			double ziel = (k + 0.5) * gesamt / n;
			// ziel only grows, so j only moves forward. The whole pass is linear.
			while (j < laenge.length - 1 && laenge[j] < ziel) {
				j++;
			}
			// The 1e-9 floor keeps repeated points (zero-length segments) from dividing by zero.
			double t = (ziel - laenge[j - 1]) / Math.max(1e-9, laenge[j] - laenge[j - 1]);
			float[] a = kurve.get(j - 1);
			float[] b = kurve.get(j);
			p.add(new float[] { (float) (a[0] + (b[0] - a[0]) * t),
					(float) (a[1] + (b[1] - a[1]) * t) });
		}
		return p;
	}

	/** Die Farbe einer Lampe nach Gruppe, Stelle in der Reihe und Reihe. */
	public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
		return switch (gruppe) {
			// Only the first six Farbe constants are used. Reordering Farbe changes these colours.
			case GIEBEL, KRONE, FRIES, RUECKWAND -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
			case SCHRIFT -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
			case WELLE -> switch (index % 3) {
				case 0 -> RiesenradLichter.Farbe.ORANGE;
				case 1 -> RiesenradLichter.Farbe.GELB;
				default -> RiesenradLichter.Farbe.WARMWEISS;
			};
			case FAECHER -> index % 2 == 0 ? RiesenradLichter.Farbe.PINK : RiesenradLichter.Farbe.GELB;
			case SAEULE -> platz < 4 * AutoscooterKulisse.SAEULEN_VORN.length
					? (index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.PINK)
					: (index % 2 == 0 ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.VIOLETT);
			case HINTEN -> index % 2 == 0 ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
		};
	}

	/** Ob die Lampe leuchtet - nach dem Riesenrad-Programm ihres Registers. */
	public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit) {
		return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, true);
	}

	/**
	 * Neon im Takt der Musik: am Taktanfang kurz alle an, sonst wechselt alle zwei Takte das Muster.
	 *
	 * @param farbe Farbnummer (0 bis 3)
	 * @param schlaege bisher gezählte Schläge
	 * @param schlaegeJeTakt Schläge je Takt
	 */
	public static boolean neonImTakt(int index, int farbe, double schlaege, int schlaegeJeTakt) {
		// Negative beat counts act as 0. schlaegeJeTakt must be positive, otherwise the long
		// division throws.
		double t = Math.max(0, schlaege);
		long schlag = (long) Math.floor(t);
		double imSchlag = t - schlag;
		long takt = schlag / schlaegeJeTakt;
		if (schlag % schlaegeJeTakt == 0 && imSchlag < 0.25) {
			return true; // am Taktanfang ein kurzer Blitz aller Lampen
		}
		// The pattern changes every two bars, giving an 8-bar cycle. Example: schlaege 9.3 with 4
		// per bar gives takt 2 and case 1, so colour 9 % 4 = 1 lights.
		return switch (Math.floorMod(takt / 2, 4)) {
			// Lauflicht in Viertelschlägen
			case 0 -> Math.floorMod(index - (long) Math.floor(t * 4) * 2, 12) < 4;
			// je Schlag eine Farbe
			case 1 -> farbe == Math.floorMod(schlag, 4);
			// Wechselblinken je Schlag
			case 2 -> Math.floorMod(index + schlag, 2) == 0;
			// alle an in der ersten Schlaghälfte
			default -> imSchlag < 0.5;
		};
	}

	/** Neon ohne Musik - folgt dem aktuellen Riesenrad-Programm. */
	public static boolean neonLeuchtet(int index, int farbe, float zeit) {
		return switch (RiesenradLichter.programm(zeit)) {
			// Four of every eight indices are lit.
			case LAUFLICHT -> Math.floorMod(index - RiesenradLichter.takt(zeit, 2), 8) < 4;
			case WECHSELBLINKEN ->  Math.floorMod(index + RiesenradLichter.takt(zeit, 10), 2) == 0;
			case FUNKELN -> {
				// Hash aus Index und Takt: etwa zwei Drittel der Lampen an
				int h = index * -1640531535 + RiesenradLichter.takt(zeit, 4) * 668265263;
				// The shifts and multiply spread both inputs into the low bits before floorMod.
				h ^= h >>> 15;
				h *= -2048144789;
				h ^= h >>> 13;
				yield Math.floorMod(h, 3) != 0;
			}
			case VOLLBELEUCHTUNG -> true;
			case FARBWELLE -> {
				int kopf = Math.floorMod(RiesenradLichter.takt(zeit, 8), 4);
				// The head colour and the one before it are lit, two of four.
				yield farbe == kopf || farbe == Math.floorMod(kopf - 1, 4);
			}
		};
	}
}
