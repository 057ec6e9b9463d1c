/*
 * Widens narrow main roads by one strip of surface and decorates the verge beyond it.
 * `verbreitern` first collects every road cell near a non-field-path edge using `nahAmNetz` and
 * `linie`. For each free horizontal neighbour of such a cell, it measures the road's width across
 * with `breite` and plans a `Neu` that copies the cell's path block. `legen` then lays each
 * planned cell on the ground. For laid cells whose road has reached full width, `bankett` places a
 * lantern or bench one block further out. The `belegt` set it shares with `verbreitern` keeps
 * decorations off planned and already decorated cells.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.StrassenErkennung;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;
import io.github.galvoto.schuetzenfest.strassen.Wegbau;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Verbreitert schmale Hauptstraßen um einen Streifen Belag und setzt im
 * Bankett daneben in festen Abständen Laternen und Bänke.
 */
public final class Strassenverbreiterung {
    /** Ab dieser Breite wird nichts mehr verbreitert. */
    static final int GENUG = 4;
    /** Abstand der Schmuckpunkte, Laternen und Bänke im Wechsel, in Blöcken. */
    public static final int SCHMUCK_ABSTAND = 16;
    /** Umkreis um die Hauptwege, in dem verbreitert wird. */
    static final int NAH = 3;

    private Strassenverbreiterung() {
    }

    /**
     * @param belag Wie viele Wegfelder dazugekommen sind.
     * @param schmuck Wie viele davon Schmuck tragen, Laterne oder Bank.
     */
    public record Ergebnis(int belag, int schmuck) {
        /**
         * Decoration is only attempted on laid cells, so a result with schmuck above zero always
         * has belag above zero.
         */
        public boolean geaendert() {
            return belag > 0;
        }
    }

    /** Ein neues Feld, Lage und was dort liegen soll. */
    private record Neu(int x, int z, int h, BlockState belag, Direction aussen, boolean bankett) {
    }

    public static Ergebnis verbreitern(
        ServerLevel level,
        Map<Long, Integer> zellen,
        Strassennetz netz,
        List<StrassenErkennung.Platz> plaetze,
        Wegbau.Stil stil
    ) {
        // Computed once per call; road cells outside this set are never widened from.
        Set<Long> nah = nahAmNetz(netz);
        Map<Long, Neu> neu = new LinkedHashMap<>();
        for (Map.Entry<Long, Integer> e : zellen.entrySet()) {
            if (!nah.contains(e.getKey())) {
                continue;
            }
            // The key is split with x in the high 32 bits and z in the low 32 bits.
            int x = (int) (e.getKey() >> 32);
            int z = (int) (long) e.getKey();
            int h = e.getValue();
            for (Direction d : Direction.Plane.HORIZONTAL) {
                int nx = x + d.getStepX();
                int nz = z + d.getStepZ();
                long n = StrassenErkennung.schluessel(nx, nz);
                // The first road cell that claims a neighbour wins. The LinkedHashMap keeps laying
                // order equal to the order of `zellen`.
                if (zellen.containsKey(n) || neu.containsKey(n) || ausgespart(plaetze, nx, nz)) {
                    continue;
                }
                // Width is counted from the road cell back across the road, away from the new
                // cell. For a new cell to the east, it counts road cells westward, the source cell
                // included.
                int breite = breite(zellen, x, z, h, d.getOpposite());
                if (breite >= GENUG) {
                    continue;
                }
                // Der Belag des Straßenfelds wird übernommen, aber nur, wenn es Weg ist.
                BlockState belag = level.getBlockState(new BlockPos(x, h - 1, z));
                if (!WeltGelaende.istWeg(belag)) {
                    continue;
                }
                // The new cell keeps the source cell's walking height. The bankett flag is set
                // when the width was 3, so this cell makes the road 4 wide and the verge lies just
                // beyond it.
                neu.put(n, new Neu(nx, nz, h, belag, d, breite == GENUG - 1));
            }
        }
        int belag = 0;
        List<Neu> gelegt = new ArrayList<>();
        // `legen` may refuse a cell; only laid cells are counted and offered decoration.
        for (Neu n : neu.values()) {
            if (legen(level, n.x(), n.z(), n.h(), n.belag())) {
                belag++;
                gelegt.add(n);
            }
        }
        int schmuck = 0;
        // Seeded with every planned cell, including refused ones, so a lantern or bench never
        // lands on a planned road cell. `bankett` adds its own cells as it places them.
        Set<Long> belegt = new HashSet<>(neu.keySet());
        for (Neu n : gelegt) {
            if (n.bankett() && bankett(level, zellen, belegt, plaetze, n, stil)) {
                schmuck++;
            }
        }
        if (belag > 0) {
            Schuetzenfest.LOGGER.info(
                "Straßen verbreitert: {} Felder Belag, {} Laternen/Bänke im Bankett", belag, schmuck
            );
        }
        return new Ergebnis(belag, schmuck);
    }

    /**
     * Wie viele Wegfelder die Straße hier quer hat, das Feld selbst inbegriffen,
     * also zwischen eins und vier.
     */
    static int breite(Map<Long, Integer> zellen, int x, int z, int h, Direction d) {
        // Steps outward from the start cell up to GENUG cells. Each height is compared with the
        // previous cell, so a gentle slope continues: heights 64, 65, 66, then none give 3.
        int n = 1;
        int hoehe = h;
        while (n < GENUG) {
            long s = StrassenErkennung.schluessel(x + d.getStepX() * n, z + d.getStepZ() * n);
            Integer y = zellen.get(s);
            // Ein Höhensprung von mehr als einem Block beendet die Straße.
            if (y == null || Math.abs(y - hoehe) > 1) {
                break;
            }
            hoehe = y;
            n++;
        }
        return n;
    }

    /** Alle Felder im Umkreis {@link #NAH} um die Hauptwege, Feldwege ausgenommen. */
    static Set<Long> nahAmNetz(Strassennetz netz) {
        // Each rasterised point of a main edge adds a 7 by 7 square of keys, since NAH is 3. The
        // set removes overlaps between neighbouring points.
        Set<Long> nah = new HashSet<>();
        for (Strassennetz.Kante k : netz.kanten()) {
            if (k.feldweg()) {
                continue;
            }
            for (Punkt p : linie(k.punkte())) {
                for (int dx = -NAH; dx <= NAH; dx++) {
                    for (int dz = -NAH; dz <= NAH; dz++) {
                        nah.add(StrassenErkennung.schluessel(p.x() + dx, p.z() + dz));
                    }
                }
            }
        }
        return nah;
    }

    /** Rastert die Strecken zwischen den Punkten zu einzelnen Blockpunkten. */
    static List<Punkt> linie(List<Punkt> punkte) {
        // An empty list yields no points. A single point is returned as is.
        List<Punkt> l = new ArrayList<>();
        if (punkte.size() == 1) {
            l.add(punkte.getFirst());
        }
        for (int i = 1; i < punkte.size(); i++) {
            Punkt p = punkte.get(i - 1);
            Punkt q = punkte.get(i);
            // The step count is the larger axis distance and at least 1, so two equal points still
            // give one point. For (0,0) to (3,1) the steps are 3, and z rounds to 0, 0, 1, 1,
            // giving (0,0), (1,0), (2,1), (3,1).
            int schritte = Math.max(1, Math.max(Math.abs(q.x() - p.x()), Math.abs(q.z() - p.z())));
            // Only the first segment starts at s = 0; later segments skip their start so shared
            // corner points are not repeated.
            for (int s = i == 1 ? 0 : 1; s <= schritte; s++) {
                l.add(new Punkt(
                    p.x() + Math.round((float) (q.x() - p.x()) * s / schritte),
                    p.y() + Math.round((float) (q.y() - p.y()) * s / schritte),
                    p.z() + Math.round((float) (q.z() - p.z()) * s / schritte)
                ));
            }
        }
        return l;
    }

    /** Plätze und der nahe Umkreis von Marktplätzen bleiben ausgespart. */
    static boolean ausgespart(List<StrassenErkennung.Platz> plaetze, int x, int z) {
        // Since && binds tighter than ||, the margin of 8 applies only to market squares; other
        // squares block only their own area.
        for (StrassenErkennung.Platz p : plaetze) {
            if (p.enthaelt(x, z)
                || p.art() == Strassennetz.Art.MARKTPLATZ && p.abstand(x, z) <= 8) {
                return true;
            }
        }
        return false;
    }

    /** Ob das Feld auf einem Platz liegt. */
    static boolean gesperrt(List<StrassenErkennung.Platz> plaetze, int x, int z) {
        // Unlike `ausgespart`, this leaves no margin around market squares.
        for (StrassenErkennung.Platz p : plaetze) {
            if (p.enthaelt(x, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Legt den Belag auf gewachsenen Boden, eine Blockebene unter der Gehhöhe.
     *
     * <p>Liegt dort schon Weg, bleibt das Feld, wie es ist. Ein einzelner
     * gewachsener Block über dem Boden darf abgetragen werden; fehlt der Boden,
     * wird auf den Block darunter gelegt.
     *
     * @return {@code true}, wenn Belag gelegt wurde.
     */
    public static boolean legen(ServerLevel level, int x, int z, int h, BlockState belag) {
        // The surface goes one block below walking height `h`, so the walking level stays where it
        // was.
        BlockPos boden = new BlockPos(x, h - 1, z);
        // Ungeladene Felder bleiben unberührt.
        if (!level.isLoaded(boden)) {
            return false;
        }
        BlockState b = level.getBlockState(boden);
        BlockPos fuss = boden.above();
        BlockState f = level.getBlockState(fuss);
        BlockState k = level.getBlockState(fuss.above());
        // Case one: the ground is a grown full block and gets resurfaced.
        if (boden(level, boden, b)) {
            if (WeltGelaende.istWeg(b)) {
                return false;
            }
            // Foot and head room are free: any replaceable plants there are cleared and the ground
            // block is swapped for the surface.
            if (frei(f) && frei(k)) {
                raeumen(level, fuss);
                level.setBlock(boden, belag, Block.UPDATE_CLIENTS);
                return true;
            }
            // A single grown block sits at foot height. It is removed, which needs the head block
            // and the block above it free, then the surface goes on the ground under it.
            if (boden(level, fuss, f) && frei(k) && frei(level.getBlockState(fuss.above(2)))) {
                level.setBlock(fuss, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                raeumen(level, fuss.above());
                level.setBlock(boden, belag, Block.UPDATE_CLIENTS);
                return true;
            }
            return false;
        }
        // Case two: a one-block dip with grown ground beneath it. The surface fills the dip at the
        // same height as the road.
        if (frei(b)
            && frei(f)
            && frei(k)
            && boden(level, boden.below(), level.getBlockState(boden.below()))) {
            raeumen(level, boden);
            level.setBlock(boden, belag, Block.UPDATE_CLIENTS);
            return true;
        }
        return false;
    }

    /**
     * Ground means grown according to `Wegsicherung.gewachsen` and a full collision cube.
     */
    static boolean boden(ServerLevel level, BlockPos p, BlockState s) {
        return Wegsicherung.gewachsen(s) && s.isCollisionShapeFullBlock(level, p);
    }

    /**
     * Replaceable blocks count as free only without fluid and without a block entity, so water or
     * a container never counts.
     */
    static boolean frei(BlockState s) {
        return s.isAir()
            || (s.canBeReplaced() && s.getFluidState().isEmpty() && !s.hasBlockEntity());
    }

    private static void raeumen(ServerLevel level, BlockPos p) {
        // Clears at most three blocks upward. It stops at the first air block or at any block that
        // is not free, so it never removes solid blocks.
        for (int dy = 0; dy <= 2; dy++) {
            BlockPos q = p.above(dy);
            BlockState s = level.getBlockState(q);
            if (s.isAir() || !frei(s)) {
                break;
            }
            level.setBlock(q, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private static boolean bankett(
        ServerLevel level,
        Map<Long, Integer> zellen,
        Set<Long> belegt,
        List<StrassenErkennung.Platz> plaetze,
        Neu n,
        Wegbau.Stil stil
    ) {
        Direction d = n.aussen();
        // The road runs across the outward direction. If outward is along X, the position along
        // the road is z.
        int along = d.getAxis() == Direction.Axis.X ? n.z() : n.x();
        // The offset of 8 on the positive side swaps lantern and bench spots between the two sides
        // of the road.
        int versatz = d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 8 : 0;
        // `floorMod` keeps negative coordinates in range. For example, along = 32 going east gives
        // m = 8, a bench; going west it gives m = 0, a lantern; along = -8 going west gives 8.
        int m = Math.floorMod(along + versatz, SCHMUCK_ABSTAND);
        if (m != 0 && m != SCHMUCK_ABSTAND / 2) {
            return false;
        }
        // The decoration stands one block further out than the new surface cell.
        int x = n.x() + d.getStepX();
        int z = n.z() + d.getStepZ();
        long key = StrassenErkennung.schluessel(x, z);
        if (zellen.containsKey(key) || belegt.contains(key) || ausgespart(plaetze, x, z)) {
            return false;
        }
        // Needs ground below and three free blocks, enough room for a fence with a lantern on top.
        BlockPos fuss = new BlockPos(x, n.h(), z);
        if (!level.isLoaded(fuss)
            || !boden(level, fuss.below(), level.getBlockState(fuss.below()))
            || !frei(level.getBlockState(fuss))
            || !frei(level.getBlockState(fuss.above()))
            || !frei(level.getBlockState(fuss.above(2)))) {
            return false;
        }
        // Kein Bauwerk direkt daneben.
        for (Direction r : Direction.Plane.HORIZONTAL) {
            BlockPos nb = fuss.relative(r);
            BlockState s = level.getBlockState(nb);
            if (!s.isAir() && !frei(s) && !Wegsicherung.gewachsen(s)) {
                return false;
            }
        }
        // Claimed before placing, so no later surface cell puts a second decoration on the same
        // spot.
        belegt.add(key);
        raeumen(level, fuss);
        // m = 0 places a fence or wall with a lantern; m = 8 places a stair with its FACING set to
        // the outward direction.
        if (m == 0) {
            level.setBlock(fuss, zaun(stil), Block.UPDATE_CLIENTS);
            level.setBlock(
                fuss.above(), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS
            );
        } else {
            level.setBlock(
                fuss,
                bank(stil).setValue(StairBlock.FACING, d),
                Block.UPDATE_CLIENTS
            );
        }
        return true;
    }

    private static BlockState zaun(Wegbau.Stil stil) {
        // Each other style falls back to oak.
        Block b = switch (stil) {
            case FICHTE -> Blocks.SPRUCE_FENCE;
            case AKAZIE -> Blocks.ACACIA_FENCE;
            case SANDSTEIN -> Blocks.SANDSTONE_WALL;
            default -> Blocks.OAK_FENCE;
        };
        return b.defaultBlockState();
    }

    private static BlockState bank(Wegbau.Stil stil) {
        // Same style mapping as `zaun`, but with stairs.
        Block b = switch (stil) {
            case FICHTE -> Blocks.SPRUCE_STAIRS;
            case AKAZIE -> Blocks.ACACIA_STAIRS;
            case SANDSTEIN -> Blocks.SANDSTONE_STAIRS;
            default -> Blocks.OAK_STAIRS;
        };
        return b.defaultBlockState();
    }
}
