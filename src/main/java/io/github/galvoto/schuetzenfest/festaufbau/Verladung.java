package io.github.galvoto.schuetzenfest.festaufbau;

import io.github.galvoto.schuetzenfest.fuhrpark.Fahrt;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugEntity;
import io.github.galvoto.schuetzenfest.fuhrpark.Fahrzeugart;
import io.github.galvoto.schuetzenfest.fuhrpark.Fuhrpark;
import io.github.galvoto.schuetzenfest.fuhrpark.Lkwweg;
import io.github.galvoto.schuetzenfest.kirmes.Fahrgeschaeft;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradEntity;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradGroesse;
import io.github.galvoto.schuetzenfest.taxi.Taxifahrt;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Was die Fahrzeuge am Festwiesen-Posten tun: vorfahren, ankoppeln, abholen
 * und abziehen. Hohe Fahrgeschäfte bekommen dazu einen Autokran.
 */
public final class Verladung {

	/** Basis der Einsatznummern der Fuhren. */
	public static final int NUMMER_BASIS = 1000;

	/** Bauwerke, die ohne Anhänger kommen. */
	static final Set<String> KEIN_ANHAENGER = Set.of("festzelt",
			"schiessstand", "autoscooter");

	/** Abstand des Koppelpunkts vom Bauwerk bei Zeltbau-Fuhren. */
	static final int VORBAU_SATTEL = 4;

	/** Abstand des Koppelpunkts vom Bauwerk bei Schausteller-Fuhren. */
	static final int VORBAU_DEICHSEL = 5;

	/** Abstand des Koppelpunkts von der Mitte eines Fahrgeschäfts. */
	static final int TIEFLADER_MITTE = 9;

	/** Pause vor dem Abziehen, in Ticks. */
	static final int PAUSE = 20;

	/** Kommt das Bauwerk mit Anhänger? */
	public static boolean anhaenger(String name) {
		// The check is by prefix, so every name beginning with "maie" or "lichtmast" comes without
		// a trailer.
		return !KEIN_ANHAENGER.contains(name) && !name.startsWith("maie")
				&& !name.startsWith("lichtmast");
	}

	/**
	 * Wer kommt vorgefahren, wer fährt weg, und wo am Posten-Block.
	 *
	 * @param nummer        Einsatznummer der Fuhre
	 * @param kommt         Fahrzeugart für den Hinweg
	 * @param geht          Fahrzeugart für den Rückweg
	 * @param x/z           Posten-Block (Festwiesen-Koordinaten)
	 * @param hx/hz         Richtung zum Heck
	 * @param fahrgeschaeft ob ein Fahrgeschäft verladen wird
	 * @param kran          der Autokran, oder null
	 */
	public record Kopplung(int nummer, Fahrzeugart kommt, Fahrzeugart geht, int x, int z, int hx, int hz, boolean fahrgeschaeft, Kran kran) {
		/** Wartezeit vor dem Abziehen, in Ticks. */
		int warten() {
			// Only a ride brought on a low loader waits for the work. That is 1200 + 20 = 1220
			// ticks with a crane and 200 + 20 = 220 without one. Every other delivery leaves after
			// PAUSE, 20 ticks.
			return fahrgeschaeft && kommt != Fahrzeugart.ZUGMASCHINE_FAHRGESCHAEFT ? (kran != null ? 1200 : 200) + PAUSE : PAUSE;
		}
	}

	/**
	 * Der Kran, der das Fahrgeschäft mit aufstellt.
	 *
	 * @param nummer     Einsatznummer des Krans selbst
	 * @param x/z        wo er hält
	 * @param hx/hz      Richtung zum Heck
	 * @param ablageX/Z  Ablagestelle
	 * @param radX/Z     Mitte des Fahrgeschäfts
	 * @param form       0 für das Riesenrad, 1 für andere hohe Fahrgeschäfte
	 * @param radius     Ausladung
	 * @param hoehe      Hubhöhe
	 */
	public record Kran(int nummer, int x, int z, int hx, int hz, int ablageX, int ablageZ, int radX, int radZ, int form, double radius, double hoehe) {}

	/** Fahrgeschäfte, die mit Autokran aufgebaut werden. */
	static final Set<Grundriss.Fahrt.Typ> HOCH = Set.of(
			Grundriss.Fahrt.Typ.RIESENRAD, Grundriss.Fahrt.Typ.FREEFALL, Grundriss.Fahrt.Typ.MUSIKEXPRESS,
			Grundriss.Fahrt.Typ.BREAK_DANCE, Grundriss.Fahrt.Typ.HEXENTANZ, Grundriss.Fahrt.Typ.STERNENFLIEGER);

	/** Abstand des Krans vom Rand des Fahrgeschäfts. */
	static final int KRAN_RAND = 5;

	/** Basis der Einsatznummern der Autokräne. */
	public static final int KRAN_BASIS = 1073741824;
	/** Seitlicher Abstand des Krans beim Riesenrad. */
	static final int KRAN_SEITE = 10;
	/** Abstand des Krans nach hinten. */
	static final int KRAN_TURM = 9;
	/** Seitlicher Abstand der Ablage beim Riesenrad. */
	static final int KRAN_ABLAGE = 4;
	/** Länge des Anhängers. */
	static final int ANHAENGER_LAENGE = 14;

	/** Verzögerung der Kranfahrt, in Ticks. */
	static final int KRAN_HINTERHER = 60;

	/** Gewünschte Strecke beim Abholen. */
	static final int ABHOL_STRECKE = ANHAENGER_LAENGE + 6;
	/** Zuschlag auf die Fahrzeit beim Rückwärtsansetzen, in Ticks. */
	static final int RUECKWAERTS_BREMSEN = 40;

	/** Ist der Typ ein hohes Fahrgeschäft? */
	public static boolean hoch(String typ) {
		// Matches the enum name ignoring case, so "riesenrad" counts as well.
		for (Grundriss.Fahrt.Typ t : HOCH)
			if (t.name().equalsIgnoreCase(typ)) return true;
		return false;
	}

	/** Hubhöhe des Krans je Fahrgeschäft. */
	static double kranHoehe(Grundriss.Fahrt.Typ typ) {
		return switch (typ) {
			case FREEFALL -> 44;
			case STERNENFLIEGER -> 50;
			case MUSIKEXPRESS -> 10;
			case BREAK_DANCE -> 9;
			case HEXENTANZ -> 12;
			// Only reached by types without their own case. The HOCH branch never passes RIESENRAD
			// here.
			default -> 8;
		};
	}

	private Verladung() {}

	/** Zeltbau-Fuhre? */
	static boolean zeltbauer(String wagen) { return Bauablauf.zustaendig(wagen, Bauablauf.Abschnitt.HUELLE) == Bauablauf.Rolle.ZELTBAUER; }

	/**
	 * Wohin auf dem Posten-Block und womit ankoppeln; null, wenn für diesen
	 * Schritt nichts vorfährt.
	 */
	public static Kopplung kopplung(Festwiesenplan plan, boolean abbau, boolean umbau, int index) {
		Grundriss.Fahrt f;
		Grundriss.Teilschritt t;
		if (abbau) {
			Grundriss.Abbauschritt a = Grundriss.abbauschritt(index, plan, umbau);
			if (a == null) return null;
			f = a.fahrt();
			t = a.teil();
		} else {
			t = Grundriss.teilschritt(index, plan);
			// A ride is looked up only when the index has no sub-step.
			f = t == null ? Grundriss.fahrt(index, plan) : null;
		}

		if (f != null) {
			// The ride type's name must also exist as a Stand constant, otherwise valueOf throws
			// IllegalArgumentException.
			Festwiesenplan.Rechteck r = Festwiesenplan.flaeche(Festwiesenplan.Stand.valueOf(f.typ().name()), f.x(), f.z(), f.drehung());
			int[] v = Festwiesenplan.rechts(f.drehung());
			// Integer midpoint. Example: 3..8 gives 5.
			int mx = (r.xVon() + r.xBis()) / 2;
			int mz = (r.zVon() + r.zBis()) / 2;
			Fahrzeugart voll = Fahrzeugart.ZUGMASCHINE_FAHRGESCHAEFT;
			Fahrzeugart leer = Fahrzeugart.ZUGMASCHINE_FAHRGESCHAEFT;
			Kran kran = null;
			int[] w = Festwiesenplan.vorwaerts(f.drehung());
			if (f.typ() == Grundriss.Fahrt.Typ.RIESENRAD) {
				voll = Fahrzeugart.TIEFLADER; leer = Fahrzeugart.TIEFLADER_LEER;
				// Kran seitlich hinter dem Rad, Ablage zwischen Kran und Rad.
				kran = new Kran(KRAN_BASIS + index, mx + v[0] * 10 - w[0] * 9, mz + v[1] * 10 - w[1] * 9,
						w[0], w[1], mx + v[0] * KRAN_ABLAGE, mz + v[1] * KRAN_ABLAGE, mx, mz, 0, 0, 0);
			} else if (HOCH.contains(f.typ())) {
				// Kran seitlich über den Rand des Fahrgeschäfts hinaus und nach hinten versetzt.
				int halb = (v[0] != 0 ? r.xBis() - r.xVon() : r.zBis() - r.zVon()) / 2;
				int halbQuer = (v[0] != 0 ? r.zBis() - r.zVon() : r.xBis() - r.xVon()) / 2;
				int seite = halb + KRAN_RAND;
				kran = new Kran(KRAN_BASIS + index, mx + v[0] * seite - w[0] * KRAN_TURM,
						mz + v[1] * seite - w[1] * KRAN_TURM, w[0], w[1], mx, mz, mx, mz,
						1, Math.max(2, halbQuer), kranHoehe(f.typ()));
			}
			// During dismantling the roles swap: the vehicle arrives as the empty variant and
			// leaves loaded.
			return new Kopplung(NUMMER_BASIS + index, abbau ? leer : voll, abbau ? voll : leer,
					mx - v[0] * TIEFLADER_MITTE, mz - v[1] * TIEFLADER_MITTE, v[0], v[1], true, kran);
		}
		// Only the first step of a structure with a trailer gets a vehicle.
		if (t != null && anhaenger(t.bauwerk().name()) && t.schritt().equals(t.bauwerk().schritte().get(0))) {
			boolean zelt = zeltbauer(t.bauwerk().name());
			Fahrzeugart solo = zelt ? Fahrzeugart.ZUGMASCHINE_ZELTBAU : Fahrzeugart.ZUGMASCHINE_SCHAUSTELLER;
			Fahrzeugart gespann = zelt ? Fahrzeugart.GESPANN_ZELTBAU : Fahrzeugart.GESPANN_SCHAUSTELLER;
			int vorbau = zelt ? VORBAU_SATTEL : VORBAU_DEICHSEL;
			int x, z, hx = 0, hz = 0;
			Festwiesenplan.Rechteck r = Grundriss.grundflaeche(t.bauwerk());
			// The vehicle pulls up in front of the xBis end of the longer side, with its rear
			// pointing at the structure. On equal sides x wins.
			if (r.xBis() - r.xVon() >= r.zBis() - r.zVon()) {
				x = r.xBis() + vorbau; z = (r.zVon() + r.zBis()) / 2; hx = -1;
			} else {
				x = (r.xVon() + r.xBis()) / 2; z = r.zBis() + vorbau; hz = -1;
			}
			return new Kopplung(NUMMER_BASIS + index, abbau ? solo : gespann, abbau ? gespann : solo,
					x, z, hx, hz, false, null);
		}
		return null;
	}

	static Kopplung kopplung(Baustelle b, int index) { return kopplung(b.layout(), b.abbau(), b.umbau(), index); }

	/** Das lebende Fahrzeug mit dieser Nummer an der Baustelle, oder null. */
	private static FahrzeugEntity fahrzeug(ServerLevel level, Baustelle b, int nummer) {
		// A match needs a living entity, the same number and the same anchor. With duplicates the
		// first one found wins.
		List<? extends FahrzeugEntity> l = level.getEntities(Fuhrpark.FAHRZEUG,
				e -> e.isAlive() && e.nummer() == nummer && e.anker().equals(b.zentrum()));
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Sind die Fahrzeuge für diesen Schritt da? Fehlende werden vorgefahren;
	 * solange eines noch anfährt, ist der Schritt nicht bereit.
	 */
	public static boolean bereit(ServerLevel level, Baustelle b, int index) {
		Kopplung k = kopplung(b, index);
		if (k == null) return true;
		Kran kran = k.kran();
		boolean fertig;
		if (fahrgestell(k)) {
			if (b.abbau()) {
				fertig = abholenVorfahren(level, b, k);
			} else {
				// This must be checked before vorfahren, because vorfahren adds the vehicle. A
				// vehicle already standing there does not bring the ride again.
				boolean neu = fahrzeug(level, b, k.nummer()) == null;
				// The extra length of 14 matches ANHAENGER_LAENGE, so the path also has room for
				// the trailer. immer makes the vehicle appear even without an approach.
				fertig = vorfahren(level, b, k.nummer(), k.kommt(), k.x(), k.z(), k.hx(), k.hz(),
						32, false, true, 0, 0, 0, 0, 14);
				// Nur ein gerade erschienenes Fahrzeug bringt das Fahrgeschäft mit.
				FahrzeugEntity zug = neu ? fahrzeug(level, b, k.nummer()) : null;
				if (zug != null) Festaufbau.verladenBringen(level, b, index, zug);
			}
		} else {
			fertig = vorfahren(level, b, k.nummer(), k.kommt(), k.x(), k.z(), k.hx(), k.hz(),
					32, false, k.fahrgeschaeft(), 0, 0, 0, 0, 0);
		}
		// &= does not short-circuit, so the crane is sent even while the main vehicle is missing.
		// The step is ready only when both report ready.
		if (kran != null)
			fertig &= vorfahren(level, b, kran.nummer(), Fahrzeugart.AUTOKRAN, kran.x(), kran.z(),
					kran.hx(), kran.hz(), Fahrt.strecke(1), true,
					true, kran.radX(), kran.radZ(), kran.ablageX(), kran.ablageZ(), 0, kran);
		return fertig;
	}

	/** Abbau: lässt das Fahrzeug für den Rückweg zum Abholen vorfahren. */
	private static boolean abholenVorfahren(ServerLevel level, Baustelle b, Kopplung k) {
		FahrzeugEntity da = fahrzeug(level, b, k.nummer());
		if (da != null) return !da.faehrtAn();
		BlockPos front = Festaufbau.welt(b, k.x(), 0, k.z());
		// With an unloaded chunk or a failed zuschauer check nothing is spawned. The step counts
		// as ready so that it does not block.
		if (!level.isLoaded(front) || !FahrzeugEntity.zuschauer(level, front)) return true;
		BlockPos boden = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, front);
		float heck = heck(b, k.x(), k.z(), k.hx(), k.hz(), front);
		FahrzeugEntity e = FahrzeugEntity.erstellen(level, k.geht(), b.zentrum(), k.nummer(),
				boden.getX() + 0.5, boden.getY(), boden.getZ() + 0.5, heck);
		Lkwweg.Bahn weg = Lkwweg.abholen(Taxifahrt.karte(level), boden.getX() + 0.5, boden.getY(),
				boden.getZ() + 0.5, heck, ABHOL_STRECKE, 72);
		if (weg != null) { e.bahnFahren(weg, 0L); }
		else {
			// Ohne Weg rückwärts an den Posten setzen, sonst stehen bleiben.
			int strecke = Fuhrpark.anfahrtStrecke(level, boden, heck + 180.0F, ABHOL_STRECKE, 0.0);
			if (strecke > 0) e.rueckwaertsAnsetzen(strecke, 0L); else e.dastehen();
		}
		level.addFreshEntity(e);
		return false;
	}

	/** Blickwinkel von der Front zum Heckpunkt, in Grad. */
	private static float heck(Baustelle b, int x, int z, int hx, int hz, BlockPos front) {
		BlockPos heckPunkt = Festaufbau.welt(b, x + hx, 0, z + hz);
		// This uses Minecraft yaw: 0 faces +Z, and a rear at +X gives atan2(-1, 0) = -90 degrees.
		return (float) Math.toDegrees(Math.atan2(-(heckPunkt.getX() - front.getX()),
				heckPunkt.getZ() - front.getZ()));
	}

	/**
	 * Fuhre anrücken und an den Posten-Block setzen. {@code immer} lässt das
	 * Fahrzeug auch ohne Anfahrt erscheinen; {@code kran} gibt dem Autokran sein Ziel.
	 */
	private static boolean vorfahren(ServerLevel level, Baustelle b, int nummer, Fahrzeugart art,
			int x, int z, int hx, int hz, int wunsch, boolean kran, boolean immer,
			int radX, int radZ, int ablageX, int ablageZ, int zuschlag) {
		return vorfahren(level, b, nummer, art, x, z, hx, hz, wunsch, kran, immer, radX, radZ, ablageX, ablageZ, zuschlag, null);
	}

	private static boolean vorfahren(ServerLevel level, Baustelle b, int nummer, Fahrzeugart art,
			int x, int z, int hx, int hz, int wunsch, boolean kran, boolean immer,
			int radX, int radZ, int ablageX, int ablageZ, int zuschlag, Kran k) {
		FahrzeugEntity da = fahrzeug(level, b, nummer);
		// An existing crane counts once kranBereit, every other vehicle once it is no longer
		// approaching.
		if (da != null) return kran ? da.kranBereit() : !da.faehrtAn();
		BlockPos front = Festaufbau.welt(b, x, 0, z);
		if (!level.isLoaded(front) || !FahrzeugEntity.zuschauer(level, front)) return true;
		BlockPos boden = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, front);
		float heck = heck(b, x, z, hx, hz, front);
		Lkwweg.Bahn weg = Lkwweg.anfahrt(Taxifahrt.karte(level), boden.getX() + 0.5, boden.getY(), boden.getZ() + 0.5, heck,
				FahrzeugEntity.laenge(art) + zuschlag, 72);
		// Ohne Weg über die Straße eine gerade Anfahrt versuchen.
		int strecke = weg != null ? 0 : Fuhrpark.anfahrtStrecke(level, boden, heck, wunsch, FahrzeugEntity.laenge(art));
		// With no path, no straight run and no immer, nothing appears and the step is not held up.
		if (weg == null && strecke <= 0 && !immer) return true;
		FahrzeugEntity e = FahrzeugEntity.erstellen(level, art, b.zentrum(), nummer,
				boden.getX() + 0.5, boden.getY(), boden.getZ() + 0.5, heck);
		if (weg != null) {
			// The crane starts KRAN_HINTERHER, 60 ticks, after its own path begins.
			e.bahnFahren(weg, kran ? KRAN_HINTERHER : 0L);
		} else if (strecke > 0) {
			e.anfahren(strecke);
		} else {
			e.dastehen();
		}
		if (kran) {
			BlockPos ablage = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					Festaufbau.welt(b, ablageX, 0, ablageZ));
			// The ride centre is set to the height of the drop-off point.
			BlockPos rad = Festaufbau.welt(b, radX, 0, radZ).atY(ablage.getY());
			if (k != null && k.form() == 1) e.kranZiel(1, rad, heck, k.radius(), k.hoehe(), ablage);
			else {
				RiesenradGroesse g = RiesenradGroesse.KLEIN;
				e.kranZiel(rad, heck, g.radius(), g.achshoehe(), ablage);
			}
		}
		level.addFreshEntity(e);
		return false;
	}

	/** Nach dem Koppeln: Kran arbeiten lassen, abholen oder das Fahrzeug abziehen. */
	public static void gekoppelt(ServerLevel level, Baustelle b, int index) {
		Kopplung k = kopplung(b, index);
		if (k == null) return;
		if (k.kran() != null) kranArbeiten(level, b, k);
		// The towing vehicle stays coupled, so it must not be sent away with abziehen. The crane
		// has already been handled before this.
		if (fahrgestell(k) && b.abbau()) { abholen(level, b, k); return; }
		FahrzeugEntity e = fahrzeug(level, b, k.nummer());
		if (e == null) return;
		// When dismantling a ride the new type goes to abziehen. Otherwise it is set at once.
		if (k.fahrgeschaeft() && b.abbau()) e.abziehen(k.warten(), k.geht());
		else { e.art(k.geht()); e.abziehen(k.warten(), null); }
	}

	/** Fahrgeschäft, das von einer Zugmaschine gezogen wird. */
	static boolean fahrgestell(Kopplung k) {
		return k.fahrgeschaeft() && k.kommt() == Fahrzeugart.ZUGMASCHINE_FAHRGESCHAEFT;
	}

	/**
	 * Abbau: koppelt das einklappende Fahrgeschäft an die Zugmaschine. Fehlt sie,
	 * setzt eine neue rückwärts an, zeitlich so, dass sie zum Ende des Klappens da ist.
	 */
	private static void abholen(ServerLevel level, Baustelle b, Kopplung k) {
		// The step index comes back from the operation number.
		Fahrgeschaeft g = Festaufbau.klappendesFahrgeschaeft(level, b, k.nummer() - NUMMER_BASIS);
		if (g == null) return;
		FahrzeugEntity da = fahrzeug(level, b, k.nummer());
		// A vehicle already present is coupled directly, without a new one being spawned.
		if (da != null) { g.ankoppeln(da, 2); return; }
		BlockPos front = Festaufbau.welt(b, k.x(), 0, k.z());
		if (!level.isLoaded(front) || !FahrzeugEntity.zuschauer(level, front)) return;
		BlockPos boden = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, front);
		BlockPos heckPunkt = Festaufbau.welt(b, k.x() + k.hx(), 0, k.z() + k.hz());
		float heck = (float) Math.toDegrees(Math.atan2(-(heckPunkt.getX() - front.getX()),
				heckPunkt.getZ() - front.getZ()));
		int strecke = Fuhrpark.anfahrtStrecke(level, boden, heck + 180.0F, ABHOL_STRECKE, 0.0);
		if (strecke <= 0) return;
		FahrzeugEntity e = FahrzeugEntity.erstellen(level, k.geht(), b.zentrum(), k.nummer(),
				boden.getX() + 0.5, boden.getY(), boden.getZ() + 0.5, heck);
		// Start so verzögern, dass die Ankunft mit dem Ende des Klappens zusammenfällt.
		long fahrzeit = (long) Math.ceil(strecke / 0.25) + RUECKWAERTS_BREMSEN;
		e.rueckwaertsAnsetzen(strecke, Math.max(0L, g.klappDauer() - fahrzeit));
		level.addFreshEntity(e);
		// Coupling happens straight away, even though the vehicle is still waiting or reversing.
		g.ankoppeln(e, 2);
	}

	/**
	 * Der Autokran arbeitet, solange das Fahrgeschäft klappt, und zieht danach ab.
	 * Gibt es nichts zu tun, packt er sofort ein.
	 */
	private static void kranArbeiten(ServerLevel level, Baustelle b, Kopplung k) {
		Kran kran = k.kran();
		FahrzeugEntity e = fahrzeug(level, b, kran.nummer());
		if (e == null) return;
		Grundriss.Fahrt f = b.abbau()
				? Grundriss.abbauschritt(k.nummer() - NUMMER_BASIS, b.layout(), b.umbau()).fahrt()
				: Grundriss.fahrt(k.nummer() - NUMMER_BASIS, b.layout());
		BlockPos stelle = f == null ? null : Festaufbau.welt(b, f.x(), 0, f.z());
		Fahrgeschaeft g = stelle == null ? null : (Fahrgeschaeft) level
				.getEntitiesOfClass(Festaufbau.klasse(f.typ()), new AABB(stelle).inflate(3.0), x -> x.isAlive())
				.stream().findFirst().orElse(null);
		// Arbeitszeit ist die Klappdauer, solange das Fahrgeschäft einklappt oder noch nicht ganz offen ist.
		int dauer = g != null && g.klappDauer() > 0 && (g.klapptEin() || g.offen(0.0F) < 1.0F) ? g.klappDauer() : 0;
		if (dauer == 0) {
			e.kranEinpacken();
			e.abziehen(120L, null);
			return;
		}
		BlockPos ablage = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Festaufbau.welt(b, kran.ablageX(), 0, kran.ablageZ()));
		if (g instanceof RiesenradEntity rad)
			e.kranArbeit(rad.blockPosition(), rad.getYRot(), rad.groesse().radius(), rad.groesse().achshoehe(), ablage, dauer, !b.abbau());
		else {
			// g is not null here, because dauer > 0 requires g != null.
			BlockPos fuss = g.blockPosition().atY(ablage.getY());
			e.kranArbeit(1, fuss, g.getYRot(), kran.radius(), kran.hoehe(), ablage, dauer, !b.abbau());
		}
		// The crane leaves after the work, plus 100 ticks of packing up, plus PAUSE.
		e.abziehen(dauer + 100 + PAUSE, null);
	}

}
