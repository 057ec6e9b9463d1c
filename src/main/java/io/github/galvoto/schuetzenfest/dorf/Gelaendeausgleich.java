package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.erdbau.Erdbau;
import io.github.galvoto.schuetzenfest.erdbau.Erdplan;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Gleicht das Gelände um Anlagen aus: wo natürlicher Untergrund hervorragt, wird er abgetragen,
 * wo er fehlt, wird mit Erde aufgefüllt; die Böschung führt den Rand der Anlage ins Gelände darum
 * über. Wasserflächen bleiben stehen, ihr Uferrand liegt über dem Wasserspiegel.
 */
public final class Gelaendeausgleich {

    /** Breite der Übergangszone zwischen Anlage und Umgebung. */
    public static final int RAND_MARKTPLATZ = 40;
    public static final int RAND_ANLAGE = 40;

    /** Wie hoch über der Anlageoberfläche gesucht/geräumt wird. */
    static final int MAX_HOEHE = 96;

    /** So viel darf die Anlage in einem Stück angehoben werden. */
    static final int MAX_ANHEBEN = 12;
    /** Erst ab so viel Differenz lohnt das Anheben. */
    static final int MIN_ANHEBEN = 2;

    /** So weit über den Rand der Anlage hinaus wird die Geländehöhe gemessen. */
    static final int MESS_ABSTAND = 8;

    private Gelaendeausgleich() {
    }

    /**
     * Gleicht den Untergrund rund um den Marktplatz aus: Gelände und Laub über der Freihöhe des
     * Marktplatzes werden abgetragen, der freigelegte Boden begrünt. Der Ring um die Anlage wird
     * zusätzlich mit Böschung und Aufschüttung ans Gelände angeglichen.
     *
     * @return Anzahl veränderter Blöcke
     */
    public static int marktplatz(ServerLevel level, Marktplatz m) {
        int pflaster = m.von().getY() - 1;
        int n = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (int x = m.anlageVon().getX(); x <= m.anlageBis().getX(); x++) {
            for (int z = m.anlageVon().getZ(); z <= m.anlageBis().getZ(); z++) {
                // The layers from pflaster+1 through pflaster+freiBis stay untouched. With
                // pflaster 64 and freiBis 3, ab is 68.
                int ab = pflaster + m.freiBis(x, z) + 1;
                // Clearing reaches at most MAX_HOEHE above the pavement.
                int oben = Math.min(level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z),
                        pflaster + MAX_HOEHE);
                // This remembers the count before this column, so greening happens only where this
                // column lost blocks.
                int vorher = n;
                for (int y = oben; y >= ab; y--) {
                    BlockState s = level.getBlockState(p.set(x, y, z));
                    if (gelaende(s) || s.is(BlockTags.LEAVES)) {
                        entfernen(level, p);
                        n++;
                    }
                }
                // freigelegten Untergrund mit Gras zudecken
                if (n > vorher && ab - 1 > pflaster) {
                    // ab - 1 must lie above the pavement; with freiBis 0 it would be the pavement
                    // itself.
                    begruenen(level, x, ab - 1, z);
                }
            }
        }
        // boeschung may only schedule its cuts with Erdbau and then adds 0 to the count.
        n += boeschung(level, m.anlageVon().getX(), m.anlageVon().getZ(),
                m.anlageBis().getX(), m.anlageBis().getZ(), pflaster, RAND_MARKTPLATZ);
        n += aufschuetten(level, m.anlageVon().getX(), m.anlageVon().getZ(),
                m.anlageBis().getX(), m.anlageBis().getZ(), pflaster, RAND_MARKTPLATZ);
        return n;
    }

    /**
     * Hebt den Marktplatz samt allem darüber und den Lebewesen darin auf die Geländehöhe der
     * Umgebung an, höchstens um {@link #MAX_ANHEBEN} Blöcke; der Spalt darunter wird mit Erde gefüllt.
     *
     * @return der (ggf. angehobene) Marktplatz; unveränderte Instanz, wenn nichts zu tun war
     */
    public static Marktplatz anheben(ServerLevel level, Marktplatz m) {
        int pflaster = m.von().getY() - 1;
        // The lift is the ring median minus the pavement level, clamped to 0..MAX_ANHEBEN. With
        // pflaster 64, a median of 70 gives 6, a median of 80 gives 12 and a median of 60 gives 0.
        int hub = Math.min(MAX_ANHEBEN, Math.max(0, gelaendehoehe(level, m) - pflaster));
        // A difference of 0 or 1 changes nothing, and the caller gets the same instance back.
        if (hub < MIN_ANHEBEN) {
            return m;
        }
        // Only clients are updated and neighbour shape updates are suppressed, so blocks are not
        // reshaped while the column is half moved.
        int flags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        BlockPos.MutableBlockPos von = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos nach = new BlockPos.MutableBlockPos();

        for (int x = m.anlageVon().getX(); x <= m.anlageBis().getX(); x++) {
            for (int z = m.anlageVon().getZ(); z <= m.anlageBis().getZ(); z++) {
                // von oben nach unten, damit sich Zellen auf dem Weg nicht überschreiben
                for (int y = pflaster + 90 - 1; y >= pflaster; y--) {
                    BlockState zustand = level.getBlockState(von.set(x, y, z));
                    BlockEntity alt = level.getBlockEntity(von);
                    CompoundTag daten = alt == null ? null : alt.saveWithFullMetadata(level.registryAccess());
                    Clearable.tryClear(alt);
                    level.setBlock(nach.set(x, y + hub, z), zustand, flags);
                    if (daten != null) {
                        BlockEntity kopie = BlockEntity.loadStatic(nach.immutable(), zustand, daten,
                                level.registryAccess());
                        if (kopie != null) {
                            level.setBlockEntity(kopie);
                        }
                    }
                }
                // After the shift, the lowest hub layers still hold their old contents, so they
                // become dirt, including the old pavement layer. With hub 3, layers pflaster to
                // pflaster+2 turn to dirt and the pavement ends up at pflaster+3.
                for (int y = pflaster; y < pflaster + hub; y++) {
                    level.setBlock(nach.set(x, y, z), Blocks.DIRT.defaultBlockState(), flags);
                }
            }
        }

        // The upper x and z bounds get +1 so entities standing in the last column are inside the
        // box. The height matches the 90 copied layers.
        AABB kasten = new AABB(m.anlageVon().getX(), pflaster, m.anlageVon().getZ(),
                m.anlageBis().getX() + 1, pflaster + 90, m.anlageBis().getZ() + 1);
        for (LivingEntity wesen : level.getEntitiesOfClass(LivingEntity.class, kasten)) {
            // Entities are moved after the blocks, so they land on the shifted ground.
            wesen.teleportTo(wesen.getX(), wesen.getY() + hub, wesen.getZ());
        }

        // Every position is raised by hub; blick is carried over unchanged.
        Marktplatz neu = new Marktplatz(m.von().above(hub), m.bis().above(hub),
                m.tribuene().above(hub), m.blick(), m.anlageVon().above(hub), m.anlageBis().above(hub));
        Schuetzenfest.LOGGER.info("Marktplatz bei {} um {} Blöcke angehoben",
                neu.mitte(), hub);
        return neu;
    }

    /** Median der natürlichen Geländehöhe auf einem Messring um die Anlage; der Median schlägt
     *  Ausreißer. Bei weniger als acht Messpunkten bleibt die Pflasterhöhe. */
    static int gelaendehoehe(ServerLevel level, Marktplatz m) {
        int x0 = m.anlageVon().getX() - MESS_ABSTAND, z0 = m.anlageVon().getZ() - MESS_ABSTAND;
        int x1 = m.anlageBis().getX() + MESS_ABSTAND, z1 = m.anlageBis().getZ() + MESS_ABSTAND;
        ArrayList<Integer> hoehen = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The ring is sampled every third block. "x + 3 > x1" marks the last sampled column, which
        // can fall short of x1. With x0 = 0 and x1 = 10 the samples are 0, 3, 6 and 9, and 9
        // counts as edge.
        for (int x = x0; x <= x1; x += 3) {
            for (int z = z0; z <= z1; z += 3) {
                // nur der äußere Rand des Messrasters wird gemessen
                if ((x == x0 || x + 3 > x1 || z == z0
                        || z + 3 > z1) && level.isLoaded(p.set(x, 0, z))) {
                    int b = Festgelaende.boden(level, x, z) - 1;
                    // Only natural ground counts, so buildings and water on the ring do not shift
                    // the median.
                    if (Festgelaende.natuerlich(level.getBlockState(p.set(x, b, z)))) {
                        hoehen.add(b);
                    }
                }
            }
        }
        // With too few samples the result is the pavement level, which makes the lift 0 in
        // anheben.
        if (hoehen.size() < 8) {
            return m.von().getY() - 1;
        }
        hoehen.sort(Integer::compare);
        // For an even count this takes the upper middle value: 10 heights give index 5, the sixth
        // smallest.
        return hoehen.get(hoehen.size() / 2);
    }

    /**
     * Schüttet den Ring um die Anlagenfläche auf: wo der natürliche Untergrund unter
     * {@code boden} liegt, wird bis {@code boden} aufgefüllt. Bebaute Säulen und ihre nahe
     * Umgebung bleiben unangetastet.
     *
     * @param minX minimale X der Anlagenfläche
     * @return Anzahl veränderter Blöcke
     */
    public static int aufschuetten(ServerLevel level, int minX, int minZ, int maxX, int maxZ,
            int boden, int rand) {
        return aufschuetten(level, minX, minZ, maxX, maxZ, boden, rand, 1);
    }

    /**
     * Wie {@link #aufschuetten(ServerLevel, int, int, int, int, int, int) aufschütten}, nur fällt
     * die Zielhöhe nach außen je {@code flach} Blöcke Abstand um einen Block ab.
     *
     * @param flach Abstand je Block Fall; 1 ergibt ein Gefälle von einem Block je Block
     */
    public static int aufschuetten(ServerLevel level, int minX, int minZ, int maxX, int maxZ,
            int boden, int rand, int flach) {
        // The grid covers the rectangle plus rand on every side, with index a * tiefe + b. A 10 ×
        // 6 rectangle with rand 40 gives a 90 × 86 grid.
        int breite = maxX - minX + 1 + 2 * rand;
        int tiefe = maxZ - minZ + 1 + 2 * rand;
        int x0 = minX - rand, z0 = minZ - rand;
        int[] oben = new int[breite * tiefe];
        boolean[] bebaut = new boolean[breite * tiefe];
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int a = 0; a < breite; a++) {
            for (int b = 0; b < tiefe; b++) {
                int i = a * tiefe + b;
                int x = x0 + a, z = z0 + b;
                // MAX_VALUE marks inner and unloaded cells, so they are always skipped in the fill
                // pass.
                if (abstand(x, z, minX, minZ, maxX, maxZ) == 0 || !level.isLoaded(p.set(x, boden, z))) {
                    oben[i] = Integer.MAX_VALUE;
                    continue;
                }
                oben[i] = Festgelaende.boden(level, x, z) - 1;
                BlockState s = level.getBlockState(p.set(x, oben[i], z));
                // A top block that is not natural or that holds fluid marks the column as built,
                // so water surfaces and buildings are never filled.
                bebaut[i] = !Festgelaende.natuerlich(s) || !s.getFluidState().isEmpty();
            }
        }
        int n = 0;
        List<int[]> beete = new ArrayList<>();
        for (int a = 0; a < breite; a++) {
            for (int b = 0; b < tiefe; b++) {
                int i = a * tiefe + b;
                int x = x0 + a, z = z0 + b;
                // The target drops one block per flach blocks of distance, using integer division.
                // With boden 64 and flach 3, distances 1–2 give 64, 3–5 give 63 and 6–8 give 62.
                int ziel = boden - abstand(x, z, minX, minZ, maxX, maxZ) / flach;
                if (oben[i] == Integer.MAX_VALUE || bebaut[i] || oben[i] >= ziel
                        || nahBebaut(bebaut, breite, tiefe, a, b, 3)) {
                    continue;
                }
                // bisherigen Oberflächenbelag merken, um ihn oben wieder aufzulegen
                BlockState belag = level.getBlockState(p.set(x, oben[i], z));
                if (!oberflaeche(belag)) {
                    // sonst Gras als Belag
                    belag = Blocks.GRASS_BLOCK.defaultBlockState();
                }
                boolean frei = true;
                // The column is filled only if every block up to the target can be cleared.
                for (int y = oben[i] + 1; y <= ziel && frei; y++) {
                    frei = Festgelaende.raeumbar(level.getBlockState(p.set(x, y, z)));
                }
                if (!frei) {
                    continue;
                }
                // Säule mit Erde auffüllen, obenauf der Belag
                level.setBlock(p.set(x, oben[i], z), Blocks.DIRT.defaultBlockState(), 2);
                for (int y = oben[i] + 1; y < ziel; y++) {
                    level.setBlock(p.set(x, y, z), Blocks.DIRT.defaultBlockState(), 2);
                    n++;
                }
                // The surface block is placed in its default state, so properties of the old block
                // are dropped.
                level.setBlock(p.set(x, ziel, z), belag.getBlock().defaultBlockState(), 2);
                n++;
                // Each entry holds x, z and the distance to the rectangle for planting.
                beete.add(new int[]{x, z, abstand(x, z, minX, minZ, maxX, maxZ)});
            }
        }
        // aufgeschüttete Säulen bepflanzen
        Erdbau.bepflanzen(level, beete);
        return n;
    }

    /** Deckt nackten Untergrund bei {@code (x,y,z)} mit Gras zu, sofern darüber Luft ist; nackter
     *  Grund direkt darunter wird zu Erde.
     *
     *  @return ob begrünt wurde */
    public static boolean begruenen(ServerLevel level, int x, int y, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        BlockState s = level.getBlockState(p);
        if (!nackt(s) || !level.getBlockState(p.set(x, y + 1, z)).isAir()) {
            return false;
        }
        level.setBlock(p.set(x, y, z), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        BlockState darunter = level.getBlockState(p.set(x, y - 1, z));
        if (nackt(darunter) && !darunter.is(Blocks.DIRT)) {
            // unter dem neuen Gras soll Erde liegen
            level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /** Nackter Untergrund ohne Blockentity: Außenweltgestein, Erde, grobe Erde, Wurzelerde. */
    static boolean nackt(BlockState s) {
        return !s.hasBlockEntity()
                && (s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(Blocks.DIRT)
                        || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.ROOTED_DIRT));
    }

    /** Liegt eine bebaute Säule höchstens {@code r} Zellen von {@code (a,b)} entfernt? */
    private static boolean nahBebaut(boolean[] bebaut, int breite, int tiefe, int a, int b, int r) {
        // This checks a square of (2r+1)² cells, 7 × 7 for r = 3. Cells outside the grid are
        // ignored.
        for (int da = -r; da <= r; da++) {
            for (int db = -r; db <= r; db++) {
                int na = a + da;
                int nb = b + db;
                if (na >= 0 && na < breite && nb >= 0 && nb < tiefe && bebaut[na * tiefe + nb]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Trägt Gelände im Rand von {@code rand} Blöcken um die Anlage ab, sodass es von
     * {@code boden} aus höchstens um einen Block je Block ansteigt. Säulen mit Fremdblöcken über
     * dem Boden werden nicht geschnitten.
     *
     * @return Anzahl veränderter Blöcke
     */
    public static int boeschung(ServerLevel level, int minX, int minZ, int maxX, int maxZ,
            int boden, int rand) {
        return boeschung(level, minX, minZ, maxX, maxZ, boden, rand, List.of());
    }

    /**
     * Wie {@link #boeschung(ServerLevel, int, int, int, int, int, int)}; Säulen in den Kästen
     * {@code geschuetzt} (je {@code {minX, minZ, maxX, maxZ}}) werden nicht angetastet. Nimmt der
     * Erdbau den Plan zum Vormerken an, wird nichts sofort abgetragen und 0 zurückgegeben.
     */
    public static int boeschung(ServerLevel level, int minX, int minZ, int maxX, int maxZ,
            int boden, int rand, List<int[]> geschuetzt) {
        int breite = maxX - minX + 1 + 2 * rand;
        int tiefe = maxZ - minZ + 1 + 2 * rand;
        int x0 = minX - rand, z0 = minZ - rand;
        // Untergrenze des Abtrags je Ringsäule
        int[] grenze = new int[breite * tiefe];
        boolean[] fest = new boolean[breite * tiefe];
        boolean[] innen = new boolean[breite * tiefe];
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int a = 0; a < breite; a++) {
            for (int b = 0; b < tiefe; b++) {
                int i = a * tiefe + b;
                int x = x0 + a, z = z0 + b;
                int d = abstand(x, z, minX, minZ, maxX, maxZ);
                // This covers the rectangle itself, unloaded columns and protected boxes. Inner
                // cells are never raised and are never used as neighbours in the smoothing.
                if (d == 0 || !level.isLoaded(p.set(x, boden, z)) || geschuetzt(x, z, geschuetzt)) {
                    innen[i] = true;
                    grenze[i] = Integer.MIN_VALUE / 2;
                    continue;
                }
                // The start limit rises one block per block of distance. With boden 64 and d 5,
                // cutting stops at 69.
                grenze[i] = boden + d;
                // ein Fremdblock über dem Boden hält die Säule fest
                int oben = Math.min(level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), boden + MAX_HOEHE);
                for (int y = boden + 1; y <= oben; y++) {
                    BlockState s = level.getBlockState(p.set(x, y, z));
                    // A foreign block is anything other than air, terrain or leaves. Its column is
                    // marked fest and is never cut, but its limit still steers the smoothing of
                    // its neighbours.
                    boolean dach = !s.isAir() && !gelaende(s) && !s.is(BlockTags.LEAVES);
                    if (dach) {
                        fest[i] = true;
                        // bei Flüssigkeit liegt die Grenze über dem Wasserspiegel
                        if (s.getFluidState().isEmpty()) {
                            grenze[i] = y - 1;
                        } else {
                            // The scan walks up to the last fluid block below oben. Water from 62
                            // to 65 gives a limit of 66.
                            int w = y;
                            while (w < oben && !level.getBlockState(p.set(x, w + 1, z))
                                    .getFluidState().isEmpty()) {
                                w++;
                            }
                            grenze[i] = w + 1;
                        }
                        break;
                    }
                }
            }
        }
        // Grenze in zwei Durchläufen glätten, sodass sie zwischen Nachbarn höchstens um einen Block abfällt
        for (int a = 0; a < breite; a++) {
            for (int b = 0; b < tiefe; b++) {
                // The forward pass looks at the four neighbours already visited in this order; the
                // backward pass looks at the other four. Limits only ever rise here.
                hochziehen(grenze, fest, innen, breite, tiefe, a, b,
                        new int[][]{{-1, -1}, {-1, 0}, {-1, 1}, {0, -1}});
            }
        }
        for (int a = breite - 1; a >= 0; a--) {
            for (int b = tiefe - 1; b >= 0; b--) {
                hochziehen(grenze, fest, innen, breite, tiefe, a, b,
                        new int[][]{{1, 1}, {1, 0}, {1, -1}, {0, 1}});
            }
        }
        // Säulen sammeln, die über ihre Grenze hinausragen
        ArrayList<int[]> plan = new ArrayList<>();
        for (int a = 0; a < breite; a++) {
            for (int b = 0; b < tiefe; b++) {
                int i = a * tiefe + b;
                if (innen[i] || fest[i]) {
                    continue;
                }
                int x = x0 + a, z = z0 + b;
                int wOben = Math.min(level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), boden + MAX_HOEHE);
                if (wOben > grenze[i]) {
                    int d = abstand(x, z, minX, minZ, maxX, maxZ);
                    // Richtung von der Säule zur Anlage
                    int sx = Integer.signum(Math.clamp(x, minX, maxX) - x);
                    int sz = Integer.signum(Math.clamp(z, minZ, maxZ) - z);
                    plan.add(new int[]{x, z, grenze[i], Erdplan.info(d, sx, sz)});
                }
            }
        }
        // Plan mit der Anlagenmitte vormerken; sonst sofort abtragen
        if (Erdbau.vormerken(level, plan, (minX + maxX) / 2, boden + 1, (minZ + maxZ) / 2)) {
            return 0;
        }
        int n = 0;
        for (int[] s : plan) {
            // No check is needed, because columns with foreign blocks were already left out of the
            // plan.
            n += abtragen(level, s[0], s[1], s[2], false);
        }
        return n;
    }

    /** Zieht die Grenze von {@code (a,b)} so weit an die Nachbarn heran, dass sie zu jedem höchstens
     *  einen Block tiefer liegt; innere und festgehaltene Säulen bleiben unangetastet. */
    private static void hochziehen(int[] grenze, boolean[] fest, boolean[] innen,
            int breite, int tiefe, int a, int b, int[][] nachbarn) {
        int i = a * tiefe + b;
        if (innen[i] || fest[i]) {
            return;
        }
        for (int[] n : nachbarn) {
            int na = a + n[0], nb = b + n[1];
            if (na < 0 || na >= breite || nb < 0 || nb >= tiefe || innen[na * tiefe + nb]) {
                continue;
            }
            grenze[i] = Math.max(grenze[i], grenze[na * tiefe + nb] - 1);
        }
    }

    /**
     * Trägt das Gelände der Säule {@code (x,z)} bis auf {@code grenze} ab und legt den obersten
     * Oberflächenbelag wieder auf. Mit {@code pruefen} bleibt die Säule unberührt, sobald über der
     * Grenze etwas anderes als Gelände, Laub oder Luft steht.
     *
     * @return Anzahl entfernter Blöcke
     */
    public static int abtragen(ServerLevel level, int x, int z, int grenze, boolean pruefen) {
        int oben = Math.min(level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), grenze + MAX_HOEHE);
        if (oben <= grenze) {
            return 0;
        }
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        if (pruefen) {
            for (int y = grenze + 1; y <= oben; y++) {
                BlockState s = level.getBlockState(p.set(x, y, z));
                if (!s.isAir() && !gelaende(s) && !s.is(BlockTags.LEAVES)) {
                    return 0;
                }
            }
        }
        // Stämme nur abtragen, wenn der Boden selbst über der Grenze liegt
        boolean hangZuHoch = Festgelaende.boden(level, x, z) - 1 > grenze;
        BlockState belag = null;
        int n = 0;
        // The first surface block found from the top becomes the covering.
        for (int y = oben; y > grenze; y--) {
            BlockState s = level.getBlockState(p.set(x, y, z));
            if (gelaende(s) && (!s.is(BlockTags.LOGS) || hangZuHoch)) {
                if (belag == null && oberflaeche(s)) {
                    belag = s.getBlock().defaultBlockState();
                }
                entfernen(level, p);
                n++;
            }
        }
        if (n > 0 && belag == null) {
            belag = Blocks.GRASS_BLOCK.defaultBlockState();
        }
        if (n > 0) {
            // nur natürlichen Grund mit dem Belag decken
            BlockState unten = level.getBlockState(p.set(x, grenze, z));
            // Only solid natural ground gets the covering; replaceable blocks and logs keep what
            // they are.
            if (gelaende(unten) && !unten.canBeReplaced() && !unten.is(BlockTags.LOGS)) {
                level.setBlock(p, belag, 2);
                BlockState darunter = level.getBlockState(p.set(x, grenze - 1, z));
                // Grass-like coverings get dirt underneath.
                if (begruenbar(belag) && !darunter.is(Blocks.DIRT) && gelaende(darunter)
                        && !darunter.canBeReplaced() && !darunter.is(BlockTags.LOGS)) {
                    level.setBlock(p, Blocks.DIRT.defaultBlockState(), 2);
                }
            }
        }
        return n;
    }

    /** Belag, unter den Erde gehört. */
    private static boolean begruenbar(BlockState belag) {
        return belag.is(Blocks.GRASS_BLOCK) || belag.is(Blocks.PODZOL)
                || belag.is(Blocks.MYCELIUM) || belag.is(Blocks.MOSS_BLOCK);
    }

    /** Setzt den Block auf Luft, ohne Drops. */
    private static void entfernen(ServerLevel level, BlockPos p) {
        // Unlike the lifting, neighbours are notified here.
        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
    }

    /** Liegt {@code (x,z)} in einem der Kästen? */
    private static boolean geschuetzt(int x, int z, List<int[]> kaesten) {
        for (int[] k : kaesten) {
            if (x >= k[0] && x <= k[2] && z >= k[1] && z <= k[3]) {
                return true;
            }
        }
        return false;
    }

    /** Chebyshev-Abstand vom Rechteck (0 innerhalb). */
    static int abstand(int x, int z, int minX, int minZ, int maxX, int maxZ) {
        // For a rectangle 0..9 × 0..9, the point (12, -2) gives dx 3 and dz 2, so a distance of 3.
        int dx = x < minX ? minX - x : x > maxX ? x - maxX : 0;
        int dz = z < minZ ? minZ - z : z > maxZ ? z - maxZ : 0;
        return Math.max(dx, dz);
    }

    /** Weitere natürliche Gesteine, die der Ausgleich als Gelände räumt. */
    private static final class Gestein {
        /**
         * Names missing from the registry are dropped, so the list holds only existing blocks.
         */
        static final List<Block> LISTE = Stream.of("calcite", "dripstone_block",
                        "ice", "packed_ice", "blue_ice", "powder_snow", "smooth_basalt",
                        "amethyst_block")
                .map(name -> BuiltInRegistries.BLOCK.getOptional(
                        Identifier.fromNamespaceAndPath("minecraft", name)))
                .flatMap(Optional::stream).toList();
    }

    /**
     * Natürliches Gelände: räumbarer Boden im Sinne von {@link Festgelaende#raeumbar},
     * Außenweltgestein, die Gesteine aus {@link Gestein#LISTE} und Erze; nie Luft, Flüssigkeit,
     * Laub oder Blöcke mit Blockentity.
     */
    public static boolean gelaende(BlockState s) {
        // These exclusions come first, so not even raeumbar can admit air, fluid, leaves or block
        // entities.
        if (s.isAir() || s.hasBlockEntity() || !s.getFluidState().isEmpty() || s.is(BlockTags.LEAVES)) {
            return false;
        }
        return Festgelaende.raeumbar(s)
                || s.is(BlockTags.BASE_STONE_OVERWORLD)
                || Gestein.LISTE.stream().anyMatch(s::is)
                || BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath().endsWith("_ore");
    }

    /** Oberflächenbelag, der beim Abtragen und Aufschütten oben wieder aufgelegt wird. */
    private static boolean oberflaeche(BlockState s) {
        return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT_PATH) || s.is(Blocks.PODZOL)
                || s.is(Blocks.MYCELIUM) || s.is(Blocks.SAND) || s.is(Blocks.RED_SAND)
                || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.GRAVEL) || s.is(Blocks.MOSS_BLOCK);
    }
}
