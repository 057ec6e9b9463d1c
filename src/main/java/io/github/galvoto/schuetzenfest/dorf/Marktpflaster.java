package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Bessert den Marktplatz aus: ersetzt fehlendes Pflaster, räumt Wildwuchs,
 * füllt Löcher darunter, räumt den Ring um den Platz und legt Treppen zu den
 * Anschlüssen an.
 */
public final class Marktpflaster {
    /** Höhe, bis zu der über dem Pflaster Wildwuchs geräumt wird; zugleich
     *  die Zahl der Stufen einer Treppe ohne Straße. */
    static final int MAX_TREPPE = 12;
    /** Höhenunterschied, den ein flaches Stück einer Straße noch überbrückt. */
    static final int TREPPE_HALB = 2;
    /** Höchstens so viele Blöcke werden unter einer Spalte aufgefüllt. */
    static final int MAX_FUELLEN = 24;
    static final int RAND = 8;
    /** Breite des Ringstreifens um den Platz, der von Marschpflaster geräumt wird. */
    public static final int RING = 8;
    /** Abstand vom Platz, in dem nach Wegen gesucht wird. */
    public static final int SUCHE = 9;

    /** Feste Anschlüsse in Platzkoordinaten: {x, z, dx, dz} — dx,dz zeigt
     *  vom Platz weg. */
    static final int[][] ANSCHLUESSE = {
            {8, 0, 0, -1},
            {26, 0, 0, -1},
            {0, 8, -1, 0},
            {0, 26, -1, 0},
            {34, 8, 1, 0},
            {34, 26, 1, 0},
    };

    private Marktpflaster() {
    }

    /** Bessert den ganzen Platz aus und gibt die Zahl der geänderten Blöcke zurück. */
    public static int ausbessern(ServerLevel level, Marktplatz m) {
        // If any chunk in the area is not loaded, nothing is changed and 0 is returned.
        if (!geladen(level, m)) {
            return 0;
        }
        int n = pflastern(level, m);
        // Connections are found before the ring is cleared, because a found road may be this mod's
        // own pavement, which ring clearing would turn into grass.
        List<int[]> anschluesse = anschluesse(level, m);
        // The aisles in front of the connections are spared, so existing paths stay.
        n += ringRaeumen(level, m, gaenge(m, anschluesse));
        n += Gelaendeausgleich.aufschuetten(level, m.von().getX(), m.von().getZ(),
                m.bis().getX(), m.bis().getZ(), m.von().getY() - 1, RAND);
        for (int[] a : anschluesse) {
            // Fifth field 1 means a road was found there, so the path may continue flat after the
            // stairs.
            n += treppe(level, m, a[0], a[1], a[2], a[3], a[4] == 1);
        }
        if (n > 0) {
            Schuetzenfest.LOGGER.info("Marktplatz bei {} ausgebessert: {} Blöcke", m.mitte(), n);
        }
        return n;
    }

    /** Sind alle Chunks um den Platz samt Umgebung geladen? */
    static boolean geladen(ServerLevel level, Marktplatz m) {
        // The margin reaches at least as far as a path can run (MAX_TREPPE + SUCHE = 21 steps).
        final int r = 22;
        for (int x = m.von().getX() - r; x <= m.bis().getX() + r + 15; x += 16) {
            for (int z = m.von().getZ() - r; z <= m.bis().getZ() + r + 15; z += 16) {
                // One sample per 16 blocks covers every chunk; min() pulls the last sample back
                // onto the far edge, so that chunk is checked even when the stride overshoots.
                if (!level.isLoaded(new BlockPos(Math.min(x, m.bis().getX() + r), 0,
                        Math.min(z, m.bis().getZ() + r)))) {
                    return false;
                }
            }
        }
        return true;
    }

    static int pflastern(ServerLevel level, Marktplatz m) {
        // The pavement layer lies one block below von.
        int y0 = m.von().getY() - 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Vorhandene Pflastersteine zählen, getrennt nach Rand und Innenfläche.
        Map<Block, Integer> innen = new HashMap<>();
        Map<Block, Integer> rand = new HashMap<>();
        for (int x = m.von().getX(); x <= m.bis().getX(); x++) {
            for (int z = m.von().getZ(); z <= m.bis().getZ(); z++) {
                BlockState s = level.getBlockState(p.set(x, y0, z));
                if (pflaster(level, p, s)) {
                    // Edge and interior are counted apart because the edge gets a single uniform
                    // stone.
                    Map<Block, Integer> ziel = amRand(m, x, z) ? rand : innen;
                    ziel.merge(s.getBlock(), 1, Integer::sum);
                }
            }
        }
        List<Block> palette = palette(innen);
        // With no interior pavement at all, nothing is paved or cleared.
        if (palette.isEmpty()) {
            return 0;
        }
        // Most frequent edge stone, with ties broken by registry name so the choice does not
        // depend on map order; with no edge pavement, the first palette stone is used.
        Block randStein = rand.entrySet().stream()
                .max(java.util.Map.Entry.<Block, Integer>comparingByValue()
                        .thenComparing(e -> name(e.getKey())))
                .map(java.util.Map.Entry::getKey)
                .orElse(palette.getFirst());
        int n = 0;
        for (int x = m.von().getX(); x <= m.bis().getX(); x++) {
            for (int z = m.von().getZ(); z <= m.bis().getZ(); z++) {
                // Wildwuchs über dem Pflaster räumen
                for (int y = y0 + 1; y <= y0 + MAX_TREPPE; y++) {
                    if (wildwuchs(level.getBlockState(p.set(x, y, z)))) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        n++;
                    }
                }
                BlockState s = level.getBlockState(p.set(x, y0, z));
                // Block entities are never replaced.
                if (pflaster(level, p, s) || s.hasBlockEntity()) {
                    // vorhandenes Pflaster oder Blockentity: stehen lassen, nur unterfüllen
                    n += unterfuellen(level, x, y0 - 1, z);
                } else {
                    Block stein = amRand(m, x, z) ? randStein
                            : palette.get(Math.floorMod(streuung(x, z), palette.size()));
                    level.setBlock(p, stein.defaultBlockState(), Block.UPDATE_CLIENTS);
                    n += 1 + unterfuellen(level, x, y0 - 1, z);
                }
            }
        }
        return n;
    }

    /** Pflasterstein-Sorten, die mindestens 5 % der bestehenden Fläche decken.
     *  Name-Sortierung: unabhängig von der Iterationsreihenfolge der Map. */
    static List<Block> palette(Map<Block, Integer> anzahl) {
        int summe = anzahl.values().stream().mapToInt(Integer::intValue).sum();
        List<Block> palette = new ArrayList<>();
        anzahl.forEach((b, k) -> {
            // k * 20 >= summe means a share of at least 5 %: of 200 stones, a kind with 10
            // qualifies and one with 9 does not. An empty map gives an empty palette.
            if (k * 20 >= summe) {
                palette.add(b);
            }
        });
        palette.sort(Comparator.comparing(Marktpflaster::name));
        return palette;
    }

    private static String name(Block b) {
        return BuiltInRegistries.BLOCK.getKey(b).toString();
    }

    /** Deterministische Streuung über die Fläche — gleicher Rhythmus bei jedem Lauf. */
    static int streuung(int x, int z) {
        // The same x and z always give the same value, so repeated runs choose the same stone for
        // a column.
        int h = x * 73856093 ^ z * 19349663;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        return h ^ (h >>> 15);
    }

    private static boolean amRand(Marktplatz m, int x, int z) {
        return x == m.von().getX() || x == m.bis().getX()
                || z == m.von().getZ() || z == m.bis().getZ();
    }

    /** Fester, voller Block ohne Flüssigkeit und Blockentity, der weder Gelände
     *  noch Laub ist. */
    static boolean pflaster(ServerLevel level, BlockPos p, BlockState s) {
        return !s.isAir()
                && s.getFluidState().isEmpty()
                && !s.hasBlockEntity()
                && !Gelaendeausgleich.gelaende(s)
                && !s.is(BlockTags.LEAVES)
                && s.isCollisionShapeFullBlock(level, p);
    }

    static boolean wildwuchs(BlockState s) {
        if (s.isAir()) {
            return false;
        }
        if (s.is(BlockTags.LEAVES)) {
            // Only natural leaves count as growth; persistent, player-placed leaves stay.
            return !s.hasProperty(LeavesBlock.PERSISTENT) || !s.getValue(LeavesBlock.PERSISTENT);
        }
        return Gelaendeausgleich.gelaende(s);
    }

    private static int unterfuellen(ServerLevel level, int x, int y, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        int n = 0;
        // At most MAX_FUELLEN blocks; the lowest world layer itself is never filled.
        for (int i = 0; i < MAX_FUELLEN && p.getY() > level.getMinY(); i++) {
            // Luft, Wasser und Gewächse werden gefüllt, Blockentities bleiben.
            if (!loch(level.getBlockState(p))) {
                // Filling stops at the first block that is not a hole.
                break;
            }
            level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
            n++;
            p.move(Direction.DOWN);
        }
        return n;
    }

    static boolean loch(BlockState s) {
        // Lava and block entities never count as holes.
        return !s.hasBlockEntity() && !s.is(Blocks.LAVA) && (
                s.isAir()
                        || !s.getFluidState().isEmpty()
                        || s.canBeReplaced()
                        || s.is(BlockTags.LEAVES)
                        || s.is(BlockTags.FLOWERS)
                        || s.is(BlockTags.SAPLINGS));
    }

    // ════════ Farmstraßen & Treppen ════════

    /**
     * Sucht an drei Platzseiten bestehende Wege (3 bis 9 Blöcke breit) und
     * ergänzt die festen Anschlüsse, die keinen solchen Weg in der Nähe haben.
     * Eintrag: {x, z, dx, dz, Straße ja(1)/nein(0)}.
     */
    static List<int[]> anschluesse(ServerLevel level, Marktplatz m) {
        List<int[]> liste = new ArrayList<>();
        // Plaza coordinates run from 0 to 34 on each axis, matching ANSCHLUESSE.
        int letzte = 34;
        // Only three sides are scanned: -z, -x and +x.
        int[][] seiten = {{0, -1}, {-1, 0}, {1, 0}};
        for (int[] s : seiten) {
            int lauf = 0;
            // ein Schritt über das Ende hinaus, damit ein Lauf an der Kante abgeschlossen wird
            for (int t = 0; t <= letzte + 1; t++) {
                boolean strasse = t <= letzte
                        && strasse(level, m, s[0] == 0 ? t : s[0] < 0 ? -9 : letzte + 9, s[0] == 0 ? -9 : t);
                if (strasse) {
                    lauf++;
                } else {
                    // Example: a 5-wide run at t = 10..14 closes at t = 15, giving mitte = 15 - 1
                    // - 2 = 12. Clamping to 2..32 keeps the five-wide aisle inside the edge.
                    if (lauf >= 3 && lauf <= 9) {
                        int mitte = Math.clamp(t - 1 - (lauf - 1) / 2, 2, letzte - 2);
                        liste.add(s[0] == 0 ? new int[]{mitte, 0, 0, -1, 1}
                                : new int[]{s[0] < 0 ? 0 : letzte, mitte, s[0], 0, 1});
                    }
                    lauf = 0;
                }
            }
        }
        for (int[] a : ANSCHLUESSE) {
            // A fixed connection is dropped when a found road on the same side lies within
            // Manhattan distance 6.
            boolean nah = liste.stream()
                    .anyMatch(b -> b[2] == a[2] && b[3] == a[3] && Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) <= 6);
            if (!nah) {
                liste.add(new int[]{a[0], a[1], a[2], a[3], 0});
            }
        }
        return liste;
    }

    private static boolean strasse(ServerLevel level, Marktplatz m, int lx, int lz) {
        BlockPos q = m.weltpunkt(lx, lz);
        // An unloaded column counts as no road.
        if (!level.isLoaded(q)) {
            return false;
        }
        // The top non-leaf block of the column.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, q.getX(), q.getZ()) - 1;
        BlockState s = level.getBlockState(new BlockPos(q.getX(), y, q.getZ()));
        return eigen(s) || s.is(Blocks.DIRT_PATH) || s.is(Blocks.GRAVEL) || s.is(Blocks.COBBLESTONE)
                || s.is(Blocks.PACKED_MUD) || s.is(Blocks.SMOOTH_SANDSTONE);
    }

    private static boolean eigen(BlockState s) {
        return s.is(WegBloecke.MARSCHPFLASTER) || s.is(WegBloecke.MARSCHPFLASTER_TREPPE);
    }

    private static boolean alteStufe(BlockState s) {
        return s.is(Blocks.STONE_BRICK_STAIRS) || s.is(Blocks.SMOOTH_SANDSTONE_STAIRS);
    }

    /** Spalten (als Long ohne Höhe) der fünf Blöcke breiten Gänge vor den Anschlüssen. */
    private static Set<Long> gaenge(Marktplatz m, List<int[]> anschluesse) {
        Set<Long> g = new HashSet<>();
        for (int[] a : anschluesse) {
            for (int d = 1; d <= SUCHE; d++) {
                for (int w = -2; w <= 2; w++) {
                    BlockPos q = m.weltpunkt(a[0] + a[2] * d + (a[3] != 0 ? w : 0),
                            a[1] + a[3] * d + (a[2] != 0 ? w : 0));
                    // Height is 0 so only columns are compared; ringRaeumen builds its keys the
                    // same way.
                    g.add(BlockPos.asLong(q.getX(), 0, q.getZ()));
                }
            }
        }
        return g;
    }

    /** Entfernt Marschpflaster im Ring um Platz und Anlage außerhalb der Gänge. */
    static int ringRaeumen(ServerLevel level, Marktplatz m, Set<Long> gaenge) {
        // min/max so the ring is right whichever corner von and bis are.
        int minX = Math.min(m.von().getX(), m.bis().getX());
        int maxX = Math.max(m.von().getX(), m.bis().getX());
        int minZ = Math.min(m.von().getZ(), m.bis().getZ());
        int maxZ = Math.max(m.von().getZ(), m.bis().getZ());
        int aMinX = Math.min(m.anlageVon().getX(), m.anlageBis().getX());
        int aMaxX = Math.max(m.anlageVon().getX(), m.anlageBis().getX());
        int aMinZ = Math.min(m.anlageVon().getZ(), m.anlageBis().getZ());
        int aMaxZ = Math.max(m.anlageVon().getZ(), m.anlageBis().getZ());
        int y0 = m.von().getY() - 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int n = 0;
        for (int x = minX - RING; x <= maxX + RING; x++) {
            for (int z = minZ - RING; z <= maxZ + RING; z++) {
                boolean platz = x >= minX && x <= maxX && z >= minZ && z <= maxZ;
                boolean anlage = x >= aMinX && x <= aMaxX && z >= aMinZ && z <= aMaxZ;
                if (!platz && !anlage && !gaenge.contains(BlockPos.asLong(x, 0, z))) {
                    // From three above the pavement down to RING + MAX_TREPPE = 20 below it.
                    for (int y = y0 + 3; y >= y0 - RING - MAX_TREPPE; y--) {
                        BlockState s = level.getBlockState(p.set(x, y, z));
                        if (s.is(WegBloecke.MARSCHPFLASTER_TREPPE)) {
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                            n++;
                        } else if (s.is(WegBloecke.MARSCHPFLASTER)) {
                            // unter freiem Himmel Gras, sonst Erde
                            boolean frei = level.getBlockState(p.set(x, y + 1, z)).isAir();
                            // p was moved to the block above and must be set back.
                            level.setBlock(p.set(x, y, z),
                                    (frei ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState(),
                                    Block.UPDATE_CLIENTS);
                            n++;
                        }
                    }
                }
            }
        }
        return n;
    }

    private enum Schritt { STUFE, FLACH }

    /**
     * Legt vom Anschluss aus einen fünf Blöcke breiten Weg an: Stufen abwärts,
     * solange das Gelände tiefer liegt, an Straßen danach flach bis zum Weg.
     * Bricht ab, sobald etwas Gebautes im Weg steht oder ein Chunk fehlt.
     */
    static int treppe(ServerLevel level, Marktplatz m, int x, int z, int dx, int dz, boolean strasse) {
        int y0 = m.von().getY() - 1;
        // Stairs face back toward the plaza, i.e. upward.
        Direction hoch = richtung(m, x, z, x + dx, z + dz).getOpposite();
        BlockState wand = stoff(level, m);
        int ebene = y0;
        int n = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // At most MAX_TREPPE + SUCHE = 21 steps.
        for (int d = 1; d <= MAX_TREPPE + SUCHE; d++) {
            List<BlockPos> spalten = new ArrayList<>();
            for (int w = -2; w <= 2; w++) {
                BlockPos q = m.weltpunkt(x + dx * d + (dz != 0 ? w : 0), z + dz * d + (dx != 0 ? w : 0));
                if (!level.isLoaded(q)) {
                    return n;
                }
                spalten.add(q);
            }
            // The middle column's ground decides the step for the whole width.
            int g = grund(level, spalten.get(2), y0);
            // Once past SUCHE steps, reaching ground at or above the current level ends the path.
            if (d >= SUCHE && g >= ebene) {
                break;
            }
            Schritt schritt;
            // Step down while the ground is lower; without a road, at most MAX_TREPPE steps.
            if (g < ebene && (strasse || d <= MAX_TREPPE)) {
                schritt = Schritt.STUFE;
            } else {
                // Flat pieces only for roads, and only where the ground is 0 to TREPPE_HALB above
                // the level.
                if (!strasse || g < ebene || g > ebene + TREPPE_HALB) {
                    return n;
                }
                schritt = Schritt.FLACH;
            }
            // All five columns are checked before any change, so a blocked step is left untouched.
            for (BlockPos q : spalten) {
                if (gebaut(level, q, ebene, y0)) {
                    return n;
                }
            }
            BlockState oben = schritt == Schritt.STUFE
                    ? WegBloecke.MARSCHPFLASTER_TREPPE.defaultBlockState().setValue(StairBlock.FACING, hoch)
                    : WegBloecke.MARSCHPFLASTER.defaultBlockState();
            BlockState fuellung = schritt == Schritt.STUFE ? wand : Blocks.DIRT.defaultBlockState();
            for (BlockPos q : spalten) {
                for (int y = ebene + 1; y <= y0 + 3; y++) {
                    BlockState s = level.getBlockState(p.set(q.getX(), y, q.getZ()));
                    if (!s.isAir() && (wildwuchs(s) || eigen(s) || alteStufe(s) || s.is(Blocks.DIRT_PATH))) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        n++;
                    }
                }
                n += setzen(level, p.set(q.getX(), ebene, q.getZ()), oben);
                // Fills at most 21 blocks down, stopping at the first block that is neither a hole
                // nor own pavement.
                for (int y = ebene - 1; y > ebene - 1 - MAX_TREPPE - SUCHE; y--) {
                    BlockState s = level.getBlockState(p.set(q.getX(), y, q.getZ()));
                    if (!loch(s) && !eigen(s)) {
                        break;
                    }
                    n += setzen(level, p, fuellung);
                }
            }
            // Only stair steps lower the level; flat pieces keep it.
            if (schritt == Schritt.STUFE) {
                ebene--;
            }
        }
        return n;
    }

    /** Setzt den Block nur, wenn er sich ändert; gibt 1 für eine Änderung zurück. */
    private static int setzen(ServerLevel level, BlockPos p, BlockState s) {
        // Unchanged blocks are neither set nor counted, so a repeated run counts only real
        // changes.
        if (level.getBlockState(p).equals(s)) {
            return 0;
        }
        level.setBlock(p, s, Block.UPDATE_CLIENTS);
        return 1;
    }

    /** Weltrichtung zwischen zwei Punkten in Platzkoordinaten. */
    private static Direction richtung(Marktplatz m, int x1, int z1, int x2, int z2) {
        BlockPos a = m.weltpunkt(x1, z1);
        BlockPos b = m.weltpunkt(x2, z2);
        return Direction.getApproximateNearest(
                b.getX() - a.getX(), 0.0F, b.getZ() - a.getZ());
    }

    /** Füllstein der Treppen passend zum Pflaster an der Platzecke. */
    private static BlockState stoff(ServerLevel level, Marktplatz m) {
        BlockState rand = level.getBlockState(m.von().below());
        // A sandstone pavement corner gets sandstone fill, anything else stone bricks.
        if (name(rand.getBlock()).contains("sandstone")) {
            return Blocks.CUT_SANDSTONE.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * Höhe des ersten tragfähigen Blocks der Spalte von oben; Löcher, Stämme und
     * Treppen zählen nicht. Ohne Treffer das Ende des Suchbereichs minus eins.
     */
    static int grund(ServerLevel level, BlockPos spalte, int y0) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = y0 + 3; y >= y0 - MAX_TREPPE - SUCHE - 2; y--) {
            BlockState s = level.getBlockState(p.set(spalte.getX(), y, spalte.getZ()));
            // Logs and stairs are skipped so trunks and old steps do not count as ground.
            if (!loch(s) && !s.is(BlockTags.LOGS) && !(s.getBlock() instanceof StairBlock)) {
                return y;
            }
        }
        // Below the whole search range, so it lies lower than any level a path can reach.
        return y0 - MAX_TREPPE - SUCHE - 3;
    }

    /** Steht über der Ebene in der Spalte etwas, das nicht weggeräumt werden darf? */
    private static boolean gebaut(ServerLevel level, BlockPos spalte, int ebene, int y0) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = ebene + 1; y <= y0 + 3; y++) {
            BlockState s = level.getBlockState(p.set(spalte.getX(), y, spalte.getZ()));
            // Anything that is not a hole, growth, own pavement, an old stair or dirt path blocks
            // the path.
            if (!loch(s) && !wildwuchs(s) && !eigen(s)
                    && !alteStufe(s) && !s.is(Blocks.DIRT_PATH)) {
                return true;
            }
        }
        return false;
    }
}
