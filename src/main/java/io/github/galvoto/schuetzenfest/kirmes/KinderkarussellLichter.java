package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Farben und Blinken der Lichter des Kinderkarussells. Jede Gruppe entspricht einer Gruppe des
 * Riesenrades, deren Muster sie übernimmt, wo sie keine eigenen Regeln hat.
 */
public final class KinderkarussellLichter {

	/** Die Gruppen des Kinderkarussells. */
	public enum Gruppe {
		/**
		 * The argument picks the Riesenrad group whose on/off pattern leuchtet uses; several
		 * groups share one.
		 */
		BLENDE(RiesenradLichter.Gruppe.FELGE),
		BEHANG(RiesenradLichter.Gruppe.SOCKEL),
		ZACKEN(RiesenradLichter.Gruppe.BEIN),
		MOTIV(RiesenradLichter.Gruppe.NABE),
		GRAT(RiesenradLichter.Gruppe.SPEICHE),
		KRONE(RiesenradLichter.Gruppe.NABE),
		TUERMCHEN(RiesenradLichter.Gruppe.FELGE),
		SAEULE(RiesenradLichter.Gruppe.BEIN),
		STANGE(RiesenradLichter.Gruppe.GONDEL),
		PLATTFORM(RiesenradLichter.Gruppe.SOCKEL),
		STUFE(RiesenradLichter.Gruppe.FELGE),
		KASSE(RiesenradLichter.Gruppe.SOCKEL),
		BLAULICHT(RiesenradLichter.Gruppe.GONDEL),
		SCHEINWERFER(RiesenradLichter.Gruppe.GONDEL);

		private final RiesenradLichter.Gruppe entsprechung;

		Gruppe(RiesenradLichter.Gruppe entsprechung) {
			this.entsprechung = entsprechung;
		}

		/** Die entsprechende Gruppe des Riesenrades. */
		public RiesenradLichter.Gruppe entsprechung() {
			return entsprechung;
		}
	}

	/** Der Takt, in dem die Blaulichter wechseln. */
	public static final int BLAULICHT_TAKT = 3;

	/** Die Farben der Zacken, reihum vergeben. */
	private static final RiesenradLichter.Farbe[] ZACKEN_FARBEN = {
		RiesenradLichter.Farbe.PINK,
		RiesenradLichter.Farbe.GELB,
		RiesenradLichter.Farbe.BLAU,
		RiesenradLichter.Farbe.GRUEN
	};

	private KinderkarussellLichter() {
	}

	/**
	 * Die Farbe der {@code index}-ten Leuchte der Gruppe; {@code platz} ist der Sitz im Kreis und
	 * bestimmt das Fahrzeug.
	 */
	public static RiesenradLichter.Farbe farbe(Gruppe gruppe, int index, int platz) {
		return switch (gruppe) {
			// Uses the first six Farbe constants in declaration order, so reordering Farbe changes
			// these lamps; index 8 gives the third. floorMod keeps negative indexes in range.
			case BLENDE, TUERMCHEN, STUFE -> RiesenradLichter.Farbe.values()[Math.floorMod(index, 6)];
			case BEHANG -> (index % 2 == 0) ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
			case ZACKEN -> ZACKEN_FARBEN[Math.floorMod(index, ZACKEN_FARBEN.length)];
			case MOTIV, PLATTFORM -> (index % 4 == 0) ? RiesenradLichter.Farbe.GELB : RiesenradLichter.Farbe.WARMWEISS;
			case GRAT -> (index % 2 == 0) ? RiesenradLichter.Farbe.WARMWEISS : RiesenradLichter.Farbe.GELB;
			case KRONE -> (index % 2 == 0) ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GELB;
			// Adding the seat shifts the pattern, so neighbouring seats start with opposite
			// colours.
			case SAEULE -> (Math.floorMod(index + platz, 2) == 0) ? RiesenradLichter.Farbe.PINK : RiesenradLichter.Farbe.WARMWEISS;
			// Every lamp of the pole takes the colour of lamp 0 of the Riesenrad gondola at the
			// same seat.
			case STANGE -> RiesenradLichter.farbe(RiesenradLichter.Gruppe.GONDEL, 0, platz);
			// Cycles red, warm white, yellow; index 4 gives warm white.
			case KASSE -> switch (Math.floorMod(index, 3)) {
				case 0 -> RiesenradLichter.Farbe.ROT;
				case 1 -> RiesenradLichter.Farbe.WARMWEISS;
				default -> RiesenradLichter.Farbe.GELB;
			};
			case BLAULICHT -> (KinderkarussellGeometrie.fahrzeug(platz) == KinderkarussellGeometrie.Fahrzeug.FEUERWEHRAUTO)
				? RiesenradLichter.Farbe.BLAU : RiesenradLichter.Farbe.ROT;
			case SCHEINWERFER -> switch (KinderkarussellGeometrie.fahrzeug(platz)) {
				// Only lamp 0 of a helicopter is red; all others are green.
				case HUBSCHRAUBER -> (index == 0) ? RiesenradLichter.Farbe.ROT : RiesenradLichter.Farbe.GRUEN;
				case SCHWAN -> RiesenradLichter.Farbe.GELB;
				default -> RiesenradLichter.Farbe.WARMWEISS;
			};
		};
	}

	/**
	 * Ob die Leuchte der Gruppe jetzt brennt. Blaulichter blinken nur während der Fahrt, benachbarte
	 * im Wechsel; alles andere folgt dem Riesenrad.
	 */
	public static boolean leuchtet(Gruppe gruppe, int index, int anzahl, int platz, float zeit, boolean faehrt) {
		if (gruppe == Gruppe.BLAULICHT) {
			// Neighbouring indexes differ in parity, so they light on alternate steps; while the
			// ride stands, every blue light is off.
			return faehrt && Math.floorMod(RiesenradLichter.takt(zeit, BLAULICHT_TAKT) + index, 2) == 0;
		}
		return RiesenradLichter.leuchtet(gruppe.entsprechung(), index, anzahl, platz, zeit, faehrt);
	}
}
