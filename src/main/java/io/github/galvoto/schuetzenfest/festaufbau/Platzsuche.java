package io.github.galvoto.schuetzenfest.festaufbau;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Findet einen Platz für ein neuaufgebautes Fest.
 *
 * <h3>Zwei Prüfungen, in derselben Reihenfolge</h3>
 * <ol>
 *   <li>Grob: jeder dritte Punkt des Grundstücks muss natürlichen Boden haben, und das Gefälle
 *       darf {@link #MAX_GEFAELLE} nicht übersteigen.</li>
 *   <li>Genau: für die besten Kandidaten muss jede Säule des Grundstücks vom Boden bis weit über
 *       die Grundhöhe nur aus natürlichen Blöcken bestehen.</li>
 * </ol>
 *
 * <p>Gesucht wird zuerst ohne Bäume, dann mit Bäumen.</p>
 */
public final class Platzsuche {

    /** Wie nah und wie fern vom Zentrum gesucht wird, seitlich wie weit, und in welchem Raster. */
    public static final int MIN_ABSTAND = 10;
    /**
     * Distances run 10, 14, … 54 and sideways offsets -24 … 24 in steps of 4: 12 × 13 × 4
     * directions = 624 origins per pass.
     */
    public static final int MAX_ABSTAND = 56;
    public static final int SEITLICH = 24;
    public static final int RASTER = 4;

    /** So viel Gefälle darf die Fläche höchstens haben. */
    public static final int MAX_GEFAELLE = 6;

    /** So viele der besten Kandidaten bekommen die genaue Prüfung. */
    static final int GENAU_PRUEFEN = 24;

    private static final TagKey<Block> DIRT = tag("dirt");
    private static final TagKey<Block> SAND = tag("sand");
    private static final TagKey<Block> STEIN = tag("base_stone_overworld");
    private static final TagKey<Block> LAUB = tag("leaves");
    private static final TagKey<Block> STAEMME = tag("logs");
    private static final TagKey<Block> PFLANZEN = tag("replaceable_by_trees");
    private static final TagKey<Block> BLUMEN = tag("flowers");

    private static TagKey<Block> tag(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", name));
    }

    /** Natürliche Bodenblöcke. */
    private static final List<Block> BODEN =
            List.of(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.COARSE_DIRT, Blocks.PODZOL, Blocks.MYCELIUM,
                    Blocks.ROOTED_DIRT, Blocks.MUD, Blocks.MOSS_BLOCK);

    /** Erze, die im natürlichen Gestein stecken. */
    private static final List<TagKey<Block>> ERZE = Stream.of(
            "coal_ores", "iron_ores", "copper_ores", "gold_ores",
            "redstone_ores", "lapis_ores", "diamond_ores", "emerald_ores"
    ).map(Platzsuche::tag).toList();

    private Platzsuche() {}

    /**
     * Ist dieser Block natürlich und darf weichen? Luft immer, Flüssigkeiten nie. Laub und Stämme
     * nur, wenn {@code baeume} gilt, und von Hand gesetztes Laub auch dann nicht.
     */
    public static boolean natuerlich(BlockState s, boolean baeume) {
        // Air is accepted before anything else, and fluids are rejected before the tag checks, so
        // waterlogged leaves never count as natural.
        if (s.isAir()) return true;
        if (!s.getFluidState().isEmpty()) return false;
        // Logs have no PERSISTENT property, so it is tested for before it is read; persistent
        // leaves are refused even when trees are allowed.
        if (s.is(LAUB) || s.is(STAEMME)) return baeume && !(s.hasProperty(LeavesBlock.PERSISTENT) && s.getValue(LeavesBlock.PERSISTENT));
        return s.canBeReplaced()
                || s.is(PFLANZEN) || s.is(BLUMEN)
                || s.is(DIRT) || s.is(SAND) || s.is(STEIN)
                || s.is(Blocks.GRAVEL) || s.is(Blocks.SNOW) || s.is(Blocks.SNOW_BLOCK)
                || s.is(Blocks.POWDER_SNOW) || s.is(Blocks.CLAY) || s.is(Blocks.SANDSTONE)
                || s.is(Blocks.RED_SANDSTONE)
                || ERZE.stream().anyMatch(s::is) || BODEN.stream().anyMatch(s::is)
                || s.is(Blocks.CALCITE) || s.is(Blocks.DRIPSTONE_BLOCK) || s.is(Blocks.POINTED_DRIPSTONE)
                || s.is(Blocks.SMOOTH_BASALT) || s.is(Blocks.SUSPICIOUS_SAND)
                || s.is(Blocks.SUSPICIOUS_GRAVEL) || s.is(Blocks.ICE) || s.is(Blocks.MAGMA_BLOCK);
    }

    /**
     * A lower score is better.
     */
    private record Kandidat(Baustelle baustelle, int score) {}

    // ---------------------------------------------------------------- ins freie Gelände ----

    /**
     * Sucht in allen vier Richtungen um das Zentrum einen Bauplatz.
     */
    public static Optional<Baustelle> suchen(ServerLevel level, BlockPos zentrum) {
        // Erst ohne Bäume, dann mit Bäumen: ein Standort unter Kronen ist besser als gar keiner.
        for (boolean baeume : new boolean[]{false, true}) {
            List<Kandidat> kandidaten = new ArrayList<>();
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int abstand = MIN_ABSTAND; abstand <= MAX_ABSTAND; abstand += RASTER) {
                    for (int seite = -SEITLICH; seite <= SEITLICH; seite += RASTER) {
                        BlockPos ursprung = zentrum.relative(d, abstand).relative(d.getClockWise(), seite);
                        // Distance score is abstand plus half the sideways offset, e.g. abstand
                        // 18, seite -8 gives 18 + 4 = 22.
                        grob(level, ursprung, d, baeume, abstand + Math.abs(seite) / 2)
                                .ifPresent(kandidaten::add);
                    }
                }
            }
            // Ascending, so the flattest and nearest candidates get the expensive check first.
            kandidaten.sort(Comparator.comparingInt(Kandidat::score));

            // Die genaue Prüfung ist teuer und gilt nur den besten Kandidaten.
            for (int i = 0; i < Math.min(GENAU_PRUEFEN, kandidaten.size()); i++) {
                Baustelle b = kandidaten.get(i).baustelle();
                // The first candidate that passes wins, and the tree-free pass is finished before
                // trees are allowed at all.
                if (genau(level, b, baeume)) return Optional.of(fuer(zentrum, b));
            }
        }
        return Optional.empty();
    }

    private static int boden(ServerLevel level, int x, int z) {
        // Leaves are left out of this heightmap, so tree crowns do not raise the measured ground.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /**
     * Grobe Prüfung an jedem dritten Punkt des Grundstücks; bewertet nach Gefälle und Entfernung.
     */
    private static Optional<Kandidat> grob(ServerLevel level, BlockPos ursprung, Direction vorwaerts, boolean baeume, int entfernung) {
        // The y of this Baustelle is only provisional; the base height is set after sampling.
        Baustelle vorläufig = new Baustelle(BlockPos.ZERO, ursprung, vorwaerts, 0, Long.MIN_VALUE, false, false);
        List<Integer> hoehen = new ArrayList<>();
        // x takes -1, 2, … 32 and is clamped to 31, so both edges of the plot are sampled.
        for (int x = -1; x <= 33; x += 3) {
            for (int z = -1; z <= Grundriss.Z_BIS + 2; z += 3) {
                // Punkte über den Rand hinaus werden auf den Rand geklemmt.
                BlockPos p = Festaufbau.welt(vorläufig, Math.min(x, 31), 0, Math.min(z, Grundriss.Z_BIS));
                // An unloaded point rejects the site.
                if (!level.isLoaded(p)) return Optional.empty();
                int h = boden(level, p.getX(), p.getZ());
                // Der erste Block *unter* der Bodenhöhe verrät den eigentlichen Untergrund.
                BlockState oben = level.getBlockState(new BlockPos(p.getX(), h - 1, p.getZ()));
                // natuerlich accepts air, so air is refused separately: every sample needs a solid
                // natural block below.
                if (!natuerlich(oben, baeume) || oben.isAir()) return Optional.empty();
                hoehen.add(h);
            }
        }
        int[] sortiert = hoehen.stream().mapToInt(Integer::intValue).toArray();
        Arrays.sort(sortiert);
        // Both loops run at least once, so the array is never empty.
        int gefaelle = sortiert[sortiert.length - 1] - sortiert[0];
        if (gefaelle > MAX_GEFAELLE) return Optional.empty();
        // der Median der Höhen wird die Grundhöhe
        int basis = sortiert[sortiert.length / 2];
        Baustelle b = new Baustelle(BlockPos.ZERO, ursprung.atY(basis), vorwaerts, 0, Long.MIN_VALUE, false, false);
        // One block of slope weighs as much as ten blocks of distance, e.g. slope 2 at distance 22
        // scores 42.
        return Optional.of(new Kandidat(b, gefaelle * 10 + entfernung));
    }

    /**
     * Genaue Prüfung: jede Säule des Grundstücks muss vom Boden bis zwölf Blöcke über der
     * Grundhöhe aus natürlichen Blöcken bestehen.
     */
    private static boolean genau(ServerLevel level, Baustelle b, boolean baeume) {
        int basis = b.ursprung().getY();
        for (int x = -1; x <= 31; x++) {
            for (int z = -1; z <= Grundriss.Z_BIS; z++) {
                BlockPos p = Festaufbau.welt(b, x, 0, z);
                if (!level.isLoaded(p)) return false;
                int h = boden(level, p.getX(), p.getZ());
                // The range spans ground and base height, whichever is lower, up to twelve above
                // the base: h = 64, basis = 62 gives 61 to 74.
                int von = Math.min(h - 1, basis - 1);
                int bis = Math.max(h, basis + 12);
                for (int y = von; y <= bis; y++) {
                    if (!natuerlich(level.getBlockState(new BlockPos(p.getX(), y, p.getZ())), baeume)) return false;
                }
            }
        }
        return true;
    }

    /** Ob die Kirmesfläche und die rechte Fläche eben genug und frei von Gebautem sind. */
    public static boolean kirmesFrei(ServerLevel level, Baustelle b) {
        // Both areas are checked with trees allowed.
        return frei(level, b, Grundriss.KIRMES) && frei(level, b, Grundriss.RECHTS);
    }

    private static boolean frei(ServerLevel level, Baustelle b, Grundriss.Flaeche k) {
        int basis = b.ursprung().getY();
        for (int x = k.xVon(); x <= k.xBis(); x++)
            for (int z = k.zVon(); z <= k.zBis(); z++) {
                BlockPos p = Festaufbau.welt(b, x, 0, z);
                if (!level.isLoaded(p)) return false;
                int h = boden(level, p.getX(), p.getZ());
                // Each column is measured against the base height, not against the other columns.
                if (Math.abs(h - basis) > MAX_GEFAELLE) return false;
                for (int y = Math.min(h - 1, basis - 1); y <= Math.max(h, basis + k.freiHoehe()); y++)
                    if (!natuerlich(level.getBlockState(new BlockPos(p.getX(), y, p.getZ())), true)) return false;
            }
        return true;
    }

    /** Die gefundene Baustelle, nun mit dem Zentrum. */
    static Baustelle fuer(BlockPos zentrum, Baustelle b) {
        // Only ursprung, now carrying the base height, and vorwaerts are kept from the candidate.
        return new Baustelle(zentrum, b.ursprung(), b.vorwaerts(), 0, Long.MIN_VALUE, false, false);
    }

}
