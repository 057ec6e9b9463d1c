package io.github.galvoto.schuetzenfest.taxi;

import io.github.galvoto.schuetzenfest.bedienung.Festzelte;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.erdbau.Baggerweg;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Die fahrbare Welt des Taxis: {@link Taxiroute}-Karte aus der Hoehenkarte und Fahrtziel (abends). */
public final class Taxifahrt {

    /** Abends: Tageszeit von 11000 bis 23500. */
    static final long ABENDS_AB = 11_000L;
    static final long ABENDS_BIS = 23_500L;

    private Taxifahrt() {}

    /** Welt-Karte des Taxis: Hoehen und Wege, gemessen nur in geladenen Bereichen und zwischengespeichert. */
    public static Taxiroute.Karte karte(ServerLevel level) {
        // Both caches live as long as the returned Karte and are never refreshed. A column first
        // measured while unloaded keeps UNBEKANNT (or no road) for the whole life of this map.
        Map<Long, Integer> hoehen = new HashMap<>();
        Map<Long, Boolean> strassen = new HashMap<>();
        return new Taxiroute.Karte() {
            @Override public int hoehe(int x, int z) {
                return hoehen.computeIfAbsent(Taxiroute.schluessel(x, z), k -> messen(level, x, z));
            }

            @Override public boolean strasse(int x, int z) {
                return strassen.computeIfAbsent(Taxiroute.schluessel(x, z), k -> {
                    // Unloaded columns count as no road, so they are priced as unknown terrain
                    // rather than as road.
                    if (!level.isLoaded(new BlockPos(x, 0, z))) return false;
                    // Bodenblock unter der Oberflaeche entscheidet, ob hier ein Weg liegt
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    return WeltGelaende.istWeg(level.getBlockState(new BlockPos(x, y - 1, z)));
                });
            }
        };
    }

    private static int messen(ServerLevel level, int x, int z) {
        // Unloaded columns report UNBEKANNT. The route search then carries the neighbour's height
        // across them instead of blocking.
        if (!level.isLoaded(new BlockPos(x, 0, z))) return Taxiroute.Karte.UNBEKANNT;
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockState s = level.getBlockState(new BlockPos(x, y - 1, z));
        // y is the first free block above the surface. The block at y-1 decides passability, and
        // the standing height returned is y.
        return Baggerweg.fahrbar(s) ? y : Taxiroute.Karte.GESPERRT;
    }

    /** Ob die Tageszeit im Abendfenster liegt. */
    static boolean abends(ServerLevel level) {
        // floorMod keeps t in [0, 24000) even for a negative clock. For example, 35000 gives
        // 11000, which is inside the window; both bounds are inclusive.
        long t = Math.floorMod(level.getOverworldClockTime(), 24_000L);
        return t >= ABENDS_AB && t <= ABENDS_BIS;
    }

    /** Fahrtziel: Mittelpunkt und Reichweite, ab der das Ziel als erreicht gilt. */
    record Ziel(Vec3 punkt, double reichweite) {}

    /** Naechstes aktives Festzelt (Luftlinie), sonst die Festwiese des Dorfs um {@code von}, sonst leer. */
    static Optional<Ziel> zelt(ServerLevel level, BlockPos von) {
        Vec3 v = Vec3.atBottomCenterOf(von);
        Optional<Ziel> zelt = Festzelte.aktive(level.getServer()).stream()
                .min((a, b) -> Double.compare(a.abstand(v), b.abstand(v)))
                .map(z -> new Ziel(new Vec3((z.minX() + z.maxX()) / 2.0 + 0.5, z.boden(),
                        (z.minZ() + z.maxZ()) / 2.0 + 0.5),
                        Math.max(z.maxX() - z.minX(), z.maxZ() - z.minZ()) / 2.0 + 4.0));
        if (zelt.isPresent()) return zelt;
        // The festival meadow is only a fallback when no tent is active. Its reach is a fixed 4
        // blocks.
        return Schuetzendorf.lesen(level.getServer()).dorfUm(von).flatMap(d -> d.festwiese())
                .map(w -> new Ziel(Vec3.atBottomCenterOf(w.vorderkante()), 4.0));
    }
}
