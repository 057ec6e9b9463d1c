package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.StrassenErkennung;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;
import io.github.galvoto.schuetzenfest.strassen.Wegbau;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/** <b>Wegsicherung</b>: Lücken zwischen Straßenstümpfen und einem anderen
 *  Teil des Netzes erkennen und mit einem Bauwerk aus {@link Wegbau}
 *  schließen; außerdem Kanten über Lava sperren. */
public final class Wegsicherung {

    private Wegsicherung() {}

    /** Suchweite vom Stumpf in Blöcken. */
    static final int SUCHWEITE = 16;

    /** Messbereich je Spalte über und unter der Höhe am Stumpf (in Blöcken). */
    static final int MESS_OBEN = 10;
    static final int MESS_UNTEN = 24;

    /** Was an diesem Stoß festgestellt oder gebaut wurde. */
    public record Meldung(BlockPos pos, Wegbau.Massnahme massnahme, String grund) {
        public static final Codec<Meldung> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(Meldung::pos),
            Codec.STRING.xmap(Wegbau.Massnahme::ausKennung, Wegbau.Massnahme::kennung)
                .fieldOf("art").forGetter(Meldung::massnahme),
            Codec.STRING.optionalFieldOf("grund", "").forGetter(Meldung::grund)).apply(i, Meldung::new));

        public boolean gebaut() {
            // Every measure other than UNPASSIERBAR counts as built.
            return massnahme != Wegbau.Massnahme.UNPASSIERBAR;
        }
    }

    /** Alle Meldungen eines Dorfes samt Anzahl gebauter Sicherungen. */
    public record Ergebnis(List<Meldung> meldungen, int gebaut) {}

    /** Baustil nach dem Biom am Dorfzentrum. */
    public static Wegbau.Stil stil(ServerLevel level, BlockPos zentrum) {
        Holder<Biome> b = level.getBiome(zentrum);
        if (b.is(BiomeTags.HAS_VILLAGE_DESERT)) return Wegbau.Stil.SANDSTEIN;
        if (b.is(BiomeTags.HAS_VILLAGE_SAVANNA)) return Wegbau.Stil.AKAZIE;
        // Desert is checked first, so a biome with several village tags gets the first match.
        if (b.is(BiomeTags.HAS_VILLAGE_TAIGA) || b.is(BiomeTags.HAS_VILLAGE_SNOWY)) return Wegbau.Stil.FICHTE;
        return Wegbau.Stil.EICHE;
    }

    /** Wegsicherung des Dorfes: findet an den Endknoten des Strassennetzes die
     *  Stöße zu einem anderen Teil, schließt je Paar von Teilen eine Lücke und
     *  meldet das Ergebnis. */
    public static Ergebnis sichern(ServerLevel level, Map<Long, Integer> zellen,
                                   Strassennetz netz, Wegbau.Stil stil) {
        Map<Long, Integer> teil = teile(zellen);
        List<Meldung> meldungen = new ArrayList<>();
        Set<Long> paare = new HashSet<>(); // ein Stoß, zwei Endknoten: genau einmal melden
        int gebaut = 0;
        for (int k = 0; k < netz.knoten().size(); k++) {
            // Only end nodes with exactly one edge count as stumps.
            if (netz.knoten().get(k).art() != Strassennetz.Art.ENDE || netz.grad(k) != 1) continue;
            // die (letzte) Kante am Endknoten, die kein Feldweg ist
            Strassennetz.Kante kante = null;
            for (var e : netz.kanten()) {
                // If several edges match, the last one in the list is used.
                if ((e.von() == k || e.nach() == k) && !e.feldweg()) kante = e;
            }
            if (kante == null) continue;
            List<Punkt> linie = kante.ab(k);
            Punkt a = linie.get(0);
            // A one-point line gives zurueck == a, so the direction is null and the stump is
            // skipped.
            Punkt zurueck = linie.get(Math.min(linie.size() - 1, 1));
            // Blickrichtung zur Bresche — nur auf geradliniger Achse lohnt ein Steg
            Direction dir = richtung(a.x() - zurueck.x(), a.z() - zurueck.z());
            Integer teilA = teil.get(StrassenErkennung.schluessel(a.x(), a.z()));
            if (dir == null || teilA == null) continue;
            Optional<Luecke> luecke = luecke(zellen, teil, a, dir, teilA);
            if (luecke.isEmpty()) continue;
            Luecke l = luecke.get();
            // jedes Paar von Teilen nur einmal schließen
            long paar = Math.min(teilA, l.teilB) * 1_000_003L + Math.max(teilA, l.teilB);
            if (!paare.add(paar)) continue;
            Meldung m = schliessen(level, zellen, l, stil);
            meldungen.add(m);
            if (m.gebaut()) gebaut++;
        }
        return new Ergebnis(meldungen, gebaut);
    }

    /** Eine gemessene Bresche am Strassennetz-Ende. */
    record Luecke(BlockPos a, Direction dir, int laenge, int hoeheB, int versatz, int teilB, int vorA, int nachB) {}

    /** Die Lücke zwischen Stumpf (bei {@code start}) und der nächsten
     *  <em>fremden</em> Zellgruppe — oder {@link Optional#empty()}, wenn die
     *  eigene Scholle nach einer Unterbrechung wieder auftaucht, die Lücke zu
     *  breit ist oder keine fremde Scholle gefunden wird. */
    static Optional<Luecke> luecke(Map<Long, Integer> zellen, Map<Long, Integer> teil,
                                   Punkt start, Direction dir, int teilA) {
        Direction quer = dir.getClockWise(); // quer zur Blickrichtung
        int ende = 0; // letzter Block der eigenen Scholle
        for (int u = 1; u <= SUCHWEITE; u++) {
            int x = start.x() + dir.getStepX() * u;
            int z = start.z() + dir.getStepZ() * u;
            Integer t = teil.get(StrassenErkennung.schluessel(x, z));
            if (t != null && t == teilA) {
                // The own part reappearing after a gap means a broken-up part; no bridge is
                // planned then.
                if (u != ende + 1) return Optional.empty(); // Scholle zerlocht — kein Steg
                ende = u;
                continue;
            }
            // die Lücke darf höchstens 12 Blöcke breit sein
            if (u - ende - 1 > 12) return Optional.empty();
            // Checks the centre line, then one block to each side, so a foreign part slightly off
            // the axis is still found.
            for (int v : new int[] {0, -1, 1}) { // mittig zuerst, sonst eine Seite
                int bx = x + quer.getStepX() * v;
                int bz = z + quer.getStepZ() * v;
                Integer tb = teil.get(StrassenErkennung.schluessel(bx, bz));
                if (tb == null || tb == teilA) continue;
                int ax = start.x() + dir.getStepX() * ende;
                int az = start.z() + dir.getStepZ() * ende;
                Integer ha = zellen.get(StrassenErkennung.schluessel(ax, az));
                if (ha == null) return Optional.empty();
                BlockPos a = new BlockPos(ax, ha, az);
                // Unboxing cannot fail here: every key in teil was taken from zellen.
                int hb = zellen.get(StrassenErkennung.schluessel(bx, bz));
                // Length runs from the last own cell to the foreign cell. Example: ende = 1, u = 5
                // gives length 4; hoeheB is the foreign height minus the own.
                return Optional.of(new Luecke(a, dir, u - ende, hb - ha, v, tb,
                    gerade(zellen, a, dir.getOpposite(), ha),
                    gerade(zellen, new BlockPos(bx, hb, bz), dir, hb)));
            }
        }
        return Optional.empty();
    }

    /** Wie viele Zellen (höchstens 6) in Richtung {@code d} hinter {@code p}
     *  auf gleicher Höhe liegen. */
    private static int gerade(Map<Long, Integer> zellen, BlockPos p, Direction d, int h) {
        int n = 0;
        // Counts at most 6 cells; the first missing cell or height change stops it.
        for (; n < 6; n++) {
            Integer y = zellen.get(StrassenErkennung.schluessel(
                p.getX() + d.getStepX() * (n + 1), p.getZ() + d.getStepZ() * (n + 1)));
            if (y == null || y != h) break;
        }
        return n;
    }

    /** Ein Stoß: Gelände messen, Plan erstellen, bauen — und melden. */
    static Meldung schliessen(ServerLevel level, Map<Long, Integer> zellen,
                              Luecke l, Wegbau.Stil stil) {
        Messung g = new Messung(level, zellen, l.a(), l.dir());
        Wegbau.Plan plan = Wegbau.planen(g, l.laenge(), l.hoeheB(), l.vorA(), l.nachB(), stil);
        // Integer division picks the middle column. Example: length 5 gives u = 2.
        BlockPos mitte = g.welt(l.laenge() / 2, 0, 0);
        if (plan.massnahme() == Wegbau.Massnahme.UNPASSIERBAR) {
            return new Meldung(mitte, Wegbau.Massnahme.UNPASSIERBAR, plan.grund());
        }
        // Only baubar can fail here, so the reason reported is "struktur".
        if (!bauen(level, g, plan, stil)) {
            return new Meldung(mitte, Wegbau.Massnahme.UNPASSIERBAR, "struktur");
        }
        Schuetzenfest.LOGGER.info("Wegsicherung: {} bei {} gebaut ({} Blöcke)",
            plan.massnahme().kennung(), mitte.toShortString(), plan.bloecke().size());
        return new Meldung(mitte, plan.massnahme(), "");
    }

    /** Setzt den Plan, wenn er baubar ist. Brüstungen und Zäune bekommen ihre
     *  Anschlüsse erst im zweiten Durchgang, wenn alle Blöcke stehen. */
    static boolean bauen(ServerLevel level, Messung g, Wegbau.Plan plan, Wegbau.Stil stil) {
        // Every block is checked before any is set, so a plan that fails leaves the world
        // unchanged.
        if (!baubar(level, g, plan)) return false;
        List<BlockPos> formen = new ArrayList<>();
        for (Wegbau.Block b : plan.bloecke()) {
            BlockPos p = g.welt(b.u(), b.v(), b.y());
            // Only optional blocks can reach this skip; mandatory ones were checked in baubar.
            if (!g.ersetzbar(p, b.material())) continue; // nicht Ersetzbares bleibt
            BlockState neu = zustand(b, stil, g.dir());
            // UPDATE_CLIENTS sends no neighbour updates, so walls and fences would keep their
            // default shape; the second pass below fixes their connections.
            level.setBlock(p, neu, Block.UPDATE_CLIENTS);
            if (b.material() == Wegbau.Material.BRUESTUNG || b.material() == Wegbau.Material.ZAUN) {
                formen.add(p);
            }
        }
        // Runs only after every block is placed, so each wall or fence sees its final neighbours.
        for (BlockPos p : formen) {
            level.setBlock(p, Block.updateFromNeighbourShapes(level.getBlockState(p), level, p),
                Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /** Baubar, wenn jeder Block des Plans geladen und jeder Pflichtblock
     *  ersetzbar ist. */
    static boolean baubar(ServerLevel level, Messung g, Wegbau.Plan plan) {
        for (Wegbau.Block b : plan.bloecke()) {
            BlockPos p = g.welt(b.u(), b.v(), b.y());
            // A single unloaded position rejects the whole plan.
            if (!level.isLoaded(p)) return false;
            if (b.pflicht() && !g.ersetzbar(p, b.material())) return false;
        }
        return true;
    }

    /** Gewachsenes Gelände, aber keine Stämme. */
    static boolean gewachsen(BlockState s) {
        return Gelaendeausgleich.gelaende(s) && !s.is(BlockTags.LOGS);
    }

    /** Wasser, Seegras oder Kelp ohne Blockentity. */
    static boolean istWasser(BlockState s) {
        return s.getFluidState().is(FluidTags.WATER) && !s.hasBlockEntity() && (
            s.is(Blocks.WATER) || s.is(Blocks.SEAGRASS) || s.is(Blocks.TALL_SEAGRASS)
                || s.is(Blocks.KELP) || s.is(Blocks.KELP_PLANT));
    }

    /** Übersetzt einen {@link Wegbau}-Block in einen Blockzustand im gegebenen
     *  Stil; Stufen drehen entlang der Achse. */
    static BlockState zustand(Wegbau.Block b, Wegbau.Stil stil, Direction dir) {
        // MINUS_U blocks face against the direction of travel.
        Direction drehung = b.dreh() == Wegbau.Dreh.MINUS_U ? dir.getOpposite() : dir;
        boolean sand = stil == Wegbau.Stil.SANDSTEIN;
        return switch (b.material()) {
            case LUFT -> Blocks.AIR.defaultBlockState();
            case WEG -> (sand ? Blocks.SMOOTH_SANDSTONE : Blocks.DIRT_PATH).defaultBlockState();
            case PFLASTER -> (sand ? Blocks.SMOOTH_SANDSTONE : Blocks.COBBLESTONE).defaultBlockState();
            case STUFE -> (sand ? Blocks.SMOOTH_SANDSTONE_STAIRS : Blocks.COBBLESTONE_STAIRS)
                .defaultBlockState().setValue(StairBlock.FACING, drehung);
            case MAUER -> (sand ? Blocks.CUT_SANDSTONE
                : stil == Wegbau.Stil.EICHE ? Blocks.STONE_BRICKS : Blocks.COBBLESTONE).defaultBlockState();
            case BOGEN -> (sand ? Blocks.SANDSTONE_STAIRS
                : stil == Wegbau.Stil.EICHE ? Blocks.STONE_BRICK_STAIRS : Blocks.COBBLESTONE_STAIRS)
                .defaultBlockState().setValue(StairBlock.FACING, drehung).setValue(StairBlock.HALF, Half.TOP);
            case BRUESTUNG -> (sand ? Blocks.SANDSTONE_WALL
                : stil == Wegbau.Stil.EICHE ? Blocks.STONE_BRICK_WALL : Blocks.COBBLESTONE_WALL).defaultBlockState();
            case LATERNE -> Blocks.LANTERN.defaultBlockState();
            case ERDE -> (sand ? Blocks.SANDSTONE : Blocks.DIRT).defaultBlockState();
            case GRAS -> (sand ? Blocks.SAND : Blocks.GRASS_BLOCK).defaultBlockState();
            case BRETTER -> holz(stil, Blocks.OAK_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.ACACIA_PLANKS)
                .defaultBlockState();
            case TRAEGER -> holz(stil, Blocks.OAK_LOG, Blocks.SPRUCE_LOG, Blocks.ACACIA_LOG)
                .defaultBlockState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            // entrindeter Stamm quer zur Brücke
            case QUERBALKEN -> holz(stil, Blocks.STRIPPED_OAK_LOG, Blocks.STRIPPED_SPRUCE_LOG,
                    Blocks.STRIPPED_ACACIA_LOG).defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, dir.getClockWise().getAxis());
            case PFOSTEN -> holz(stil, Blocks.OAK_LOG, Blocks.SPRUCE_LOG, Blocks.ACACIA_LOG)
                .defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
            case ZAUN -> holz(stil, Blocks.OAK_FENCE, Blocks.SPRUCE_FENCE, Blocks.ACACIA_FENCE)
                .defaultBlockState();
        };
    }

    /** Holzart nach Stil; Eiche für alle übrigen Stile. */
    private static Block holz(Wegbau.Stil stil, Block eiche, Block fichte, Block akazie) {
        return switch (stil) {
            case EICHE -> eiche;
            case FICHTE -> fichte;
            case AKAZIE -> akazie;
            // SANDSTEIN and any other style fall back to oak.
            default -> eiche;
        };
    }

    /** Vermisst das Gelände entlang der Lücke: je Spalte Bodenhöhe, Wasser,
     *  Lava und Struktur. Jede Spalte wird genau einmal gemessen. */
    static final class Messung implements Wegbau.Gelaende {

        private final ServerLevel level;
        private final Map<Long, Integer> zellen;
        private final BlockPos a;
        private final Direction dir;
        private final Direction quer;
        /**
         * Cache keyed by (u, v); each column is scanned once per Messung.
         */
        private final Map<Long, int[]> spalten = new HashMap<>();

        Messung(ServerLevel level, Map<Long, Integer> zellen, BlockPos a, Direction dir) {
            this.level = level;
            this.zellen = zellen;
            this.a = a;
            this.dir = dir;
            this.quer = dir.getClockWise(); // quer zur Blickrichtung
        }

        Direction dir() {
            return dir;
        }

        /**
         * u runs along dir, v along quer (clockwise), and y is relative to the stump height.
         */
        BlockPos welt(int u, int v, int y) {
            return new BlockPos(
                a.getX() + dir.getStepX() * u + quer.getStepX() * v, a.getY() + y,
                a.getZ() + dir.getStepZ() * u + quer.getStepZ() * v);
        }

        /** Ob {@code p} der Belag einer Zelle ist (ein Block unter ihrer Fußhöhe). */
        boolean belag(BlockPos p) {
            Integer fuss = zellen.get(StrassenErkennung.schluessel(p.getX(), p.getZ()));
            // The surface lies one block below the foot height stored for the cell.
            return fuss != null && fuss - 1 == p.getY();
        }

        /** Ob {@code p} mit Material {@code m} überbaut werden darf. */
        boolean ersetzbar(BlockPos p, Wegbau.Material m) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) return true;
            // Flüssigkeit: nur Wasser, und nur durch festes Material
            if (!s.getFluidState().isEmpty()) {
                // Water may be replaced only by solid material; no other fluid is ever
                // replaceable.
                return m != Wegbau.Material.LUFT && istWasser(s);
            }
            // Existing path surface of a cell may be overwritten as well.
            return gewachsen(s) || s.is(Blocks.SNOW) || s.is(BlockTags.LEAVES) || belag(p);
        }

        private int[] spalte(int u, int v) {
            // & binds tighter than ^, so v is masked to its low 32 bits before joining u in the
            // high half; without the mask a negative v would sign-extend over u. Example: u = 2, v
            // = -1 gives 0x2_FFFFFFFF.
            return spalten.computeIfAbsent((long) u << 32 ^ v & 0xFFFFFFFFL, k -> messen(u, v));
        }

        /** {@code {boden, wasser, lava, struktur}} — von MESS_OBEN bis
         *  -MESS_UNTEN abwärts bis zum ersten festen Block gesucht. */
        private int[] messen(int u, int v) {
            boolean wasser = false;
            boolean lava = false;
            boolean struktur = false;
            // Scans 35 levels, from 10 above down to 24 below the stump height.
            for (int y = MESS_OBEN; y >= -MESS_UNTEN; y--) {
                BlockPos p = welt(u, v, y);
                BlockState s = level.getBlockState(p);
                // Lava is noted before the skip, so it counts even above the ground found later.
                if (s.getFluidState().is(FluidTags.LAVA)) lava = true;
                // && binds before ||: replaceable blocks are skipped only when they hold no fluid,
                // so waterlogged plants fall through to the fluid checks.
                if (s.isAir() || s.is(BlockTags.LEAVES) || s.is(Blocks.SNOW)
                    || s.canBeReplaced() && s.getFluidState().isEmpty()
                    || s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS)) {
                    continue; // Luft, Laub, Schnee, Pflanzen
                }
                if (s.getFluidState().isEmpty()) {
                    // fester Block: Struktur, wenn weder Gelände noch Belag
                    if (!gewachsen(s) && !belag(p)) struktur = true;
                    // Ground is one above the first solid block. Example: solid at y = -3 gives
                    // ground -2, relative to the stump height.
                    return new int[] {y + 1, wasser ? 1 : 0, lava ? 1 : 0, struktur ? 1 : 0};
                }
                if (istWasser(s)) { wasser = true; continue; }
                // Any fluid other than plain water, lava included, ends the scan and marks the
                // column as structure.
                return new int[] {y + 1, wasser ? 1 : 0, lava ? 1 : 0, 1}; // sonstige Flüssigkeit
            }
            // No solid block within the range: ground is the lowest measured level, -24.
            return new int[] {-MESS_UNTEN, wasser ? 1 : 0, lava ? 1 : 0, struktur ? 1 : 0};
        }

        @Override
        public int grund(int u, int v) {
            return spalte(u, v)[0];
        }

        @Override
        public boolean wasser(int u, int v) {
            return spalte(u, v)[1] == 1;
        }

        @Override
        public boolean lava(int u, int v) {
            return spalte(u, v)[2] == 1;
        }

        @Override
        public boolean struktur(int u, int v) {
            return spalte(u, v)[3] == 1;
        }
    }

    /** Zellen in zusammenhängende Schollen zerlegen (Nachbarn mit
     *  Höhenunterschied höchstens 1) — jede Scholle bekommt eine Nummer. */
    static Map<Long, Integer> teile(Map<Long, Integer> zellen) {
        Map<Long, Integer> teil = new HashMap<>();
        int n = 0;
        ArrayDeque<Long> offen = new ArrayDeque<>();
        for (long start : zellen.keySet()) {
            if (teil.containsKey(start)) continue;
            teil.put(start, n);
            offen.add(start);
            while (!offen.isEmpty()) {
                long s = offen.poll();
                // The key is read as x in the high and z in the low 32 bits, which must match how
                // schluessel packs it.
                int x = (int) (s >> 32);
                int z = (int) s;
                int h = zellen.get(s);
                for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    long t = StrassenErkennung.schluessel(x + d[0], z + d[1]);
                    Integer ht = zellen.get(t);
                    // Neighbours join a part only if heights differ by at most 1. Example: 64 and
                    // 65 join, 64 and 66 do not.
                    if (ht == null || Math.abs(ht - h) > 1 || teil.containsKey(t)) continue;
                    teil.put(t, n);
                    offen.add(t);
                }
            }
            // Part numbers run from 0 without gaps; which part gets which number follows the map's
            // iteration order.
            n++;
        }
        return teil;
    }

    /** Die Achsenrichtung, in die ein Stumpf weist — geradlinig genug für
     *  einen Steg, sonst {@code null}. */
    static Direction richtung(int dx, int dz) {
        // The dominant axis must be at least twice the other. Example: (3, 1) gives EAST, (2, 2)
        // and (0, 0) give null.
        if (Math.abs(dx) >= 2 * Math.abs(dz) && dx != 0) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        }
        if (Math.abs(dz) >= 2 * Math.abs(dx) && dz != 0) {
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
        return null;
    }

    /** Entfernt Kanten, an deren Linie Lava liegt, und meldet sie als
     *  unpassierbar. */
    public static Strassennetz lavaSperren(ServerLevel level, Strassennetz netz,
                                           List<Meldung> meldungen) {
        List<Strassennetz.Kante> bleiben = new ArrayList<>();
        for (var e : netz.kanten()) {
            BlockPos lava = lava(level, e.punkte());
            if (lava == null) bleiben.add(e);
            else meldungen.add(new Meldung(lava, Wegbau.Massnahme.UNPASSIERBAR, "lava"));
        }
        // The same net is returned when no edge was removed.
        return bleiben.size() == netz.kanten().size() ? netz
            : new Strassennetz(netz.knoten(), bleiben);
    }

    /** Ein Block Lava an oder unter der Linie — als Ort der Meldung. */
    private static BlockPos lava(ServerLevel level, List<Punkt> linie) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = 1; i < linie.size(); i++) {
            Punkt p = linie.get(i - 1);
            Punkt q = linie.get(i);
            // At least one step, so equal points are still sampled. Example: distance 2.3 gives 3
            // steps.
            int schritte = Math.max(1, (int) Math.ceil(p.abstand(q)));
            for (int s = 0; s <= schritte; s++) {
                // Rounded interpolation. Example: x from 0 to 3 in 3 steps gives 0, 1, 2, 3.
                int x = p.x() + Math.round((float) (q.x() - p.x()) * s / schritte);
                int y = p.y() + Math.round((float) (q.y() - p.y()) * s / schritte);
                int z = p.z() + Math.round((float) (q.z() - p.z()) * s / schritte);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // Checks a 3×3 area at line height and one block below it.
                        for (int dy = -1; dy <= 0; dy++) {
                            m.set(x + dx, y + dy, z + dz);
                            // ungeladene Chunks nicht prüfen
                            if (level.isLoaded(m) && level.getFluidState(m).is(FluidTags.LAVA)) {
                                // m is reused, so a fixed copy is returned.
                                return m.immutable();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
