package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.Hallenreparatur;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;
import io.github.galvoto.schuetzenfest.festschmuck.KettenSpannEntity;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;
import io.github.galvoto.schuetzenfest.umzug.Wegsuche;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class Marschschmuck {
	/** So viele Tage vor dem Fest beginnt der Aufbau. */
	public static final int AUFBAU_TAGE = 3;
	/** So weit stehen die Querstellen der Wimpelketten voneinander weg, in Blöcken. */
	public static final int QUER_ABSTAND = 10;
	/** So hoch die Masten über dem Weg. */
	public static final int MAST_UEBER_WEG = 5;
	/** So weit neben der Mitte darf ein Mast stehen, von–bis. */
	public static final int SEITE_MIN = 2;
	public static final int SEITE_MAX = 9;
	/** So nah am Weg wird nach Türen gesucht. */
	public static final int FAHNEN_UMKREIS = 12;
	/** Ab so vielen Fahnen wird nicht weiter gesucht. */
	public static final int MAX_FAHNEN = 64;
	/** Deckel über den ganzen Marschschmuck eines Dorfs. */
	public static final int MAX_BLOECKE = 4096;
	/** So weit stehen die Maien voneinander weg, entlang der Strecke. */
	public static final int MAIEN_ABSTAND = 32;
	/** So weit neben dem Weg steht eine Maie. */
	public static final int MAIEN_SEITE = 3;
	/** So nah muss der Helfer an der Stelle sein. */
	static final double REICHWEITE = 3.5;
	/** Wartezeiten in Takten: mit Helfer, ohne Helfer, mit Spieler im Dorf. */
	static final int WARTEN_MIT = 40;
	static final int WARTEN_OHNE = 4;
	static final int WARTEN_SPIELER = 45;
	/** Server-Ticks je Takt. */
	static final int TAKT = 20;

	static BlockState mast() {
		return Blocks.SPRUCE_FENCE.defaultBlockState();
	}

	/// Was in einem Dorf gesetzt wurde: Ketten, Maien, Masten und Fahnen, dazu der Termin, für
	/// den es steht, und ob der Aufbau fertig ist.
	public record Eintrag(
			BlockPos dorf,
			List<BlockPos> bloecke,
			List<BlockPos> maien,
			List<BlockPos> masten,
			List<BlockPos> fahnen,
			long termin,
			boolean fertig) {
		static final Codec<Eintrag> CODEC = RecordCodecBuilder.create(i -> i.group(
						BlockPos.CODEC.fieldOf("dorf").forGetter(Eintrag::dorf),
						BlockPos.CODEC.listOf().fieldOf("bloecke").forGetter(Eintrag::bloecke),
						BlockPos.CODEC.listOf().optionalFieldOf("maien", List.of()).forGetter(Eintrag::maien),
						BlockPos.CODEC.listOf().optionalFieldOf("masten", List.of()).forGetter(Eintrag::masten),
						BlockPos.CODEC.listOf().optionalFieldOf("fahnen", List.of()).forGetter(Eintrag::fahnen),
						Codec.LONG.optionalFieldOf("termin", Long.MIN_VALUE).forGetter(Eintrag::termin),
						Codec.BOOL.optionalFieldOf("fertig", false).forGetter(Eintrag::fertig))
				.apply(i, Eintrag::new));

		public Eintrag {
			// Immutable copies keep equals stable for lookups by village centre.
			dorf = dorf.immutable();
			bloecke = List.copyOf(bloecke);
			maien = List.copyOf(maien);
			masten = List.copyOf(masten);
			fahnen = List.copyOf(fahnen);
		}

		/// Kein Schmuck, kein Termin, nicht fertig.
		static Eintrag leer(BlockPos dorf) {
			return new Eintrag(dorf, List.of(), List.of(), List.of(), List.of(), Long.MIN_VALUE, false);
		}

		int anzahl() {
			return bloecke.size() + maien.size() + masten.size() + fahnen.size();
		}
	}

	/// Eine Stelle, an der geschmückt wird, mit ihrer Strecke entlang der Route.
	public sealed interface Arbeit permits Quer, Fahne, Maie, Markt {
		BlockPos ort();

		double strecke();
	}

	/// Gesetzter Schmuck je Dorf.
	public static final AttachmentType<List<Eintrag>> GESETZT = AttachmentRegistry.create(
			Schuetzenfest.id("marschschmuck"),
			builder -> builder.persistent(Eintrag.CODEC.listOf()).initializer(List::of));

	/// Dorfzentren, für die schon ein Straßennetz gefunden wurde.
	public static final AttachmentType<List<BlockPos>> STRASSENNETZ_SCHMUCK = AttachmentRegistry.create(
			Schuetzenfest.id("marschschmuck_strassennetz"),
			builder -> builder.persistent(BlockPos.CODEC.listOf()).initializer(List::of));

	/// Hat ein Dorf erstmals ein Straßennetz, wird es vermerkt und sein Marschschmuck abgebaut.
	private static void strassennetzPruefen(ServerLevel level, Dorf d) {
		List<BlockPos> alt = level.getAttachedOrCreate(STRASSENNETZ_SCHMUCK);
		// Only the first time a village has a street network. The running trupp stops, and stored
		// decoration is taken down.
		if (!alt.contains(d.zentrum()) && !Strassennetze.route(level, d).isEmpty()) {
			List<BlockPos> neu = new ArrayList<>(alt);
			neu.add(d.zentrum().immutable());
			level.setAttached(STRASSENNETZ_SCHMUCK, List.copyOf(neu));
			TRUPPS.remove(d.zentrum());
			if (eintrag(level, d.zentrum()).anzahl() > 0) {
				abbauen(level, d.zentrum());
			}
		}
	}

	/// Marktplatz, Festwiese und Paradeplatz eines Dorfs bleiben frei von Masten.
	static boolean gesperrt(ServerLevel level, BlockPos p) {
		// Every village's market and fair ground block masts, not only the village being
		// decorated.
		for (Dorf d : Schuetzendorf.lesen(level.getServer()).doerfer()) {
			if (d.marktplatz().map(m -> m.enthaelt(p)).orElse(false)) {
				return true;
			}
			if (d.festwiese()
					.map(w -> w.enthaelt(p) || w.paradeplatz().map(x -> x.enthaelt(p)).orElse(false))
					.orElse(false)) {
				return true;
			}
		}
		return false;
	}

	/// Masten über den Weg, Wimpel dazwischen.
	public record Quer(BlockPos mitte, double nx, double nz, double strecke, int versatz) implements Arbeit {
		public Quer(BlockPos mitte, double nx, double nz, double strecke) {
			this(mitte, nx, nz, strecke, 0);
		}

		@Override
		public BlockPos ort() {
			return mitte;
		}
	}

	/// Eine Fahne vor einem Haus an der Strecke.
	public record Fahne(BlockPos tuer, BlockPos weg, double strecke) implements Arbeit {
		@Override
		public BlockPos ort() {
			return weg;
		}
	}

	/// Eine Maie neben dem Umzugsweg. `fuss` ist der Bodenpunkt, `laengs` die Ausrichtung.
	public record Maie(BlockPos fuss, BlockPos laengs, double strecke) implements Arbeit {
		@Override
		public BlockPos ort() {
			return fuss;
		}
	}

	/// Schmuck für den Marktplatz.
	public record Markt(Marktplatz platz, double strecke) implements Arbeit {
		@Override
		public BlockPos ort() {
			return platz.mitte();
		}
	}

	/// Die laufende Aufbauarbeit eines Dorfs: offene Stellen, Helfer und Wartezeit.
	static final class Trupp {
		final long termin;
		final Deque<Arbeit> offen;
		/// Wie viele Stellen der Plan hatte, als der Trupp anfing. Der Unterschied zu
		/// `offen.size()` ist, was fertig ist.
		final int gesamt;
		@Nullable
		Villager helfer;
		int wartet;

		Trupp(long termin, List<Arbeit> arbeiten) {
			this.termin = termin;
			this.offen = new ArrayDeque<>(arbeiten);
			this.gesamt = arbeiten.size();
		}

		int erledigt() {
			return gesamt - offen.size();
		}
	}

	private static final Map<BlockPos, Trupp> TRUPPS = new HashMap<>();

	/// Der laufende Trupp eines Dorfs, oder `null`.
	@Nullable
	static Trupp trupp(BlockPos dorf) {
		return TRUPPS.get(dorf);
	}

	static Map<BlockPos, Trupp> trupps() {
		return Collections.unmodifiableMap(TRUPPS);
	}

	/// Startet einen Trupp mit diesen Arbeiten, ohne selbst zu bauen.
	public static void aufgabeStarten(BlockPos dorf, long termin, List<? extends Arbeit> arbeiten) {
		TRUPPS.put(dorf.immutable(), new Trupp(termin, List.copyOf(arbeiten)));
	}

	public static void aufgabeBeenden(BlockPos dorf) {
		TRUPPS.remove(dorf);
	}

	/// Die noch offenen Stellen, in Reihenfolge, als unveränderliche Kopie.
	public static List<Arbeit> offeneStellen(BlockPos dorf) {
		Trupp t = TRUPPS.get(dorf);
		return t == null ? List.of() : List.copyOf(t.offen);
	}

	/// Eine Stelle hat die Spielerin erledigt: aus dem Trupp nehmen und das Gesetzte merken.
	static void spielerErledigt(ServerLevel level, BlockPos dorf, @Nullable Arbeit a, Gesetzt g) {
		Trupp t = TRUPPS.get(dorf);
		if (t == null) {
			return;
		}
		if (a != null) {
			// Uses record equality, so an equal station elsewhere in the queue is removed first. A
			// null station only records what was set.
			t.offen.remove(a);
		}
		merken(level, dorf, eintrag(level, dorf), g, t.termin, false);
	}

	private static int takt;

	/// So viele Blöcke werden für eine Maie eingeplant.
	static final int MAIE_BLOECKE = 10;

	/// Höhe der Aufhängung über dem höheren Fuß.
	public static final int HOEHE = 8;

	private Marschschmuck() {}

	/// Ab drei Tagen vor dem Termin ist der Aufbau fällig.
	public static boolean aufbauFaellig(boolean hatTermin, long termin, long heute) {
		// A termin already past counts as due too. Termin 10: due from day 7, not on day 6.
		return hatTermin && termin - heute <= AUFBAU_TAGE;
	}

	/// Schmuck bleibt stehen, solange das Dorf ausrichtet oder der Aufbau fällig ist.
	public static boolean schmuckBleibt(boolean richtetAus, boolean hatTermin, long termin, long heute) {
		return richtetAus || aufbauFaellig(hatTermin, termin, heute);
	}

	// --- Die Strecke ---

	/// Der Weg, auf dem der Marsch geht: zuerst der geplante, sonst der automatische des Dorfs.
	static Optional<Route> route(ServerLevel level, BlockPos zentrum) {
		Optional<Route> r = Umzugsplaene.route(level, zentrum);
		if (r.isEmpty()) {
			r = Schuetzendorf.lesen(level.getServer()).dorfBei(zentrum)
					.flatMap(d -> DorfRouten.automatisch(level, d));
		}
		return r
				// am Gelände verfeinert
				.map(x -> Wegsuche.verfeinern(new WeltGelaende(level), x));
	}

	/// Querstellen im Abstand [`#QUER_ABSTAND`] entlang der Route; der Versatz der Masten
	/// wechselt von Stelle zu Stelle die Seite.
	public static List<Quer> querstellen(Route route) {
		List<Quer> stellen = new ArrayList<>();
		double laenge = route.laenge();
		int k = 0;
		// Stations start MAST_UEBER_WEG into the route and stop before its last six blocks. A
		// 30-block route gives stations at 5 and 15 only.
		for (double s = MAST_UEBER_WEG; s < laenge - MAST_UEBER_WEG - 1; s += QUER_ABSTAND) {
			Vec3 p = route.positionBei(s);
			Vec3 r = route.richtungBei(s);
			// The sign alternates per station, so consecutive chains cross in opposite diagonals.
			int versatz = (k++ % 2 == 0 ? 1 : -1) * 5;
			// (-r.z, r.x) is the horizontal normal of the path direction.
			stellen.add(new Quer(BlockPos.containing(p), -r.z, r.x, s, versatz));
		}
		return stellen;
	}

	/// Plätze für Maien entlang der Strecke, paarweise links und rechts des Wegs. Reine Geometrie,
	/// ohne Welt.
	///
	/// <p>`laengs` ist die Richtung des Weges, als ganzzahliger Blockschritt.
	public static List<BlockPos[]> maienPlaetze(List<Wegpunkt> punkte) {
		List<BlockPos[]> plaetze = new ArrayList<>();
		// The count starts at full spacing, so the first waypoint already gets a pair of maien.
		double seitLetzter = MAIEN_ABSTAND; // die erste gleich am Anfang
		// The last waypoint is skipped because each place needs a following point for its
		// direction.
		for (int i = 0; i < punkte.size() - 1; i++) {
			BlockPos hier = punkte.get(i).pos();
			if (i > 0) {
				seitLetzter += Math.sqrt(hier.distSqr(punkte.get(i - 1).pos()));
			}
			BlockPos weiter = punkte.get(i + 1).pos();
			double dx = weiter.getX() - hier.getX();
			double dz = weiter.getZ() - hier.getZ();
			double l = Math.hypot(dx, dz);
			// Zero-length segments place nothing but keep the running distance, so the next real
			// segment can take the pair.
			if (seitLetzter < MAIEN_ABSTAND || l < 1.0e-6) {
				continue;
			}
			seitLetzter = 0;
			dx /= l;
			dz /= l;
			// A 45° direction (0.71, 0.71) rounds to (1, 0, 1).
			BlockPos laengs = new BlockPos((int) Math.round(dx), 0, (int) Math.round(dz));
			for (int seite : new int[]{-1, 1}) {
				// The side offset is perpendicular to the path; on a diagonal, 3 × 0.71 rounds to
				// 2 blocks in each axis.
				int sx = (int) Math.round(-dz * MAIEN_SEITE * seite);
				int sz = (int) Math.round(dx * MAIEN_SEITE * seite);
				plaetze.add(new BlockPos[]{hier.offset(sx, 0, sz), laengs});
			}
		}
		return plaetze;
	}

	/// Der Marktplatz zuerst, dann die Stellen der Route.
	static List<Arbeit> plan(ServerLevel level, Optional<Route> route, Optional<Marktplatz> markt) {
		List<Arbeit> arbeiten = new ArrayList<>();
		// Strecke -1 keeps the market before every route station, which all have strecke 0 or
		// more.
		markt.ifPresent(m -> arbeiten.add(new Markt(m, -1)));
		route.ifPresent(r -> arbeiten.addAll(plan(level, r)));
		return arbeiten;
	}

	/// Querstellen, Maien und Fahnen einer Route, nach Strecke sortiert.
	static List<Arbeit> plan(ServerLevel level, Route route) {
		List<Arbeit> arbeiten = new ArrayList<>(querstellen(route));
		List<Wegpunkt> punkte = route.punkte();
		for (BlockPos[] m : maienPlaetze(punkte)) {
			arbeiten.add(new Maie(m[0], m[1], streckeBei(punkte, m[0])));
		}
		arbeiten.addAll(fahnen(level, route));
		// List.sort is stable, so on equal strecke the crossings come before maien, and maien
		// before flags.
		arbeiten.sort(Comparator.comparingDouble(Arbeit::strecke));
		return arbeiten;
	}

	/// Die Strecke am Wegpunkt, der `p` am nächsten liegt.
	private static double streckeBei(List<Wegpunkt> punkte, BlockPos p) {
		double strecke = 0;
		double best = Double.MAX_VALUE;
		double bestStrecke = 0;
		for (int i = 0; i < punkte.size(); i++) {
			if (i > 0) {
				strecke += Math.sqrt(punkte.get(i).pos().distSqr(punkte.get(i - 1).pos()));
			}
			double d = punkte.get(i).pos().distSqr(p);
			// Strict less-than: on equal distance the earlier waypoint, with the shorter strecke,
			// wins.
			if (d < best) {
				best = d;
				bestStrecke = strecke;
			}
		}
		return bestStrecke;
	}

	/// Untere Türhälften im Umkreis der Route. Jede Spalte wird nur einmal abgesucht.
	static List<Fahne> fahnen(ServerLevel level, Route route) {
		List<Fahne> gefunden = new ArrayList<>();
		Set<Long> gesehen = new HashSet<>();
		double laenge = route.laenge();
		double wegschritt = 2.0;
		// The limit is checked once per route step, so one step can push the count past
		// MAX_FAHNEN.
		for (double s = 0; s <= laenge && gefunden.size() < MAX_FAHNEN; s += wegschritt) {
			Vec3 p = route.positionBei(s);
			BlockPos weg = BlockPos.containing(p);
			for (int dx = -FAHNEN_UMKREIS; dx <= FAHNEN_UMKREIS; dx++) {
				for (int dz = -FAHNEN_UMKREIS; dz <= FAHNEN_UMKREIS; dz++) {
					int x = weg.getX() + dx;
					int z = weg.getZ() + dz;
					// Columns are keyed with y = 0, so overlapping windows of successive steps
					// search each column once. Unloaded columns are marked too and never retried.
					if (!gesehen.add(BlockPos.asLong(x, 0, z))) {
						continue;
					}
					if (!level.isLoaded(new BlockPos(x, weg.getY(), z))) {
						continue;
					}
					// Search band from 3 below to 5 above the path height; the lowest lower door
					// half in the band wins.
					for (int y = weg.getY() - 3; y <= weg.getY() + 5; y++) {
						BlockPos t = new BlockPos(x, y, z);
						BlockState zustand = level.getBlockState(t);
						if (zustand.getBlock() instanceof DoorBlock
								&& zustand.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
							gefunden.add(new Fahne(t, weg, s));
							break; // eine Tür je Spalte
						}
					}
				}
			}
		}
		return gefunden;
	}

	/// Was bei einem Durchgang gesetzt wurde; `schon` ist, was das Dorf bereits stehen hat.
	static final class Gesetzt {
		final Set<BlockPos> ketten = new LinkedHashSet<>();
		final Set<BlockPos> masten = new LinkedHashSet<>();
		final Set<BlockPos> maien = new LinkedHashSet<>();
		final Set<BlockPos> fahnen = new LinkedHashSet<>();
		final int schon;

		Gesetzt(int schon) {
			this.schon = schon;
		}

		int anzahl() {
			return ketten.size() + masten.size() + maien.size() + fahnen.size();
		}

		boolean voll(int dazu) {
			// Example: 4090 already stored, nothing yet in this pass, 7 more requested: 4097 >
			// 4096, so full.
			return schon + anzahl() + dazu > MAX_BLOECKE;
		}
	}

	/// Führt *eine* Arbeit aus und trägt das Gesetzte in `g` ein.
	static void ausfuehren(ServerLevel level, Arbeit a, Gesetzt g) {
		switch (a) {
			case Quer q -> {
				// Gelingt die Stelle nicht, längs des Wegs verschieben.
				for (int verschub : new int[]{0, 2, -2, 4, -4}) {
					BlockPos m = q.mitte().offset(
							(int) Math.round(q.nz() * verschub), 0,
							(int) Math.round(-q.nx() * verschub));
					if (querkette(level, m, q.nx(), q.nz(), q.versatz(), g)) {
						return;
					}
				}
			}
			case Fahne f -> fahne(level, f, g);
			case Maie m -> maie(level, m.fuss(), m.laengs(), g);
			case Markt m -> Marktschmuck.schmuecken(level, m.platz(), g.ketten, g.masten, g.maien);
		}
	}

	/// Der Mastfuß seitlich der Mitte — oder null, wenn der Boden nicht trägt. Ein Fichtenzaun in
	/// der Nähe wird als Mast genutzt.
	static @Nullable BlockPos mastFuss(ServerLevel level, BlockPos mitte, double nx, double nz, int seite) {
		BlockPos kandidat = null;
		// Die Höhe folgt dem Gelände nach außen.
		int y = mitte.getY();
		for (int d = SEITE_MIN; d <= SEITE_MAX; d++) {
			int x = mitte.getX() + (int) Math.round(nx * d * seite);
			int z = mitte.getZ() + (int) Math.round(nz * d * seite);
			// An existing spruce fence within one block wins at once, even before the ground is
			// checked.
			BlockPos pfosten = zaunpfosten(level, x, y, z);
			if (pfosten != null) {
				return pfosten;
			}
			// Y follows the terrain outward from the last foot found, with a search range of 2.
			int fuss = WeltGelaende.standhoehe(level, x, z, y, 2);
			if (fuss == Integer.MIN_VALUE) {
				// Only the very first step (d = SEITE_MIN) can return null. Later failures fall
				// back to the last good spot.
				return kandidat;
			}
			y = fuss;
			BlockPos p = new BlockPos(x, fuss, z);
			if (!frei(level, p, MAST_UEBER_WEG + 2)) {
				return kandidat; // versperrt: der letzte freie Platz gilt
			}
			kandidat = p;
			// Feet move outward while they stand on path ground; the first foot beside the path is
			// taken.
			if (!WeltGelaende.istWeg(level.getBlockState(p.below()))) {
				return kandidat; // neben dem Weg: hier bleibt der Mast
			}
		}
		return kandidat;
	}

	/// Ein Fichtenzaun an der Stelle oder einen Block daneben.
	private static @Nullable BlockPos zaunpfosten(ServerLevel level, int x, int y, int z) {
		BlockPos hier = zaunpfostenGenau(level, x, y, z);
		if (hier != null) {
			return hier;
		}
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				BlockPos p = (dx == 0 && dz == 0) ? null
						: zaunpfostenGenau(level, x + dx, y, z + dz);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	private static @Nullable BlockPos zaunpfostenGenau(ServerLevel level, int x, int y, int z) {
		for (int dy = -1; dy <= 2; dy++) {
			BlockPos p = new BlockPos(x, y + dy, z);
			if (level.isLoaded(p) && level.getBlockState(p).is(Blocks.SPRUCE_FENCE)) {
				// nach unten bis zum Fuß des Zauns
				while (level.getBlockState(p.below()).is(Blocks.SPRUCE_FENCE)) {
					p = p.below();
				}
				return p.immutable();
			}
		}
		return null;
	}

	private static boolean frei(ServerLevel level, BlockPos fuss, int hoehe) {
		for (int i = 0; i < hoehe; i++) {
			BlockPos p = fuss.above(i);
			if (!level.isLoaded(p) || level.isOutsideBuildHeight(p)) {
				return false;
			}
			// Seven blocks are checked (MAST_UEBER_WEG + 2). Replaceable non-fluid blocks are
			// allowed only in the lowest two, and plain air above them.
			BlockState s = level.getBlockState(p);
			// Unten darf Ersetzbares ohne Flüssigkeit stehen, darüber nur Luft.
			if (!s.isAir() && (i >= 2 || !s.canBeReplaced() || !s.getFluidState().isEmpty())) {
				return false;
			}
		}
		return true;
	}

	/// Zwei Masten beiderseits des Wegs, die Kette zwischen ihren Spitzen. `false`, wenn die
	/// Stelle nicht taugt.
	static boolean querkette(ServerLevel level, BlockPos mitte, double nx, double nz, int versatz, Gesetzt g) {
		// Die beiden Masten sind um `versatz` längs des Wegs gegeneinander verschoben.
		int vx = (int) Math.round(nz * versatz);
		// The vector (nz, -nx) points along the path, so the left mast base moves back and the
		// right one forward by versatz. With versatz 5 the chain crosses the path diagonally, 10
		// blocks long-ways.
		int vz = (int) Math.round(-nx * versatz);
		BlockPos basisL = mitte.offset(-vx, 0, -vz);
		BlockPos basisR = mitte.offset(vx, 0, vz);
		int wegL = WeltGelaende.standhoehe(level, basisL.getX(), basisL.getZ(), basisL.getY(), 2);
		int wegR = WeltGelaende.standhoehe(level, basisR.getX(), basisR.getZ(), basisR.getY(), 2);
		if (wegL == Integer.MIN_VALUE || wegR == Integer.MIN_VALUE) {
			return false;
		}
		int weg = Math.max(wegL, wegR);
		BlockPos links = mastFuss(level, basisL.atY(wegL), nx, nz, -1);
		BlockPos rechts = mastFuss(level, basisR.atY(wegR), nx, nz, 1);
		if (links == null || rechts == null
				|| gesperrt(level, links) || gesperrt(level, rechts)) {
			return false;
		}
		// Both tips share one height, MAST_UEBER_WEG above the highest of path and feet. Example:
		// path 64, left foot 64, right foot 61 gives oben 69. The right mast would then need 8
		// blocks over a limit of 7, so the station is rejected.
		int oben = Math.max(weg, Math.max(links.getY(), rechts.getY())) + MAST_UEBER_WEG;
		if (oben - links.getY() > MAST_UEBER_WEG + 2 || oben - rechts.getY() > MAST_UEBER_WEG + 2) {
			return false; // zu steil
		}
		BlockPos spitzeL = links.atY(oben);
		BlockPos spitzeR = rechts.atY(oben);
		// All checks run before the first block is set, so a rejected station leaves nothing
		// behind.
		if (!KettenSpannEntity.frei(level, KettenSpannEntity.mastSpitze(spitzeL),
				KettenSpannEntity.mastSpitze(spitzeR))) {
			return false;
		}
		// Both columns inclusive, plus one for the chain entity.
		int mastBloecke = (oben - links.getY() + 1) + (oben - rechts.getY() + 1);
		if (g.voll(mastBloecke + 1)) {
			return false;
		}
		for (BlockPos fuss : new BlockPos[]{links, rechts}) {
			for (int y = fuss.getY(); y <= oben; y++) {
				BlockPos p = fuss.atY(y);
				BlockState s = level.getBlockState(p);
				// Only air or replaceable non-fluid blocks become mast. A spruce fence that
				// already stands is used but not recorded, so abbauen never removes it.
				if (s.isAir() || (s.canBeReplaced() && s.getFluidState().isEmpty())) {
					level.setBlock(p, mast(), Block.UPDATE_ALL);
					g.masten.add(p.immutable());
				}
			}
		}
		KettenSpannEntity kette = KettenSpannEntity.schmuckSpannen(level, spitzeL, spitzeR, true);
		if (kette != null) {
			g.ketten.add(kette.blockPosition());
		}
		return true;
	}

	/// Die Vereinsfahne über der Tür, auf der Seite, die dem Weg näher liegt; eine zweite darüber,
	/// wenn Platz ist.
	static void fahne(ServerLevel level, Fahne f, Gesetzt g) {
		BlockState tuer = level.getBlockState(f.tuer());
		// Two blocks are reserved because the upper flag may also be set.
		if (!(tuer.getBlock() instanceof DoorBlock) || g.voll(2)) {
			return;
		}
		Direction vorn = tuer.getValue(DoorBlock.FACING);
		// The flag goes on whichever side of the door lies nearer the path, and a tie picks the
		// facing side.
		Direction seite = f.tuer().relative(vorn).distSqr(f.weg())
				<= f.tuer().relative(vorn.getOpposite()).distSqr(f.weg()) ? vorn : vorn.getOpposite();
		// Two above the lower half is the block over the door top.
		BlockPos wand = f.tuer().above(2);
		BlockPos tuch = wand.relative(seite);
		if (!level.getBlockState(wand).isFaceSturdy(level, wand, seite)
				|| !level.getBlockState(tuch).isAir()) {
			return;
		}
		BlockState fahne = FestschmuckBloecke.VEREINSFAHNE.defaultBlockState()
				.setValue(BlockStateProperties.HORIZONTAL_FACING, seite);
		BlockPos oben = tuch.above();
		// The upper flag is optional and needs its own sturdy wall face and air. The lower one is
		// set regardless.
		if (level.getBlockState(wand.above()).isFaceSturdy(level, wand.above(), seite)
				&& level.getBlockState(oben).isAir()) {
			level.setBlock(oben, fahne, Block.UPDATE_ALL);
			g.fahnen.add(oben.immutable());
		}
		level.setBlock(tuch, fahne, Block.UPDATE_ALL);
		g.fahnen.add(tuch.immutable());
	}

	/// Eine Maie, solange das Limit nicht erreicht ist.
	private static void maie(ServerLevel level, BlockPos platz, BlockPos laengs, Gesetzt g) {
		if (g.voll(MAIE_BLOECKE)) {
			return;
		}
		maieSetzen(level, platz, laengs, g.maien);
	}

	static void maieSetzen(ServerLevel level, BlockPos platz, BlockPos laengs, Set<BlockPos> neu) {
		// Heights are tried nearest first, and only the first one that fits is used. If none fits,
		// no maie is placed.
		for (int dy : new int[]{0, 1, -1, 2, -2}) {
			BlockPos fuss = platz.above(dy);
			if (!level.isLoaded(fuss)
					|| !level.getBlockState(fuss.below()).isFaceSturdy(level, fuss.below(), Direction.UP)) {
				continue;
			}
			boolean frei = true;
			for (int y = 0; y < 6 && frei; y++) {
				for (int i = -1; i <= 1 && frei; i++) {
					// unten nur der Stamm, oben die volle Breite
					if (y < 3 && i != 0) {
						continue;
					}
					// Six blocks high; the lower three need only the trunk column, the upper three
					// also one block either way along laengs.
					BlockPos teil = fuss.offset(laengs.getX() * i, y, laengs.getZ() * i);
					frei = level.isLoaded(teil) && level.getBlockState(teil).isAir();
				}
			}
			if (frei) {
				Vereinsheim.maie(level, fuss, laengs.getX(), laengs.getZ(), neu);
				return;
			}
		}
	}

	/// Beide Spitzen auf gleicher Höhe, [`#HOEHE`] über dem höheren Fuß.
	public static int[] aufhaengung(BlockPos von, BlockPos nach) {
		// Example: feet at 64 and 66 give both tips at 74.
		int y = Math.max(von.getY(), nach.getY()) + HOEHE;
		return new int[]{von.getX(), y, von.getZ(), nach.getX(), y, nach.getZ()};
	}

	/// Zwei Masten mit einer Kette zwischen ihren Spitzen.
	static void aufhaengen(ServerLevel level, BlockPos von, BlockPos nach, Set<BlockPos> ketten, Set<BlockPos> masten) {
		int[] a = aufhaengung(von, nach);
		int oben = a[1];
		for (BlockPos fuss : new BlockPos[]{von, nach}) {
			if (!mastMoeglich(level, fuss, oben)) {
				return;
			}
		}
		// The worst case is checked against only the given sets, 2 × (HOEHE + 1) + 1 = 19 blocks.
		if (ketten.size() + masten.size() + 2 * (HOEHE + 1) + 1 > MAX_BLOECKE) {
			return;
		}
		for (BlockPos fuss : new BlockPos[]{von, nach}) {
			for (int y = fuss.getY(); y <= oben; y++) {
				BlockPos p = fuss.atY(y);
				// Only air is filled; fences that already stand stay unrecorded.
				if (level.getBlockState(p).isAir()) {
					level.setBlock(p, mast(), Block.UPDATE_ALL);
					masten.add(p.immutable());
				}
			}
		}
		KettenSpannEntity kette = KettenSpannEntity.schmuckSpannen(
				level, von.atY(oben), nach.atY(oben), false);
		if (kette != null) {
			ketten.add(kette.blockPosition());
		}
	}

	private static boolean mastMoeglich(ServerLevel level, BlockPos fuss, int oben) {
		if (!level.isLoaded(fuss)
				|| !level.getBlockState(fuss.below()).isFaceSturdy(level, fuss.below(), Direction.UP)) {
			return false;
		}
		// Bis oben frei; ein Fichtenzaun darf schon stehen.
		for (int y = fuss.getY(); y <= oben; y++) {
			BlockState s = level.getBlockState(fuss.atY(y));
			if (!s.isAir() && !s.is(Blocks.SPRUCE_FENCE)) {
				return false;
			}
		}
		return true;
	}

	/// Hängt den Marschschmuck eines Dorfs auf einmal auf. Alter Schmuck wird zuerst abgebaut;
	/// danach gilt der Eintrag als fertig.
	public static int schmuecken(ServerLevel level, BlockPos dorf, long termin,
			Optional<Route> route, Optional<Marktplatz> markt) {
		// Decoration in unloaded chunks stays recorded, and its count then counts against
		// MAX_BLOECKE in bauen.
		abbauen(level, dorf);
		int n = bauen(level, dorf, termin, plan(level, route, markt));
		Eintrag e = eintrag(level, dorf);
		ersetzen(level, new Eintrag(dorf, e.bloecke(), e.maien(), e.masten(), e.fahnen(), termin, true));
		return n;
	}

	/// Wie oben, ohne Termin.
	public static int schmuecken(ServerLevel level, BlockPos dorf, Optional<Route> route, Optional<Marktplatz> markt) {
		return schmuecken(level, dorf, Long.MIN_VALUE, route, markt);
	}

	/// Setzt alle Arbeiten auf einmal und merkt sich das Gesetzte.
	public static int bauen(ServerLevel level, BlockPos dorf, long termin, List<? extends Arbeit> arbeiten) {
		Eintrag e = eintrag(level, dorf);
		Gesetzt g = new Gesetzt(e.anzahl());
		for (Arbeit a : arbeiten) {
			ausfuehren(level, a, g);
		}
		merken(level, dorf, e, g, termin, false);
		return g.anzahl();
	}

	/// Stellt den Schmuck zum Termin fertig: nichts, wenn er schon fertig ist; die offenen
	/// Stellen des Trupps, wenn der zum Termin gehört; sonst alles neu.
	public static int fertigstellen(ServerLevel level, Dorf dorf) {
		Eintrag e = eintrag(level, dorf.zentrum());
		if (e.termin() == dorf.termin() && e.fertig()) {
			return 0;
		}
		// The trupp is removed in every case past this point, including on full rebuild.
		Trupp t = TRUPPS.remove(dorf.zentrum());
		// Remaining stations are used only when entry and trupp both belong to the village's
		// current termin.
		if (e.termin() == dorf.termin() && t != null && t.termin == dorf.termin()) {
			Gesetzt g = new Gesetzt(e.anzahl());
			for (Arbeit a : t.offen) {
				ausfuehren(level, a, g);
			}
			merken(level, dorf.zentrum(), e, g, dorf.termin(), true);
			return g.anzahl();
		}
		return schmuecken(level, dorf.zentrum(), dorf.termin(), route(level, dorf.zentrum()), dorf.marktplatz());
	}

	/// Nimmt den gemerkten Schmuck ab. Nicht geladene Blöcke bleiben gemerkt; Termin und
	/// `fertig` fallen weg.
	public static void abbauen(ServerLevel level, BlockPos dorf) {
		Eintrag e = eintrag(level, dorf);
		// A loaded position leaves the list even when its block no longer matches. Only matching
		// blocks become air, so anything built over it is kept.
		Eintrag rest = new Eintrag(dorf,
				kettenAbnehmen(level, e.bloecke()),
				abnehmen(level, e.maien(), Marschschmuck::maienTeil),
				abnehmen(level, e.masten(), s -> s.is(Blocks.SPRUCE_FENCE)),
				abnehmen(level, e.fahnen(), s -> s.is(FestschmuckBloecke.VEREINSFAHNE)),
				Long.MIN_VALUE, false);
		ersetzen(level, rest);
	}

	/// Erst die Kettenentitäten, dann die Kettenblöcke.
	private static List<BlockPos> kettenAbnehmen(ServerLevel level, List<BlockPos> bloecke) {
		for (BlockPos p : bloecke) {
			if (!level.isLoaded(p)) {
				continue;
			}
			// Chain entities within one block of each recorded spot are discarded, but only those
			// where schmuck holds.
			for (KettenSpannEntity k : level.getEntitiesOfClass(KettenSpannEntity.class,
					new AABB(p).inflate(1), KettenSpannEntity::schmuck)) {
				k.discard();
			}
		}
		return abnehmen(level, bloecke, s -> s.is(FestplatzBloecke.WIMPELKETTE));
	}

	/// Entfernt, was `eigen` als eigenen Block erkennt. Was nicht geladen ist, bleibt in der Liste.
	private static List<BlockPos> abnehmen(ServerLevel level, List<BlockPos> bloecke, Predicate<BlockState> eigen) {
		List<BlockPos> uebrig = new ArrayList<>();
		for (BlockPos p : bloecke) {
			if (!level.isLoaded(p)) {
				uebrig.add(p);
				continue;
			}
			if (eigen.test(level.getBlockState(p))) {
				level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			}
		}
		return uebrig;
	}

	/// Birkenzaun und nur persistentes Birkenlaub.
	static boolean maienTeil(BlockState s) {
		return s.is(Blocks.BIRCH_FENCE)
				|| (s.is(Blocks.BIRCH_LEAVES) && s.getValue(LeavesBlock.PERSISTENT));
	}

	// --- der Eintrag ---

	static Eintrag eintrag(ServerLevel level, BlockPos dorf) {
		return level.getAttachedOrCreate(GESETZT).stream()
				.filter(e -> e.dorf().equals(dorf)).findFirst().orElse(Eintrag.leer(dorf));
	}

	/// Alle gemerkten Blöcke eines Dorfs: Ketten, Masten, Fahnen und Maien.
	public static List<BlockPos> gemerkt(ServerLevel level, BlockPos dorf) {
		Eintrag e = eintrag(level, dorf);
		List<BlockPos> alle = new ArrayList<>(e.bloecke());
		alle.addAll(e.masten());
		alle.addAll(e.fahnen());
		alle.addAll(e.maien());
		return alle;
	}

	private static List<BlockPos> plus(List<BlockPos> alt, Set<BlockPos> neu) {
		// Old positions first, duplicates dropped.
		Set<BlockPos> alle = new LinkedHashSet<>(alt);
		alle.addAll(neu);
		return List.copyOf(alle);
	}

	private static void merken(ServerLevel level, BlockPos dorf, Eintrag alt, Gesetzt g, long termin, boolean fertig) {
		ersetzen(level, new Eintrag(dorf, plus(alt.bloecke(), g.ketten), plus(alt.maien(), g.maien),
				plus(alt.masten(), g.masten), plus(alt.fahnen(), g.fahnen), termin, fertig));
	}

	private static void ersetzen(ServerLevel level, Eintrag e) {
		List<Eintrag> neu = new ArrayList<>();
		for (Eintrag x : level.getAttachedOrCreate(GESETZT)) {
			if (!x.dorf().equals(e.dorf())) {
				neu.add(x);
			}
		}
		// An entry with no blocks and no termin is dropped, and eintrag then yields Eintrag.leer
		// for that village.
		if (e.anzahl() > 0 || e.termin() != Long.MIN_VALUE) {
			neu.add(e);
		}
		level.setAttached(GESETZT, List.copyOf(neu));
	}

	private static void tick(MinecraftServer server) {
		// The counter is shared by all villages: the work below runs once every 20 server ticks.
		if (++takt < 20) {
			return;
		}
		takt = 0;
		ServerLevel level = server.overworld();
		long heute = Schuetzendorf.heute(server);
		for (Dorf d : Schuetzendorf.lesen(server).doerfer()) {
			if (!level.isLoaded(d.zentrum())) {
				continue;
			}
			// This runs before the decision below, so a removal there is seen by this takt's
			// eintrag.
			strassennetzPruefen(level, d);
			Eintrag e = eintrag(level, d.zentrum());
			boolean richtetAus = Schuetzendorf.richtetAus(server, d.zentrum());
			if (!schmuckBleibt(richtetAus, d.hatTermin(), d.termin(), heute)) {
				TRUPPS.remove(d.zentrum());
				// Demolishes only when something is stored, so idle villages do not rewrite the
				// attachment every takt.
				if (e.anzahl() > 0 || e.termin() != Long.MIN_VALUE) {
					abbauen(level, d.zentrum());
				}
				continue;
			}
			// While the village hosts, decoration stays and no further work is done.
			if (richtetAus || (e.termin() == d.termin() && e.fertig())) {
				continue; // richtet aus oder ist schon fertig
			}
			Trupp t = TRUPPS.get(d.zentrum());
			// A trupp whose termin no longer matches the village is replaced. The stored entry is
			// demolished only if it carries another termin, so after a restart (TRUPPS is not
			// saved) the already placed decoration of the same termin stays.
			if (t == null || t.termin != d.termin()) {
				// Neuer Auftrag: erst das Alte abräumen, den Plan frisch schreiben.
				if (e.termin() != d.termin()) {
					abbauen(level, d.zentrum());
					Eintrag rest = eintrag(level, d.zentrum());
					// The entry is stored with the new termin even when empty, so ersetzen keeps
					// it (termin is not MIN_VALUE) and later takts do not demolish again.
					ersetzen(level, new Eintrag(d.zentrum(), rest.bloecke(), rest.maien(), rest.masten(),
							rest.fahnen(), d.termin(), false));
				}
				Optional<Route> route = route(level, d.zentrum());
				t = new Trupp(d.termin(), plan(level, route, d.marktplatz()));
				TRUPPS.put(d.zentrum(), t);
			}
			arbeiten(level, d, t);
		}
	}

	/// Eine Stelle je Takt: den Helfer hinschicken und setzen, sobald er da ist oder lange genug
	/// gewartet wurde. Ohne Helfer wird nach kurzer Wartezeit trotzdem gesetzt.
	private static void arbeiten(ServerLevel level, Dorf d, Trupp t) {
		Arbeit a = t.offen.peek();
		// An empty queue marks the entry finished and ends the trupp.
		if (a == null) {
			// Alles erledigt: als fertig eintragen.
			Eintrag e = eintrag(level, d.zentrum());
			ersetzen(level, new Eintrag(d.zentrum(), e.bloecke(), e.maien(), e.masten(), e.fahnen(),
					t.termin, true));
			TRUPPS.remove(d.zentrum());
			return;
		}
		// A station in an unloaded chunk is dropped without building and without recording
		// anything.
		if (!level.isLoaded(a.ort())) {
			t.offen.poll();
			return;
		}
		Villager v = helfer(level, d, t, a.ort());
		t.wartet++;
		Vec3 ziel = Vec3.atBottomCenterOf(a.ort());
		// Squared distance with the helper's own Y, so only horizontal closeness within 3.5 blocks
		// counts.
		boolean da = v != null && v.position().distanceToSqr(ziel.x, v.getY(), ziel.z) <= 3.5 * 3.5;
		if (v != null && !da) {
			v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(a.ort(), 0.6F, 2));
		}
		// Ist ein Spieler im Dorf, wird mindestens so lange gewartet.
		int mindest = Schmuecken.spielerImDorf(level, d) ? 45 : 0;
		// Wait counts are in takts of 20 server ticks, and the first takt at a station already
		// counts as 1. A helper on the spot may place at once, unless a player is in the village;
		// then 45 takts always apply. An absent helper means placing after 40 takts, and no helper
		// at all after 4. With a player present and no helper, that is max(45, 4) = 45 takts,
		// about 900 server ticks.
		if ((da && t.wartet >= mindest) || t.wartet >= Math.max(mindest, v == null ? 4 : 40)) {
			Eintrag e = eintrag(level, d.zentrum());
			Gesetzt g = new Gesetzt(e.anzahl());
			ausfuehren(level, a, g);
			merken(level, d.zentrum(), e, g, t.termin, false);
			if (g.anzahl() > 0) {
				// The sound plays only when at least one block or chain was set.
				level.playSound(null, a.ort(), SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
			}
			t.offen.poll();
			t.wartet = 0;
		}
	}

	private static @Nullable Villager helfer(ServerLevel level, Dorf d, Trupp t, BlockPos ort) {
		Villager v = t.helfer;
		// The current helper is kept while it is still free, in this level and within 96 blocks of
		// the station.
		if (v != null && !v.isRemoved() && v.level() == level && frei(v)
				&& v.blockPosition().distSqr(ort) < 96.0 * 96.0) {
			return v;
		}
		int r = 300;
		// New helpers come from 300 blocks around the centre horizontally and 32 vertically; the
		// nearest to the station wins.
		AABB bereich = new AABB(d.zentrum()).inflate(r, 32, r);
		Villager neu = level.getEntitiesOfClass(Villager.class, bereich, x -> frei(x) && (x == v || !hilft(x))).stream()
				.min(Comparator.comparingDouble(x -> x.blockPosition().distSqr(ort)))
				.orElse(null);
		t.helfer = neu;
		return neu;
	}

	/// Ein erwachsener, wacher Dörfler, der nicht anderweitig beschäftigt ist.
	private static boolean frei(Villager v) {
		return v.isAlive() && !v.isNoAi() && !v.isBaby() && !v.isSleeping()
				&& !Dienst.imDienst(v) && !Festaufbau.hilft(v) && !Hallenreparatur.hilft(v);
	}

	public static boolean hilft(Villager v) {
		for (Trupp t : TRUPPS.values()) {
			// Identity, not equality: only the exact villager instance counts.
			if (t.helfer == v) {
				return true;
			}
		}
		return false;
	}

	/// Naht das Fest, wird der Umzugsweg fertig geschmückt.
	static void festNaht(MinecraftServer server, Dorf dorf) {
		ServerLevel level = server.overworld();
		if (level.isLoaded(dorf.zentrum())) {
			int n = fertigstellen(level, dorf);
			Schuetzenfest.LOGGER.debug("Umzugsweg von „{}“ mit {} Schmuckblöcken fertig geschmückt",
					dorf.name(), n);
		}
	}

	public static void register() {
		DorfEvents.FEST_NAHT.register(Marschschmuck::festNaht);
		ServerTickEvents.END_SERVER_TICK.register(Marschschmuck::tick);
		ServerLifecycleEvents.SERVER_STOPPED.register(s -> TRUPPS.clear());
	}
}
