package io.github.galvoto.schuetzenfest.erdbau;

import io.github.galvoto.schuetzenfest.festaufbau.Laufweg;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Wo die Baggerketten fahren dürfen, und wie der Bagger auf dem Gelände aufsetzt.
 */
public final class Baggerweg {

    /** Größte Neigung des Baggers in Grad. */
    static final float MAX_NEIGUNG = 22f;

    private Baggerweg() {}

    /** Die befahrbare Höhe der Spalte x,z, oder {@code Integer.MIN_VALUE}, wenn sie nicht geladen oder nicht befahrbar ist. */
    static int oberflaeche(ServerLevel level, int x, int z) {
        // The load check comes first, so the heightmap is never read for an unloaded column. The y
        // of 0 is arbitrary; only x and z count.
        if (!level.isLoaded(new BlockPos(x, 0, z))) return Integer.MIN_VALUE;
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The heightmap gives the first free block, so the block at y - 1 is the ground that is
        // tested.
        return fahrbar(level.getBlockState(new BlockPos(x, y - 1, z))) ? y : Integer.MIN_VALUE;
    }

    /**
     * Befahrbar ist fester Grund ohne Flüssigkeit und Blockentity — aber keine Zäune, Mauern,
     * Tore, Türen, Betten, Holzblöcke, Laub oder Wolle.
     */
    public static boolean fahrbar(net.minecraft.world.level.block.state.BlockState s) {
        return !s.isAir() && !s.hasBlockEntity() && s.getFluidState().isEmpty()
                && !s.is(net.minecraft.tags.BlockTags.FENCES)
                && !s.is(net.minecraft.tags.BlockTags.WALLS)
                && !s.is(net.minecraft.tags.BlockTags.FENCE_GATES)
                && !s.is(net.minecraft.tags.BlockTags.DOORS)
                && !s.is(net.minecraft.tags.BlockTags.BEDS)
                && !s.is(net.minecraft.tags.BlockTags.PLANKS)
                && !s.is(net.minecraft.tags.BlockTags.STAIRS)
                && !s.is(net.minecraft.tags.BlockTags.SLABS)
                && !s.is(net.minecraft.tags.BlockTags.LOGS)
                && !s.is(net.minecraft.tags.BlockTags.LEAVES)
                && !s.is(net.minecraft.tags.BlockTags.WOOL);
    }

    /** Das Gelände, das der Bagger fahren darf; die Höhen werden je Gelände zwischengespeichert. */
    static Laufweg.Gelaende gelaende(net.minecraft.server.level.ServerLevel level) {
        // Each returned Gelaende has its own cache. Unusable columns are cached as well, as
        // Integer.MIN_VALUE.
        java.util.Map<Long, Integer> merken = new java.util.HashMap<>();
        return (x, z, yNahe) -> {
            int y = hoehe(level, merken, x, z);
            // The column may differ by at most one block from the expected height yNahe.
            if (y == Integer.MIN_VALUE || Math.abs(y - yNahe) > 1) return Integer.MIN_VALUE;
            // Auch alle Nachbarn müssen befahrbar sein und dürfen höchstens einen Block abweichen.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                // The 3×3 loop also covers the centre column itself, which already passed the
                // check above.
                int n = hoehe(level, merken, x + dx, z + dz);
                if (n == Integer.MIN_VALUE || Math.abs(n - y) > 1) return Integer.MIN_VALUE;
            }
            return y;
        };
    }

    private static int hoehe(net.minecraft.server.level.ServerLevel level,
                              java.util.Map<Long, Integer> merken, int x, int z) {
        // x goes in the high 32 bits and z in the low 32. The mask stops a negative z from
        // sign-extending over x.
        return merken.computeIfAbsent((long) x << 32 ^ (z & 0xFFFFFFFFL), k -> oberflaeche(level, x, z));
    }

    /** Steht der Bagger hier gut? Auf befahrbarem Grund, dessen Umgebung ebenfalls befahrbar ist. */
    static boolean stehtGut(net.minecraft.server.level.ServerLevel level, double x, double z) {
        int bx = net.minecraft.util.Mth.floor(x), bz = net.minecraft.util.Mth.floor(z);
        int y = oberflaeche(level, bx, bz);
        // This builds a fresh Gelaende, so nothing cached by earlier calls is reused.
        return y != Integer.MIN_VALUE && gelaende(level).stand(bx, bz, y) != Integer.MIN_VALUE;
    }

    /**
     * Der Weg zwischen zwei Punkten auf der Höhe {@code y}, als Wegpunkte. Wird das Ziel erreicht,
     * ist es selbst der letzte Wegpunkt.
     */
    static java.util.List<double[]> suchen(net.minecraft.server.level.ServerLevel level,
                                            double[] von, double y, double[] nach) {
        var start = net.minecraft.core.BlockPos.containing(von[0], y, von[1]);
        var ziel = net.minecraft.core.BlockPos.containing(nach[0], y, nach[1]);
        var w = Laufweg.suchen(gelaende(level), start, ziel, 1.0);
        var felder = new java.util.ArrayList<int[]>();
        for (var p : w.felder()) felder.add(new int[]{p.getX(), p.getZ()});
        var punkte = new java.util.ArrayList<>(Kettenfahrt.wegpunkte(felder));
        // The exact target is added after the centre of its own cell, which is already the last
        // waypoint.
        if (w.erreicht()) punkte.add(nach);
        return punkte;
    }

    /**
     * Der Bagger setzt auf: Höhe und Neigung folgen dem Boden unter den Ketten, je Aufruf nur
     * ein begrenztes Stück.
     */
    static void aufsetzen(net.minecraft.server.level.ServerLevel level,
                                  FahrzeugEntity e) {
        float h = e.getYRot();
        double[] m = Kettenfahrt.mitte(e.getX(), e.getZ(), h);
        double hx = Kettenfahrt.hx(h), hz = Kettenfahrt.hz(h);
        // Integer.MAX_VALUE means the centre column is never rejected for being too high.
        int mitte = boden(level, m[0], m[1], Integer.MAX_VALUE);
        if (mitte == Integer.MIN_VALUE) return;
        double vorn = Double.NaN, hinten = Double.NaN;
        // Beide Ketten werden vorn und hinten in zwei Abständen abgetastet; die höchste Stelle trägt.
        for (double l : Baggerweg.LAENGS) for (int seite = -1; seite <= 1; seite += 2) {
            // (-hz, hx) is the heading turned by 90°, so seite = -1 and seite = +1 select the left
            // and right track.
            double qx = -hz * Baggerweg.SPUR * seite, qz = hx * Baggerweg.SPUR * seite;
            // Samples at m - h·l count as vorn and samples at m + h·l count as hinten. Columns
            // more than two blocks above the centre are ignored.
            int v = boden(level, m[0] - hx * l + qx, m[1] - hz * l + qz, mitte + 2);
            int hi = boden(level, m[0] + hx * l + qx, m[1] + hz * l + qz, mitte + 2);
            if (v != Integer.MIN_VALUE) vorn = Double.isNaN(vorn) ? v : Math.max(vorn, v);
            if (hi != Integer.MIN_VALUE) hinten = Double.isNaN(hinten) ? hi : Math.max(hinten, hi);
        }
        // If no sample on one end is usable, the centre height stands in for it.
        if (Double.isNaN(vorn)) vorn = mitte;
        if (Double.isNaN(hinten)) hinten = mitte;
        // Example: vorn 64 and hinten 65 give a height of 64.5 and atan2(1, 3) ≈ 18.4°, which is
        // within 22°.
        double[] auf = Kettenfahrt.auflage(vorn, hinten, 3.0, MAX_NEIGUNG);
        // Per call the excavator rises at most 0.25 and drops at most 0.5, so a step is climbed
        // over several calls.
        double y = e.getY() + Mth.clamp(auf[0] - e.getY(), -0.5, 0.25);
        // The tilt changes by at most NEIGEN, 1.5°, per call.
        float n = e.neigung() + Mth.clamp((float) auf[1] - e.neigung(), -Baggerweg.NEIGEN, Baggerweg.NEIGEN);
        // Tiny height changes do not trigger a move. The tilt is still written every time.
        if (Math.abs(y - e.getY()) > 0.0001) e.versetzen(e.getX(), y, e.getZ(), h);
        e.neigung(n);
    }

    /**
     * Die Geländehöhe an x,z, oder {@code Integer.MIN_VALUE}, wenn die Spalte nicht geladen ist
     * oder höher als {@code bis} liegt.
     */
    private static int boden(net.minecraft.server.level.ServerLevel level, double x, double z, int bis) {
        int bx = net.minecraft.util.Mth.floor(x), bz = net.minecraft.util.Mth.floor(z);
        if (!level.isLoaded(new net.minecraft.core.BlockPos(bx, 0, bz))) return Integer.MIN_VALUE;
        int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // Unlike oberflaeche, this does not check whether the ground block can be driven on.
        return y > bis ? Integer.MIN_VALUE : y;
    }

    /** Abstände der Tastpunkte vor und hinter der Mitte, in Blöcken. */
    private static final double[] LAENGS = {1.0, 2.0};

    /** Seitlicher Abstand der Ketten von der Mitte, in Blöcken. */
    private static final double SPUR = 0.9;
    /** Höchstens so weit steigt bzw. fällt der Bagger je Aufsetzen. */
    private static final double STEIGEN = 0.25, FALLEN = 0.5;
    private static final float NEIGEN = 1.5f;
}
