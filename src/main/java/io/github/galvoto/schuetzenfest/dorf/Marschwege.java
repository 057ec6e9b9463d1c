package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.strassen.Begradigung;
import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.StrassenErkennung;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;
import io.github.galvoto.schuetzenfest.strassen.Wegbau;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Pflaster für die Marschwege: Entlang jeder Straße des Netzes (außer Feldwegen) wird ein Band
 * Pflaster in einer geglätteten Zielhöhe gelegt, Höhensprünge werden zu Stufen, und übrige
 * Pfadreste in der Nähe werden wieder zu Gras.
 */
public final class Marschwege {
	/** Halbe Breite des Bandes: zwei Blöcke je Seite der Mitte. */
	static final int HALB = 2;
	/** Umkreis um einen gepflasterten Weg, in dem Pfadreste zu Gras werden. */
	static final int RESTE = 4;
	/** Ist mehr als dieser Anteil des Bandes blockiert, wird die Straße nicht bepflastert. */
	static final double HOECHSTENS_BLOCKIERT = 0.25;
	/** Umkreis um eine nicht bepflasterte Straße, in dem Pfadreste unangetastet bleiben. */
	static final int SCHUTZ = 3;
	/** Von der Wegstrecke wird ab diesem Anteil Pflaster bereits als fertig erachtet und nicht mehr angerührt. */
	static final double FERTIG_AB = 0.9;

	private Marschwege() {
	}

	/**
	 * Was geschah: gelegte Pflasterfelder, gesetzte Stufen, zu Gras gemachte Pfadfelder und
	 * Straßen, die nicht bepflastert werden konnten.
	 */
	public record Ergebnis(int gepflastert, int stufen, int gras, int uebrig) {
		/** Wurde am Bild des Weges überhaupt etwas verändert? */
		public boolean geaendert() {
			return gepflastert + stufen + gras > 0;
		}
	}

	private enum Art {
		/** Pflaster lässt sich legen. */
		LEGEN,
		/** Treppe, Stufe oder Bretter an der Oberfläche: bleibt liegen. */
		LIEGEN,
		/** Nicht geladen oder Boden mehr als einen Block von der Zielhöhe entfernt. */
		UNMOEGLICH,
		/** Ein fester, fremder Block steht im Weg, etwa ein Gebäude. */
		GEBAUT
	}

	/** Ein Feld des Soll-Verlaufs: Zielhöhe und Abstand zur Mitte des Bandes. */
	private record Ziel(int h, int abstand) {
	}

	/**
	 * The style is ignored, so every street gets the same paving block.
	 */
	public static BlockState pflaster(Wegbau.Stil stil) {
		return WegBloecke.MARSCHPFLASTER.defaultBlockState();
	}

	/**
	 * The style is ignored, so every step is the same stair block.
	 */
	static BlockState stufe(Wegbau.Stil stil) {
		return WegBloecke.MARSCHPFLASTER_TREPPE.defaultBlockState();
	}

	/**
	 * Pflastert alle Straßen des Netzes, die noch nicht fertig und machbar sind. Nicht machbare
	 * Straßen bleiben unverändert, und Pfadreste in ihrer Umgebung werden nicht zu Gras.
	 */
	public static Ergebnis pflastern(ServerLevel level, Map<Long, Integer> zellen, Strassennetz netz, List<StrassenErkennung.Platz> plaetze, Wegbau.Stil stil) {
		// Insertion order is kept, so fields are paved street by street in the order of the
		// network's edges.
		Map<Long, Ziel> weg = new LinkedHashMap<>();
		Set<Long> alt = new HashSet<>();
		Set<Long> geschuetzt = new HashSet<>();
		int uebrig = 0;
		for (Strassennetz.Kante k : netz.kanten()) {
			if (k.feldweg())
				continue;
			var linie = Strassenverbreiterung.linie(k.punkte());
			// A finished street is neither repaved nor protected, and the path remains around it
			// are not turned to grass either.
			if (fertig(level, zellen, linie, plaetze))
				continue;
			var band = band(level, zellen, linie);
			if (!machbar(level, band, plaetze)) {
				uebrig++;
				// Die Umgebung einer nicht bepflasterten Straße bleibt, wie sie ist.
				for (var p : linie)
					for (int dx = -SCHUTZ; dx <= SCHUTZ; dx++)
						for (int dz = -SCHUTZ; dz <= SCHUTZ; dz++)
							geschuetzt.add(StrassenErkennung.schluessel(p.x() + dx, p.z() + dz));
				continue;
			}
			for (var e : band.entrySet())
				weg.merge(e.getKey(), e.getValue(), (a, b) -> a.abstand() <= b.abstand() ? a : b);
			for (var p : linie)
				for (int dx = -RESTE; dx <= RESTE; dx++)
					for (int dz = -RESTE; dz <= RESTE; dz++)
						alt.add(StrassenErkennung.schluessel(p.x() + dx, p.z() + dz));
		}
		// Spared fields are dropped only after merging, so they are never paved. They stay in the
		// remains set and are filtered later by the blocked check.
		weg.keySet().removeIf(k -> Strassenverbreiterung.ausgespart(plaetze, x(k), z(k)));

		BlockState pflaster = pflaster(stil);
		int gepflastert = 0;
		Set<Long> gelegt = new HashSet<>();
		for (var e : weg.entrySet()) {
			// legen returns 0 both for "already paved" and for kept stairs, slabs or planks. Those
			// fields still count as laid, so steps can be placed next to them.
			int r = legen(level, x(e.getKey()), z(e.getKey()), e.getValue().h(), pflaster);
			if (r >= 0) {
				gelegt.add(e.getKey());
				gepflastert += r;
			}
		}
		// Steps are placed only after all paving, because their checks look at the blocks directly
		// above the new pavement.
		int stufen = stufen(level, weg, gelegt, stil);
		alt.removeAll(weg.keySet());
		// Protection wins over the remains ring of a paved street nearby.
		alt.removeAll(geschuetzt);
		int gras = reste(level, zellen, alt, weg.keySet(), plaetze, stil);
		Ergebnis erg = new Ergebnis(gepflastert, stufen, gras, uebrig);
		if (erg.geaendert()) {
			Schuetzenfest.LOGGER.info("Marschwege gerade gepflastert: {} Felder Pflaster, {} Stufen, {} Felder Pfad zu Gras, {} Straßen unverändert",
				gepflastert, stufen, gras, uebrig);
		}
		return erg;
	}

	/**
	 * Ist dieser Weg schon fertig – liegt auf mindestens {@link #FERTIG_AB} seiner nicht
	 * ausgesparten Linie schon Pflaster? Eine Linie ohne solche Felder zählt nie als fertig.
	 */
	static boolean fertig(ServerLevel level, Map<Long, Integer> zellen, List<Punkt> linie, List<StrassenErkennung.Platz> plaetze) {
		int pflaster = 0;
		int laenge = 0;
		for (var p : linie) {
			if (Strassenverbreiterung.ausgespart(plaetze, p.x(), p.z()))
				continue;
			laenge++;
			Integer f = zellen.get(StrassenErkennung.schluessel(p.x(), p.z()));
			if (f == null)
				continue;
			BlockState s = level.getBlockState(new BlockPos(p.x(), f - 1, p.z()));
			if (s.is(WegBloecke.MARSCHPFLASTER) || s.is(WegBloecke.MARSCHPFLASTER_TREPPE))
				pflaster++;
		}
		// Example: 20 unspared line points need at least 18 paved fields, since 20 × 0.9 = 18.
		return laenge > 0 && pflaster >= laenge * FERTIG_AB;
	}

	/**
	 * Das Zielprofil eines Weges: die begradigte Mitte, deren Höhe in beiden Richtungen auf
	 * höchstens einen Block Sprung je Schritt geglättet wird, und je {@link #HALB} Blöcke quer
	 * zur Achse verbreitert. Wo sich Felder überlappen, gilt das näher an der Mitte.
	 */
	private static Map<Long, Ziel> band(ServerLevel level, Map<Long, Integer> zellen, List<Punkt> linie) {
		List<Begradigung.Feld> mitte = Begradigung.felder(Begradigung.begradigen(linie, RESTE));
		int[] h = new int[mitte.size()];
		int[] boden = new int[mitte.size()];
		for (int i = 0; i < mitte.size(); i++) {
			Begradigung.Feld f = mitte.get(i);
			Integer y = zellen.get(StrassenErkennung.schluessel(f.x(), f.z()));
			// Falls back to the world surface where the cell map has no height.
			boden[i] = y != null ? y : fuss(level, f.x(), f.z());
			h[i] = boden[i];
		}
		// A forward pass followed by a backward pass. Example: ground 64, 66, 66 becomes 64, 65,
		// 66, so each field is at most one above or below its neighbour and its own ground.
		for (int i = 1; i < h.length; i++)
			h[i] = angleichen(h[i], h[i - 1], boden[i]);
		for (int i = h.length - 2; i >= 0; i--)
			h[i] = angleichen(h[i], h[i + 1], boden[i]);
		Map<Long, Ziel> band = new HashMap<>();
		for (int i = 0; i < mitte.size(); i++) {
			Begradigung.Feld f = mitte.get(i);
			for (int v = -HALB; v <= HALB; v++) {
				// The band spreads across the axis: along z for an X-axis line, along x otherwise.
				int x = f.achse() == Begradigung.Achse.X ? f.x() : f.x() + v;
				int z = f.achse() == Begradigung.Achse.X ? f.z() + v : f.z();
				Ziel neu = new Ziel(h[i], Math.abs(v));
				band.merge(StrassenErkennung.schluessel(x, z), neu, (a, b) -> a.abstand() <= b.abstand() ? a : b);
			}
		}
		return band;
	}

	/**
	 * Zieht eine Höhe auf höchstens einen Block Abstand zur vorigen, sofern die angeglichene Höhe
	 * höchstens einen Block vom Boden abweicht; sonst bleibt sie.
	 */
	private static int angleichen(int h, int vorher, int boden) {
		// Clamps h into vorher ± 1. Example: vorher 70, h 73 gives 71, kept only if the ground is
		// 70 to 72.
		int g = Math.max(vorher - 1, Math.min(vorher + 1, h));
		return Math.abs(g - boden) <= 1 ? g : h;
	}

	/**
	 * Darf das Band gebaut werden? Nicht, wenn auf der Mitte etwas Gebautes steht oder mehr als
	 * {@link #HOECHSTENS_BLOCKIERT} der Felder blockiert sind.
	 */
	private static boolean machbar(ServerLevel level, Map<Long, Ziel> band, List<StrassenErkennung.Platz> plaetze) {
		int blockiert = 0;
		int gesamt = 0;
		for (var e : band.entrySet()) {
			int x = x(e.getKey());
			int z = z(e.getKey());
			if (Strassenverbreiterung.ausgespart(plaetze, x, z))
				continue;
			gesamt++;
			Art art = art(level, x, z, e.getValue().h());
			if (art == Art.GEBAUT) {
				// Anything built on the centre line rejects the whole street. Off the centre it
				// only counts as blocked, and LIEGEN fields never count.
				if (e.getValue().abstand() == 0)
					return false;
				blockiert++;
			} else if (art == Art.UNMOEGLICH)
				blockiert++;
		}
		// Example: with 40 fields, up to 10 may be blocked. A band that is entirely spared is
		// never buildable.
		return gesamt > 0 && blockiert <= gesamt * HOECHSTENS_BLOCKIERT;
	}

	/** Die Höhe, auf der der Fuß steht; eine Schneeschicht zählt nicht mit. */
	private static int fuss(ServerLevel level, int x, int z) {
		int f = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		// With a snow layer on top, the heightmap stands one above the real ground.
		if (level.getBlockState(new BlockPos(x, f - 1, z)).is(Blocks.SNOW))
			f--;
		return f;
	}

	/** Prüft, wie an diesem Feld zu bauen wäre, ohne etwas anzurühren. */
	private static Art art(ServerLevel level, int x, int z, int h) {
		if (!level.isLoaded(new BlockPos(x, h, z)))
			return Art.UNMOEGLICH;
		// Alles, was weder Luft, frei, Grund, liegenzulassen noch Laub ist, gilt als gebaut.
		for (int y = h - 1; y <= h + 2; y++) {
			BlockState s = level.getBlockState(new BlockPos(x, y, z));
			if (s.isAir() || Strassenverbreiterung.frei(s) || grund(s) || liegenlassen(s) || s.is(BlockTags.LEAVES))
				continue;
			return Art.GEBAUT;
		}
		int f = fuss(level, x, z);
		// Treppen, Stufen und Bretter an der Oberfläche bleiben liegen.
		BlockState oben = level.getBlockState(new BlockPos(x, f - 1, z));
		if (liegenlassen(oben))
			return Art.LIEGEN;
		// Kept stairs, slabs and planks win before the height check, so they never make a field
		// impossible.
		return Math.abs(f - h) <= 1 ? Art.LEGEN : Art.UNMOEGLICH;
	}

	/**
	 * Legt Pflaster auf die Zielhöhe h; der Boden darf dabei höchstens einen Block höher oder
	 * tiefer liegen. Gibt 1 zurück, wenn gelegt wurde, 0, wenn nichts zu tun war, und -1, wenn
	 * es nicht ging.
	 */
	private static int legen(ServerLevel level, int x, int z, int h, BlockState pflaster) {
		BlockPos boden = new BlockPos(x, h - 1, z);
		if (!level.isLoaded(boden))
			return -1;
		int f = fuss(level, x, z);
		BlockState oben = level.getBlockState(new BlockPos(x, f - 1, z));
		// Vorhandene Treppen, Stufen und Bretter bleiben.
		if (liegenlassen(oben))
			return 0;
		BlockPos fuss = boden.above();
		// Flag 2 on setBlock only notifies clients; neighbours get no block updates.
		if (f == h) {
			BlockState b = level.getBlockState(boden);
			if (!grund(b) || !Strassenverbreiterung.frei(level.getBlockState(fuss.above())))
				return -1;
			// If the pavement is already there, nothing is cleared or set.
			if (b.equals(pflaster))
				return 0;
			raeumen(level, fuss);
			level.setBlock(boden, pflaster, 2);
			return 1;
		}
		// The top block sits at h, one above the target, and is removed before paving at h-1.
		if (f == h + 1) {
			// Boden einen Block zu hoch: den obersten Block abtragen.
			if (!grund(level.getBlockState(fuss)) || !grund(level.getBlockState(boden))
				|| !Strassenverbreiterung.frei(level.getBlockState(fuss.above(2))))
				return -1;
			raeumen(level, fuss.above());
			level.setBlock(fuss, Blocks.AIR.defaultBlockState(), 2);
			level.setBlock(boden, pflaster, 2);
			return 1;
		}
		// The ground ends at h-2, and the pavement fills the empty block at h-1.
		if (f == h - 1) {
			// Boden einen Block zu tief: das Pflaster auf den Boden setzen.
			if (!grund(level.getBlockState(boden.below()))
				|| !Strassenverbreiterung.frei(level.getBlockState(fuss))
				|| !Strassenverbreiterung.frei(level.getBlockState(fuss.above())))
				return -1;
			raeumen(level, boden);
			level.setBlock(boden, pflaster, 2);
			return 1;
		}
		return -1;
	}

	/**
	 * Setzt Treppen auf gelegte Felder, die genau einen um einen Block höheren Nachbarn im Weg
	 * haben; die Treppe zeigt zu diesem Nachbarn.
	 */
	private static int stufen(ServerLevel level, Map<Long, Ziel> weg, Set<Long> gelegt, Wegbau.Stil stil) {
		Map<BlockPos, Direction> neu = new LinkedHashMap<>();
		for (long k : gelegt) {
			int x = x(k);
			int z = z(k);
			int h = weg.get(k).h();
			Direction hoch = null;
			int anzahl = 0;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				Ziel n = weg.get(StrassenErkennung.schluessel(x + d.getStepX(), z + d.getStepZ()));
				if (n != null && n.h() == h + 1) {
					hoch = d;
					anzahl++;
				}
			}
			// Nur bei genau einem höheren Nachbarn, und nicht vor einer schon stehenden Treppe.
			if (anzahl != 1)
				continue;
			BlockPos nachbar = new BlockPos(x + hoch.getStepX(), h, z + hoch.getStepZ());
			if (level.getBlockState(nachbar).getBlock() instanceof StairBlock)
				continue;
			// The stair sits on top of the field's own pavement, level with the higher neighbour's
			// pavement.
			BlockPos pos = new BlockPos(x, h, z);
			if (Strassenverbreiterung.frei(level.getBlockState(pos))
				&& Strassenverbreiterung.frei(level.getBlockState(pos.above()))
				&& Strassenverbreiterung.frei(level.getBlockState(pos.above(2))))
				neu.put(pos, hoch);
		}
		// Fields are collected first and placed afterwards, so a stair placed here cannot change
		// the checks for other fields.
		for (var e : neu.entrySet()) {
			raeumen(level, e.getKey());
			level.setBlock(e.getKey(), stufe(stil).setValue(StairBlock.FACING, e.getValue()), 2);
		}
		return neu.size();
	}

	/**
	 * Macht Pfad- und Kiesreste neben den gepflasterten Wegen wieder zu Gras (im Sandstein-Stil
	 * zu Sand), außer wo sie vom Marschweg aus zu einem Haus führen.
	 */
	private static int reste(ServerLevel level, Map<Long, Integer> zellen, Set<Long> kandidaten, Set<Long> weg, List<StrassenErkennung.Platz> plaetze, Wegbau.Stil stil) {
		Set<Long> pfad = new HashSet<>();
		for (long k : kandidaten) {
			Integer f = zellen.get(k);
			if (f != null && !Strassenverbreiterung.gesperrt(plaetze, x(k), z(k))) {
				BlockState s = level.getBlockState(new BlockPos(x(k), f - 1, z(k)));
				if (s.is(Blocks.DIRT_PATH) || s.is(Blocks.GRAVEL))
					pfad.add(k);
			}
		}
		// Spannbaum vom Marschweg her über die Pfadfelder.
		Map<Long, Long> vorher = new HashMap<>();
		ArrayDeque<Long> offen = new ArrayDeque<>();
		// Every road field is its own root. The walk back in the loop below ends there, because
		// road fields are never path fields.
		for (long k : weg) {
			vorher.put(k, k);
			offen.add(k);
		}
		while (!offen.isEmpty()) {
			long k = offen.poll();
			for (Direction d : Direction.Plane.HORIZONTAL) {
				long n = StrassenErkennung.schluessel(x(k) + d.getStepX(), z(k) + d.getStepZ());
				if (pfad.contains(n) && !vorher.containsKey(n)) {
					vorher.put(n, k);
					offen.add(n);
				}
			}
		}
		// Ein Pfadfeld am Haus bleibt, und mit ihm sein Weg zurück zum Marschweg.
		Set<Long> bleibt = new HashSet<>();
		for (long k : pfad) {
			if (!amHaus(level, x(k), z(k), zellen.get(k)))
				continue;
			// The walk stops at a root, at a field that is already kept, or at a path field the
			// search never reached; that last field is kept alone.
			for (Long j = k; j != null && pfad.contains(j) && bleibt.add(j); j = vorher.get(j)) {
			}
		}
		BlockState gras = (stil == Wegbau.Stil.SANDSTEIN ? Blocks.SAND : Blocks.GRASS_BLOCK).defaultBlockState();
		int n = 0;
		for (long k : pfad)
			if (!bleibt.contains(k)) {
				level.setBlock(new BlockPos(x(k), zellen.get(k) - 1, z(k)), gras, 2);
				n++;
			}
		return n;
	}

	/** Grenzt das Feld an ein Haus, also an etwas Festes, das weder frei, gewachsen noch Laub ist? */
	private static boolean amHaus(ServerLevel level, int x, int z, int f) {
		for (Direction d : Direction.Plane.HORIZONTAL)
			for (int y = f; y <= f + 1; y++) {
				BlockState s = level.getBlockState(new BlockPos(x + d.getStepX(), y, z + d.getStepZ()));
				if (s.isAir() || Strassenverbreiterung.frei(s) || Wegsicherung.gewachsen(s) || s.is(BlockTags.LEAVES))
					continue;
				return true;
			}
		return false;
	}

	/** Fester Untergrund: ein Weg oder ein gewachsener, undurchsichtiger Block außer Schnee. */
	private static boolean grund(BlockState s) {
		// && binds tighter than ||, so any path block counts as ground, snow or not.
		return WeltGelaende.istWeg(s)
			|| Wegsicherung.gewachsen(s) && s.canOcclude() && !s.is(Blocks.SNOW);
	}

	/** Treppen, Stufen und Bretter sind Bestand und bleiben liegen. */
	private static boolean liegenlassen(BlockState s) {
		return s.getBlock() instanceof StairBlock || s.getBlock() instanceof SlabBlock || s.is(BlockTags.PLANKS);
	}

	private static void raeumen(ServerLevel level, BlockPos p) {
		// Räumt bis zu drei freie Blöcke ab p weg; bei Luft oder einem nicht freien Block ist Schluss.
		for (int dy = 0; dy <= 2; dy++) {
			BlockPos q = p.above(dy);
			BlockState s = level.getBlockState(q);
			if (s.isAir() || !Strassenverbreiterung.frei(s))
				break;
			level.setBlock(q, Blocks.AIR.defaultBlockState(), 2);
		}
	}

	private static int x(long key) {
		// The key keeps x in its upper 32 bits.
		return (int) (key >> 32);
	}

	private static int z(long key) {
		// The cast keeps only the lower 32 bits, which hold z.
		return (int) key;
	}
}
